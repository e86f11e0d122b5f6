package com.renlalia.wanyoucloud.renlalia.bean;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * One row of the recent list: a day header or a file. date is the text shown (a header's readable
 * day), dateReal the raw day string the rows of one day share.
 */
public class ResentlyBean implements SectionEntity {
    private String date;
    private String dateReal;
    private AbsFile absFile;
    private boolean isHeader;

    public ResentlyBean(String date, String dateReal, AbsFile absFile, boolean isHeader) {
        this.date = date;
        this.dateReal = dateReal;
        this.absFile = absFile;
        this.isHeader = isHeader;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public String getDate() {
        return date;
    }

    public String getDateReal() {
        return dateReal;
    }

    public AbsFile getAbsFile() {
        return absFile;
    }
}
