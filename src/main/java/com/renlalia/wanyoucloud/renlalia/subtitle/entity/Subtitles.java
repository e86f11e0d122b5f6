package com.renlalia.wanyoucloud.renlalia.subtitle.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The cues of one subtitle file. prepare() must run before locateSubtitleIndex.
 */
public class Subtitles {

    private final List<SubtitleLine> subtitleLines;

    public Subtitles(List<SubtitleLine> subtitleLines) {
        this.subtitleLines = new ArrayList<>(subtitleLines);
    }

    public List<SubtitleLine> getSubtitleLines() {
        return subtitleLines;
    }

    /** Orders the cues by start time; cues starting together keep their file order. */
    public void prepare() {
        Collections.sort(subtitleLines, new Comparator<SubtitleLine>() {
            @Override
            public int compare(SubtitleLine a, SubtitleLine b) {
                return Integer.compare(a.getStartTime(), b.getStartTime());
            }
        });
    }

    /**
     * The index of a cue shown at time (ms); where several overlap, the one starting last. -1 when
     * time is past the end of every cue that starts before it and no cue starts later (after the
     * last cue), -2 when it falls before the first cue or in a gap between two cues.
     */
    public int locateSubtitleIndex(int time) {
        if (subtitleLines.isEmpty()) {
            return -1;
        }
        // last cue starting at or before time
        int low = 0;
        int high = subtitleLines.size() - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (subtitleLines.get(mid).getStartTime() <= time) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        for (int i = found; i >= 0; i--) {
            if (subtitleLines.get(i).getEndTime() >= time) {
                return i;
            }
        }
        return found == subtitleLines.size() - 1 ? -1 : -2;
    }
}
