package cn.fentelin.unetworking.transport.model.bean;

import java.util.List;

/**
 * Reply of the share API's getDownloadLinkListWYCloud: result is a JSON boolean, linkList the
 * share links.
 */
public class ShareLinkListData {

    private boolean result;
    private List<LinkListBean> linkList;

    public boolean isResult() {
        return result;
    }

    public List<LinkListBean> getLinkList() {
        return linkList;
    }

    /**
     * One share link. filepath is the realPath shared, isdir 1 for a folder, url the root-relative
     * link, originalpwd the access code ("" when none), time a display string, expiretimes the
     * days left (0 permanent, -1 expired).
     */
    public static class LinkListBean {
        private String uuid;
        private String name;
        private String filepath;
        private int isdir;
        private String owner;
        private String url;
        private String originalpwd;
        private String sender;
        private String message;
        private String time;
        private int expiretimes;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getFilepath() {
            return filepath;
        }

        public int getIsdir() {
            return isdir;
        }

        public String getOwner() {
            return owner;
        }

        public String getUrl() {
            return url;
        }

        public String getOriginalpwd() {
            return originalpwd;
        }

        public String getSender() {
            return sender;
        }

        public String getMessage() {
            return message;
        }

        public String getTime() {
            return time;
        }

        public int getExpiretimes() {
            return expiretimes;
        }
    }
}
