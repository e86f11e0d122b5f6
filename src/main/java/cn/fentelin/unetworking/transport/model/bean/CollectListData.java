/*
 * Holds the favorite/getList reply as a list of node rows, each field filled from the JSON key of
 * the same name. Most fields cannot be changed after parsing. Only nodePath and isCollected have
 * setters, so a row's path or favourite flag can be changed in place without parsing the reply
 * again.
 */
package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of favorite/getList: the favourite nodes of the user.
 */
public class CollectListData {

    /**
     * Null if the reply has no list key, since nothing else assigns it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One favourite: a node object plus updateTime (unix seconds), updater and parentNodeId.
     */
    public static class ListBean {
        private String title;
        private String location;
        private String nodePath;
        private String realPath;
        private long size;
        /**
         * A long here, while the recent-list row keeps the same key as text.
         */
        private long updateTime;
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

        public String getLocation() {
            return location;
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

        public long getSize() {
            return size;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public int getIsDir() {
            return isDir;
        }

        public int getIsCollected() {
            return isCollected;
        }

        /**
         * Stores any int as given; nothing checks that the value is a valid flag.
         */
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
