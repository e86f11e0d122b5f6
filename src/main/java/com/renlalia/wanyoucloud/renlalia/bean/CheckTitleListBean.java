package com.renlalia.wanyoucloud.renlalia.bean;

import java.util.List;

/**
 * Reply of directory/checkTitleList: one entry per requested title, in request order.
 */
public class CheckTitleListBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int result;
        private List<FileInfo> list;

        public int getResult() {
            return result;
        }

        public List<FileInfo> getList() {
            return list;
        }
    }

    /**
     * isRename is 1 when the requested title already exists; title is then the free name the
     * server suggests.
     */
    public static class FileInfo {
        private String title;
        private int isRename;

        public int getIsRename() {
            return isRename;
        }
    }
}
