package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of directory/getFileTitleList: the names of the children of a folder. result 1 = success.
 */
public class FileTitleBean {

    private int result;
    private List<ListBean> list;

    public int getResult() {
        return result;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
