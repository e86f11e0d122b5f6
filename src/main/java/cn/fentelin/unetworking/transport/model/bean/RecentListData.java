/*
 * Holds the recent/getList reply as a list of node rows, each field filled from the JSON key of
 * the same name. Unlike the favourite rows, updateTime is kept as text and turned into seconds
 * only on demand by getUpdateTimeToLong, which never throws. Title, nodePath, realPath, location
 * and isCollected have setters, so a caller can rewrite those parts of a row in place.
 */
package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of recent/getList: recently used nodes.
 */
public class RecentListData {

    /**
     * Null if the reply has no list key, since nothing else assigns it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One recent node: a node object plus updateTime (unix seconds, kept as sent), updater and
     * parentNodeId.
     */
    public static class ListBean {
        private String title;
        private String nodePath;
        private String realPath;
        private String location;
        private long size;
        /**
         * Kept as the text sent and has no plain getter, so getUpdateTimeToLong is the only way to
         * read it.
         */
        private String updateTime;
        private int isDir;
        private int isCollected;
        private int nodeType;
        private String updater;
        private String thumbnail;
        private int spaceType;
        private int parentNodeId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNodePath() {
            return nodePath;
        }

        public void setNodePath(String nodePath) {
            this.nodePath = nodePath;
        }

        public String getRealPath() {
            return realPath;
        }

        public void setRealPath(String realPath) {
            this.realPath = realPath;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public long getSize() {
            return size;
        }

        /**
         * updateTime as a number of seconds; 0 when it is missing or not a whole number.
         */
        public long getUpdateTimeToLong() {
            // A missing key leaves the field null, which reads as 0 rather than failing.
            if (updateTime == null) {
                return 0;
            }
            try {
                // Trimming first lets padded text parse: " 1700000000 " gives 1700000000.
                return Long.parseLong(updateTime.trim());
            } catch (NumberFormatException e) {
                // Text such as "", "12.5" or a number beyond the long range ends here and gives 0,
                // so callers cannot tell it from a real 0.
                return 0;
            }
        }

        public int getIsDir() {
            return isDir;
        }

        public int getIsCollected() {
            return isCollected;
        }

        public void setIsCollected(int isCollected) {
            this.isCollected = isCollected;
        }

        public int getNodeType() {
            return nodeType;
        }

        public String getUpdater() {
            return updater;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getSpaceType() {
            return spaceType;
        }

        public int getParentNodeId() {
            return parentNodeId;
        }
    }
}
