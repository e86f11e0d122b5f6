package com.renlalia.wanyoucloud.renlalia.subtitle.entity;

/**
 * One cue of a subtitle file: shown from startTime to endTime (ms, both included), its text as
 * simple HTML (line breaks as &lt;br/&gt;, for Html.fromHtml).
 */
public class SubtitleLine {

    private final int startTime;
    private final int endTime;
    private final String subtitleHtml;

    public SubtitleLine(int startTime, int endTime, String subtitleHtml) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.subtitleHtml = subtitleHtml;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getSubtitleHtml() {
        return subtitleHtml;
    }
}
