/*
 * Holds one version description whose six values are set once in the constructor and then only
 * read through getters. No field has a setter.
 */
package com.renlalia.wanyoucloud.renlalia.model;

/**
 * The newest app version as the update file describes it.
 */
public class VersionMsg {
    private int versionCode;
    private String versionName;
    private String apkUrl;
    /**
     * date and size are kept as the text they were given, with no parsing.
     */
    private String date;
    private String size;
    private String versionMsg;

    public VersionMsg(int versionCode, String versionName, String apkUrl, String date, String size, String versionMsg) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.date = date;
        this.size = size;
        this.versionMsg = versionMsg;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }

    public String getVersionMsg() {
        return versionMsg;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null'.
        return "VersionMsg{versionCode=" + versionCode + ", versionName='" + versionName + "', apkUrl='" + apkUrl
                + "', date='" + date + "', size='" + size + "', versionMsg='" + versionMsg + "'}";
    }
}
