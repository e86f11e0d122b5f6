package com.renlalia.wanyoucloud.renlalia.bean;

/**
 * One file-type entry of the type filter grid: its title, icon and whether it is the chosen one.
 */
public class FileSearchBean {
    private String name;
    private int resId;
    private boolean select;

    public FileSearchBean(String name, Integer resId, boolean select) {
        this.name = name;
        this.resId = resId;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
