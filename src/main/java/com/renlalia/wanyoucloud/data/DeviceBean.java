/*
 * Holds one storage device's connection details as a plain record that ObjectBox persists and
 * Android passes between components as a Parcelable. writeToParcel and the Parcel constructor form
 * a pair: they write and read the same fields in the same order, so a field added to one must be
 * added to the other at the same position.
 */
package com.renlalia.wanyoucloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A storage device, found on the LAN or signed in to before (login history). Stored with ObjectBox;
 * the fields must stay as DeviceBean_, DeviceBeanCursor and MyObjectBox describe them.
 */
@Entity
public class DeviceBean implements Parcelable {
    /**
     * Both public constructors leave this null, and the Parcel form carries that null with a
     * leading flag byte.
     */
    @Id
    public Long id;
    public String mac;
    public String name;
    public String ip;
    public String user;
    public String password;
    public String port;
    public String version;
    public String upTime;
    public String sn;
    public String type;
    public String http_port;
    public String https_port;
    public boolean forgetPwd;
    public boolean automaticLogin;
    /**
     * Only the Parcel constructor sets this; it travels as the last byte after the other two
     * flags.
     */
    private boolean isSelect;

    public DeviceBean() {
    }

    /**
     * The parameter order (name, ip, port, user, ...) differs from the field order, so callers
     * must match it by position. id, version, upTime, forgetPwd and isSelect keep their defaults.
     */
    public DeviceBean(String name, String ip, String port, String user, String password, boolean automaticLogin,
                      String mac, String sn, String type, String http_port, String https_port) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
        this.automaticLogin = automaticLogin;
        this.mac = mac;
        this.sn = sn;
        this.type = type;
        this.http_port = http_port;
        this.https_port = https_port;
    }

    /**
     * For example, a record with id 5 starts with byte 1 and then long 5. One with a null id
     * starts with byte 0 and no long, so the next read is mac.
     */
    protected DeviceBean(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        mac = in.readString();
        name = in.readString();
        ip = in.readString();
        user = in.readString();
        password = in.readString();
        port = in.readString();
        version = in.readString();
        upTime = in.readString();
        sn = in.readString();
        type = in.readString();
        http_port = in.readString();
        https_port = in.readString();
        // Each boolean is one byte, and any non-zero value reads as true.
        forgetPwd = in.readByte() != 0;
        automaticLogin = in.readByte() != 0;
        isSelect = in.readByte() != 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getHttp_port() {
        return http_port;
    }

    public String getHttps_port() {
        return https_port;
    }

    public boolean isAutomaticLogin() {
        return automaticLogin;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel long cannot be null, so a marker byte tells the reader whether a long follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeString(user);
        dest.writeString(password);
        dest.writeString(port);
        dest.writeString(version);
        dest.writeString(upTime);
        dest.writeString(sn);
        dest.writeString(type);
        dest.writeString(http_port);
        dest.writeString(https_port);
        dest.writeByte((byte) (forgetPwd ? 1 : 0));
        dest.writeByte((byte) (automaticLogin ? 1 : 0));
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };
}
