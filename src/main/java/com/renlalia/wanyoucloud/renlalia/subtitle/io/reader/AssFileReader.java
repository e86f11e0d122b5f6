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
 * Advanced SubStation Alpha (.ass) and SubStation Alpha (.ssa): the "Dialogue:" lines of the
 * [Events] section, whose fields follow that section's "Format:" line. Override blocks ({\b1},
 * {\pos(..)}, ...) are removed, \N and \n become line breaks and \h a non-breaking space.
 */
public class AssFileReader extends SubtitleFileReader {

    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})[.:](\\d{1,3})");
    /** Field order when the file has no Format line (the ASS default). */
    private static final String DEFAULT_FORMAT = "Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text";

    @Override
    public Subtitles readFile(File file) throws IOException {
        String[] lines = readText(file).split("\r\n|\r|\n");
        List<SubtitleLine> cues = new ArrayList<>();
        boolean inEvents = false;
        String[] format = DEFAULT_FORMAT.split(",");
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                inEvents = line.equalsIgnoreCase("[Events]");
                continue;
            }
            if (!inEvents) {
                continue;
            }
            if (line.regionMatches(true, 0, "Format:", 0, 7)) {
                format = line.substring(7).split(",");
            } else if (line.regionMatches(true, 0, "Dialogue:", 0, 9)) {
                SubtitleLine cue = parseDialogue(line.substring(9), format);
                if (cue != null) {
                    cues.add(cue);
                }
            }
        }
        return new Subtitles(cues);
    }

    private static SubtitleLine parseDialogue(String values, String[] format) {
        // the text is the last field and may itself hold commas
        String[] fields = values.split(",", format.length);
        int start = -1;
        int end = -1;
        String text = null;
        for (int i = 0; i < format.length && i < fields.length; i++) {
            String name = format[i].trim();
            if (name.equalsIgnoreCase("Start")) {
                start = toMillis(fields[i].trim());
            } else if (name.equalsIgnoreCase("End")) {
                end = toMillis(fields[i].trim());
            } else if (name.equalsIgnoreCase("Text")) {
                text = fields[i];
            }
        }
        if (start < 0 || end < 0 || text == null) {
            return null;
        }
        String html = text.replaceAll("\\{[^}]*\\}", "")
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\\N", "<br/>").replace("\\n", "<br/>").replace("\\h", "&#160;")
                .trim();
        if (html.isEmpty()) {
            return null;
        }
        return new SubtitleLine(start, end, html);
    }

    /** "H:MM:SS.cc", the fraction being hundredths of a second; -1 when it does not parse. */
    private static int toMillis(String time) {
        Matcher matcher = TIME.matcher(time);
        if (!matcher.matches()) {
            return -1;
        }
        StringBuilder millis = new StringBuilder(matcher.group(4));
        while (millis.length() < 3) {
            millis.append('0');
        }
        return ((Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 60
                + Integer.parseInt(matcher.group(3))) * 1000 + Integer.parseInt(millis.toString());
    }
}
