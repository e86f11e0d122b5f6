/*
 * Contract for a file entry that the transport layer can browse and act on. It offers getters for
 * name, size, times, permissions, type, share data and SmartPath locations, plus rename, delete,
 * move and copy operations that return int results, which AbsFile routes to the remote protocol.
 */
package cn.fentelin.unetworking.transport.model.file;

import cn.fentelin.unetworking.transport.data.SmartPath;

public interface IFile {
    //基本信息
    String getFileName();

    String getDestFileName();

    long getFileSize();

    long getFileTime();

    boolean isDirectory();

    boolean isFile();

    boolean isExecutable();

    boolean isReadable();

    boolean isWritable();

    boolean isCollect();

    boolean isLink();

    int getFatherId();

    String getParentRealPath();

    String getShareUrl();

    String getShareCode();

    int getNodeType();

    String getThumbnail();

    int renameTo(String toName);

    SmartPath getFolder();

    SmartPath getFullPath();

    int getSpaceId();

    int delete();

    int moveTo(SmartPath toPath);

    int copyTo(SmartPath toPath);

    long getUpdateTime();

    String getUpdater();

    Object getOriginFile();

    /* 是否是一个本地文件 */
    boolean isLocalFile();

    /* 文件是否存在 */
    boolean exists();
}
