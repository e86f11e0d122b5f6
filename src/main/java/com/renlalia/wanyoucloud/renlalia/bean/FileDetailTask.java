package com.renlalia.wanyoucloud.renlalia.bean;

/**
 * Reply of node/getDetailTask and node/getDetail. The size count runs on the server; status 2
 * means it has finished.
 */
public class FileDetailTask {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int pid;
        private int status;
        private long size;
        private int fileCount;
        private int dirCount;

        public int getPid() {
            return pid;
        }

        public int getStatus() {
            return status;
        }

        public long getSize() {
            return size;
        }

        public int getFileCount() {
            return fileCount;
        }

        public int getDirCount() {
            return dirCount;
        }
    }
}
