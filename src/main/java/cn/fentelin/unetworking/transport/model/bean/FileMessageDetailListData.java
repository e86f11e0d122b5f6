package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of message/getUserMessageList: the file messages from one sender.
 */
public class FileMessageDetailListData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One message. type tells what happened (2 share invite, 3 permission change, 4 unshare, 5 file
     * updated, 6 files shared, 8 sync task change); content and count fill the text; created is in
     * unix seconds; nodeInfo is the node concerned.
     */
    public static class ListBean {
        private int type;
        private String userName;
        private String content;
        private int count;
        private long created;
        private NodeInfoBean nodeInfo;

        public int getType() {
            return type;
        }

        public String getUserName() {
            return userName;
        }

        public String getContent() {
            return content;
        }

        public int getCount() {
            return count;
        }

        public long getCreated() {
            return created;
        }

        public NodeInfoBean getNodeInfo() {
            return nodeInfo;
        }
    }

    /**
     * The node of a message: its title, is_dir 1 for a folder, and file_path (realPath).
     */
    public static class NodeInfoBean {
        private String title;
        private int is_dir;
        private String file_path;

        public String getTitle() {
            return title;
        }

        public int getIs_dir() {
            return is_dir;
        }

        public String getFile_path() {
            return file_path;
        }
    }
}
