package com.renlalia.wanyoucloud.renlalia.backup;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fentelin.unetworking.transport.data.SmartPath;

/**
 * Where auto backups go: the server (as saved by saveToString), name and id paths, phone model,
 * and the remote folder (WebDAV node path and real path) under which every backup type lives.
 */
public class BackupPathEntity implements Parcelable {
    public String serverString;
    public String serverId;
    public String namePath;
    public String idPath;
    public String modelName;
    public String modelId;
    private String nodePath;
    private String realPath;

    public BackupPathEntity(String serverString, String serverId, String namePath, String idPath,
                            String modelName, String modelId, String nodePath, String realPath) {
        this.serverString = serverString;
        this.serverId = serverId;
        this.namePath = namePath;
        this.idPath = idPath;
        this.modelName = modelName;
        this.modelId = modelId;
        this.nodePath = nodePath;
        this.realPath = realPath;
    }

    protected BackupPathEntity(Parcel in) {
        serverString = in.readString();
        serverId = in.readString();
        namePath = in.readString();
        idPath = in.readString();
        modelName = in.readString();
        modelId = in.readString();
        nodePath = in.readString();
        realPath = in.readString();
    }

    public String getNodePath() {
        return nodePath;
    }

    public String getRealPath() {
        return realPath;
    }

    /**
     * The remote folder the backups of this category go under. Every category shares the same
     * root; a new SmartPath is returned on each call, so callers may extend it.
     */
    public SmartPath getCategoryPath(int category) {
        return new SmartPath(nodePath, realPath, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverString);
        dest.writeString(serverId);
        dest.writeString(namePath);
        dest.writeString(idPath);
        dest.writeString(modelName);
        dest.writeString(modelId);
        dest.writeString(nodePath);
        dest.writeString(realPath);
    }

    public static final Creator<BackupPathEntity> CREATOR = new Creator<BackupPathEntity>() {
        @Override
        public BackupPathEntity createFromParcel(Parcel in) {
            return new BackupPathEntity(in);
        }

        @Override
        public BackupPathEntity[] newArray(int size) {
            return new BackupPathEntity[size];
        }
    };
}
