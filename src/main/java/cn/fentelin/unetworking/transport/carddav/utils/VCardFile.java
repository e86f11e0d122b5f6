/*
 * Wraps a VCardInfo as an AbsFile so a vCard entry can be handled like a file in listings. The
 * name is the entry's href, the size is its file length, and the full path appends the href as the
 * display name and the fileId as the real id under the given folder. The other members return
 * fixed values: a readable, writable, plain file with no times, updater, thumbnail or origin
 * object.
 */
package cn.fentelin.unetworking.transport.carddav.utils;

import cn.fentelin.unetworking.transport.carddav.model.VCardInfo;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

public class VCardFile extends AbsFile {

    private VCardInfo vCardInfo;
    private SmartPath folder;

    public VCardFile(SmartPath folder, VCardInfo vCardInfo){
        this.folder = folder;
        this.vCardInfo = vCardInfo;
    }

    @Override
    public Object getOriginFile() {
        return null;
    }

    @Override
    public int getSpaceId() {
        return 0;
    }

    @Override
    public String getFileName() {
        // The href serves as the file name and as the display segment of getFullPath.
        return vCardInfo.getHref();
    }

    @Override
    public SmartPath getFolder() {
        return folder;
    }


    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    public String getDestFileName() {
        return null;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isExecutable() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isCollect() {
        return false;
    }

    @Override
    public long getUpdateTime() {
        return 0;
    }

    @Override
    public long getFileTime() {
        return 0;
    }

    @Override
    public long getFileSize() {
        // Size comes from the metadata's file length, so no vCard content needs to be fetched.
        return vCardInfo.getFileLength();
    }

    @Override
    public String getUpdater() {
        return null;
    }

    @Override
    public String getThumbnail() {
        return null;
    }

    @Override
    public SmartPath getFullPath() {

        // Non-linear append, so the href and fileId each form one segment without splitting on
        // separators; an empty href returns a copy of the folder path alone.
        return folder.appendBy(vCardInfo.getHref(),vCardInfo.getFileId(),false);
    }
}
