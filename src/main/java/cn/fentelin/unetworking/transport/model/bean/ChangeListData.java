package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of file/actionLogs: the change log of one node.
 */
public class ChangeListData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One change. type is the action code (1 read ... 12 create file) and spaceType the space the
     * destination lies in; actionTime is already a display string.
     */
    public static class ListBean {
        private String username;
        private String actionTime;
        private String destFilePath;
        private int type;
        private String fileName;
        private int spaceType;

        public String getUsername() {
            return username;
        }

        public String getActionTime() {
            return actionTime;
        }

        public String getDestFilePath() {
            return destFilePath;
        }

        public int getType() {
            return type;
        }

        public String getFileName() {
            return fileName;
        }

        public int getSpaceType() {
            return spaceType;
        }
    }
}
