package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of directory/getList, directory/search and recycle/getList: one page of nodes. count is
 * the total; pid and status are only sent by a search (status 2 = finished).
 */
public class FileListData {

    private List<ListBean> list;
    private int count;
    private int pid;
    private int status;

    public List<ListBean> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public int getPid() {
        return pid;
    }

    public int getStatus() {
        return status;
    }

    /**
     * One node. realPath is the id used by the JSON calls, nodePath the WebDAV path and location
     * the path shown to the user; all three end with the title. isDir 1 = folder, isCollected 1 =
     * favourite, mtime in unix seconds.
     */
    public static class ListBean {
        private String title;
        private String nodePath;
        private String realPath;
        private String location;
        private int isDir;
        private long size;
        private long mtime;
        private int nodeType;
        private String thumbnail;
        private int spaceType;
        private int isCollected;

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

        public int getIsDir() {
            return isDir;
        }

        public long getSize() {
            return size;
        }

        public long getMtime() {
            return mtime;
        }

        public int getNodeType() {
            return nodeType;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getSpaceType() {
            return spaceType;
        }

        public int getIsCollected() {
            return isCollected;
        }

        public void setIsCollected(int isCollected) {
            this.isCollected = isCollected;
        }
    }
}
