/*
 * Carries a choosable principal between screens through a Parcel. The Parcel constructor reads
 * name, type and the select flag back in the same order writeToParcel writes them, so both must
 * change together.
 */
package com.renlalia.wanyoucloud.renlalia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user, group or admin entry ("user", "group", "admin") that can be chosen for an ACL entry.
 */
public class PermissionUserSetBean implements Parcelable {
    private String name;
    private String type;
    private boolean select;

    /**
     * select starts false and changes only through setSelect or a parcel.
     */
    public PermissionUserSetBean(String name, String type) {
        this.name = name;
        this.type = type;
    }

    protected PermissionUserSetBean(Parcel in) {
        name = in.readString();
        type = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        select = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel, such as one read from an
     * Intent extra.
     */
    public static final Creator<PermissionUserSetBean> CREATOR = new Creator<PermissionUserSetBean>() {
        @Override
        public PermissionUserSetBean createFromParcel(Parcel in) {
            return new PermissionUserSetBean(in);
        }

        @Override
        public PermissionUserSetBean[] newArray(int size) {
            return new PermissionUserSetBean[size];
        }
    };
}
