package com.renlalia.wanyoucloud.renlalia.bean;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * One cell of a date-grouped media grid. type 1 is a date header (no file), type 0 a file.
 * isSelected is 1 while the cell (or, for a header, its whole section) is selected.
 */
public class TimeData implements SectionEntity {
    private int type;
    private String date;
    private AbsFile absFile;
    private int isSelected;

    public TimeData(int type, String date, AbsFile absFile) {
        this.type = type;
        this.date = date;
        this.absFile = absFile;
    }

    @Override
    public boolean isHeader() {
        return type == 1;
    }

    public String getDate() {
        return date;
    }

    public AbsFile getAbsFile() {
        return absFile;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
