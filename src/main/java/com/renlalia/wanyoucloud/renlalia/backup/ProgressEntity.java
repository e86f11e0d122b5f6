package com.renlalia.wanyoucloud.renlalia.backup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of one backup type's progress, sent to listeners of the backup service.
 * path: file being sent; index: its number in this run; totalCount: files sent so far;
 * progress: percent of the current file; allFileNum: files still to send; allCount: local files
 * in all; allSize: their size in bytes; totalTransmittedSize: bytes sent so far.
 */
public class ProgressEntity implements Parcelable {
    public String path;
    public int index;
    public int totalCount;
    public int progress;
    public int allFileNum;
    public int allCount;
    public long allSize;
    public long totalTransmittedSize;

    public ProgressEntity(String path, int index, int totalCount, int progress, int allFileNum, int allCount, long allSize) {
        this.path = path;
        this.index = index;
        this.totalCount = totalCount;
        this.progress = progress;
        this.allFileNum = allFileNum;
        this.allCount = allCount;
        this.allSize = allSize;
    }

    protected ProgressEntity(Parcel in) {
        path = in.readString();
        index = in.readInt();
        totalCount = in.readInt();
        progress = in.readInt();
        allFileNum = in.readInt();
        allCount = in.readInt();
        allSize = in.readLong();
        totalTransmittedSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(index);
        dest.writeInt(totalCount);
        dest.writeInt(progress);
        dest.writeInt(allFileNum);
        dest.writeInt(allCount);
        dest.writeLong(allSize);
        dest.writeLong(totalTransmittedSize);
    }

    public static final Creator<ProgressEntity> CREATOR = new Creator<ProgressEntity>() {
        @Override
        public ProgressEntity createFromParcel(Parcel in) {
            return new ProgressEntity(in);
        }

        @Override
        public ProgressEntity[] newArray(int size) {
            return new ProgressEntity[size];
        }
    };
}
