package com.renlalia.wanyoucloud.renlalia.bean;

/**
 * One archive format offered in the compress dialog; type is the code sent to file/archive.
 */
public class UnZipFileBean {
    private String title;
    private int type;
    private boolean select;

    public UnZipFileBean(String title, int type, boolean select) {
        this.title = title;
        this.type = type;
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
