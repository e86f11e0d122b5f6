package cn.fentelin.unetworking.transport.model.bean;

/**
 * Reply of user/getConfigs: the nodePath and realPath of the user's private space, the nodePath of
 * the recycle bin, the address book path and the signed-in user.
 */
public class UserConfigsData {

    private String privateSpacePath;
    private String privateSpaceRealPath;
    private String recycleSpacePath;
    private String addressBookPath;
    private UserInfoBean userInfo;

    public String getPrivateSpacePath() {
        return privateSpacePath;
    }

    public String getPrivateSpaceRealPath() {
        return privateSpaceRealPath;
    }

    public String getRecycleSpacePath() {
        return recycleSpacePath;
    }

    public String getAddressBookPath() {
        return addressBookPath;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public static class UserInfoBean {
        private int id;
        private boolean isSuper;

        public int getId() {
            return id;
        }

        public boolean isSuper() {
            return isSuper;
        }
    }
}
