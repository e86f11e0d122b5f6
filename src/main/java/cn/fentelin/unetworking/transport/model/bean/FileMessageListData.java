package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of message/getList: file messages grouped by sender.
 */
public class FileMessageListData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One sender with the time of the newest message (unix seconds) and the message count. select
     * is the row's check state in the list and is not sent by the server.
     */
    public static class ListBean {
        private int userId;
        private String userName;
        private long created;
        private int msgCount;
        private boolean select;

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public long getCreated() {
            return created;
        }

        public int getMsgCount() {
            return msgCount;
        }

        public void setMsgCount(int msgCount) {
            this.msgCount = msgCount;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
