/*
 * Holds the reply of the job-list request: a result code and a list of archive and extract jobs,
 * each with its id, type, name, progress, status and target path.
 */
package com.renlalia.wanyoucloud.renlalia.bean;

import java.util.List;

/**
 * Reply of file/getDecompressionList: the server's archive and extract jobs.
 */
public class ZipTaskBean {
    private int result;
    private List<ListBean> list;

    public int getResult() {
        return result;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One job. Two entries are the same job when their ids match, whatever their progress.
     */
    public static class ListBean {
        private int id;
        private int type;
        private String name;
        private int progress;
        private int status;
        private String decompressionPath;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public int getProgress() {
            return progress;
        }

        public int getStatus() {
            return status;
        }

        public String getDecompressionPath() {
            return decompressionPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ListBean)) return false;
            // Only id is compared, so a set or list lookup finds a job again after its progress or
            // status has changed between replies; hashCode returns the same id so hashed
            // collections agree with this equality.
            return id == ((ListBean) o).id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }
}
