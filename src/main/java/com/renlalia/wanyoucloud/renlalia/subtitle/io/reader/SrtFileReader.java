package com.renlalia.wanyoucloud.renlalia.subtitle.io.reader;

import com.renlalia.wanyoucloud.renlalia.subtitle.entity.SubtitleLine;
import com.renlalia.wanyoucloud.renlalia.subtitle.entity.Subtitles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip (.srt): blocks of a number, a "00:00:01,000 --> 00:00:04,000" timing line and text
 * lines, separated by blank lines. The text keeps its HTML tags (&lt;i&gt;, &lt;font&gt;, ...);
 * ASS override blocks such as {\an8} are removed.
 */
public class SrtFileReader extends SubtitleFileReader {

    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    @Override
    public Subtitles readFile(File file) throws IOException {
        String[] lines = readText(file).split("\r\n|\r|\n", -1);
        List<SubtitleLine> cues = new ArrayList<>();
        int i = 0;
        while (i < lines.length) {
            Matcher timing = TIMING.matcher(lines[i].trim());
            i++;
            if (!timing.matches()) {
                continue;
            }
            int start = toMillis(timing.group(1), timing.group(2), timing.group(3), timing.group(4));
            int end = toMillis(timing.group(5), timing.group(6), timing.group(7), timing.group(8));
            StringBuilder html = new StringBuilder();
            // text runs to a blank line, or to the number line of a next block that has no blank
            // line before it
            while (i < lines.length && !lines[i].trim().isEmpty()
                    && !(i + 1 < lines.length && TIMING.matcher(lines[i + 1].trim()).matches())) {
                String text = lines[i].replaceAll("\\{\\\\[^}]*\\}", "").trim();
                if (!text.isEmpty()) {
                    if (html.length() > 0) {
                        html.append("<br/>");
                    }
                    html.append(text);
                }
                i++;
            }
            cues.add(new SubtitleLine(start, end, html.toString()));
        }
        return new Subtitles(cues);
    }

    /** The fraction is a part of a second: "5" is 500 ms, "05" is 50 ms. */
    private static int toMillis(String hours, String minutes, String seconds, String fraction) {
        StringBuilder millis = new StringBuilder(fraction);
        while (millis.length() < 3) {
            millis.append('0');
        }
        return ((Integer.parseInt(hours) * 60 + Integer.parseInt(minutes)) * 60 + Integer.parseInt(seconds)) * 1000
                + Integer.parseInt(millis.toString());
    }
}
