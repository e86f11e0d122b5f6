package com.renlalia.wanyoucloud.renlalia.model;

/**
 * Where playback of a video stopped. path is the file's full path, source the server it came
 * from (null for a local file), currPosition the position in milliseconds, time when it was saved.
 */
public class VideoHistoryItem {
    private String path;
    private String image;
    private String progress;
    private String position;
    private String name;
    private boolean finished;
    private String title;
    private int currPosition;
    private int type;
    private String source;
    private long time;
    private long size;

    public VideoHistoryItem(String path, String image, String progress, String position, String name, boolean finished,
                            String title, int currPosition, int type, String source, long time, long size) {
        this.path = path;
        this.image = image;
        this.progress = progress;
        this.position = position;
        this.name = name;
        this.finished = finished;
        this.title = title;
        this.currPosition = currPosition;
        this.type = type;
        this.source = source;
        this.time = time;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getSource() {
        return source;
    }

    public int getCurrPosition() {
        return currPosition;
    }

    @Override
    public String toString() {
        return "VideoHistoryItem{path='" + path + "', name='" + name + "', progress='" + progress
                + "', currPosition=" + currPosition + ", type=" + type + ", source='" + source + "', time=" + time + "}";
    }
}
