package cn.fentelin.unetworking.transport.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of permission/getAcl: the owner, the entries set on the node (data), those inherited from
 * each parent level (parentAcl), and the names that can be chosen for a new entry.
 */
public class PermissionBean {

    private String owner;
    private List<DataBean> data;
    private List<List<DataBean>> parentAcl;
    private List<String> userList;
    private List<String> groupList;
    private List<String> adminList;

    public String getOwner() {
        return owner;
    }

    public List<DataBean> getData() {
        return data;
    }

    public List<List<DataBean>> getParentAcl() {
        return parentAcl;
    }

    public List<String> getUserList() {
        return userList;
    }

    public List<String> getGroupList() {
        return groupList;
    }

    public List<String> getAdminList() {
        return adminList;
    }

    /**
     * One access entry. type is "user", "group" or "admin"; applyTo is a subset of "sdfa" and
     * permission a subset of "CoxrtncwaTNDd". self marks an entry of the node itself (editable)
     * rather than an inherited one; it is not part of the server's JSON.
     */
    public static class DataBean implements Parcelable {
        private String type;
        private String name;
        private String applyTo;
        private String permission;
        private boolean self;

        public DataBean() {
        }

        public DataBean(String type, String name, String applyTo, String permission) {
            this.type = type;
            this.name = name;
            this.applyTo = applyTo;
            this.permission = permission;
        }

        public DataBean(String type, String name, String applyTo, String permission, boolean self) {
            this(type, name, applyTo, permission);
            this.self = self;
        }

        protected DataBean(Parcel in) {
            type = in.readString();
            name = in.readString();
            applyTo = in.readString();
            permission = in.readString();
            self = in.readByte() != 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(name);
            dest.writeString(applyTo);
            dest.writeString(permission);
            dest.writeByte((byte) (self ? 1 : 0));
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getApplyTo() {
            return applyTo;
        }

        public void setApplyTo(String applyTo) {
            this.applyTo = applyTo;
        }

        public String getPermission() {
            return permission;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public boolean isSelf() {
            return self;
        }

        public void setSelf(boolean self) {
            this.self = self;
        }
    }
}
