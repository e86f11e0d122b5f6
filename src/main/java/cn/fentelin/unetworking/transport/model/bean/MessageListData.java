package cn.fentelin.unetworking.transport.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of notice/getList: system notices.
 */
public class MessageListData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One notice; created in unix seconds, status 2 = read. Serializable because a row is handed
     * to the detail screen in an Intent. select is the row's check state in the list.
     */
    public static class ListBean implements Serializable {
        private int id;
        private String title;
        private String content;
        private long created;
        private int status;
        private boolean select;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getCreated() {
            return created;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
