/*
 * Wraps one share-link list entry as an AbsFile, so share links can pass through the same file
 * handling as other entries. Name, path, owner, share URL and share code are read from the wrapped
 * entry. Both folder and full path are built from its single file path, which serves as node path
 * and real path alike. Rename, copy and existence checks cast the attached server to
 * CommonProtocolServer and hand this adapter to its protocol. Equality and hashing depend only on
 * the share URL.
 */
package cn.fentelin.unetworking.transport.model.adapters;

import android.text.TextUtils;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.ShareLinkListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import java.io.IOException;
import java.util.Objects;

public class ShareFileAdapter extends AbsFile {


    /**
     * The wrapped share-link entry; every getter that is not a fixed default reads from it, and
     * getOriginFile returns this same reference.
     */
    private ShareLinkListData.LinkListBean mFile;

    /**
     * attachedServer must be a CommonProtocolServer, because renameTo, copyTo and exists cast it
     * to that type before use.
     */
    public ShareFileAdapter(AbsServer attachedServer, ShareLinkListData.LinkListBean originFile) {
        this.mFile = originFile;
        this.attachedServer = attachedServer;
    }

    @Override
    public String getFileName() {
        return mFile.getName();
    }

    @Override
    public SmartPath getFolder() {
        String realPath = mFile.getFilepath();
        // Cuts the file name off the end to get the folder, keeping the trailing separator:
        // filepath "/docs/a.txt" with name "a.txt" gives index 6 and folder "/docs/". If the name
        // is not found in the path, the folder is the empty string.
        int index = realPath.lastIndexOf(getFileName());
        String folderRealPath = "";
        if (index >= 0) {
            folderRealPath = realPath.substring(0, index);
        }
        return new SmartPath(folderRealPath, folderRealPath, true);
    }


    @Override
    public SmartPath getFullPath() {
        String realPath = mFile.getFilepath();
        return new SmartPath(realPath, realPath, true);
    }

    @Override
    public String getRealPath() {
        return mFile.getFilepath();
    }

    @Override
    public String getNodeShareId() {
        return mFile.getUuid();
    }

    @Override
    public boolean isFile() {
        // Any isdir value other than 1, such as 0 or 2, counts as a file, so isFile and
        // isDirectory always return opposite answers.
        return mFile.getIsdir() != 1;
    }

    @Override
    public boolean isDirectory() {
        return mFile.getIsdir() == 1;
    }

    @Override
    public boolean isExecutable() {
        return true;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    /**
     * Space id, size, times, node type and father id are fixed values here rather than read from
     * the entry.
     */
    @Override
    public int getSpaceId() {
        return 0;
    }

    @Override
    public long getFileSize() {

        return 0;
    }

    @Override
    public long getFileTime() {
        return 0;
    }

    @Override
    public boolean isCollect() {
        return false;
    }

    @Override
    public String getUpdater() {
        return mFile.getOwner();
    }

    @Override
    public long getUpdateTime() {
        return 0;
    }

    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    public String getDestFileName() {
        return "";
    }


    @Override
    public int getFatherId() {
        return 0;
    }

    @Override
    public String getThumbnail() {
        return "";
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getShareUrl() {
        return mFile.getUrl();
    }

    @Override
    public String getShareCode() {
        return mFile.getOriginalpwd();
    }

    @Override
    public int renameTo(String destName) {
        int responseCode = 0;
        try {
            // An IOException is printed and the initial 0 is returned, so callers get 0 when the
            // transport fails.
            responseCode = ((CommonProtocolServer) attachedServer).getProtocol().renameTo(this, destName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseCode;
    }

    @Override
    public int copyTo(SmartPath destFolder) {
        int responseCode = 0;
        try {
            responseCode = ((CommonProtocolServer) attachedServer).getProtocol().copyTo(this, destFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseCode;
    }


    @Override
    public boolean exists() {
        int responseCode = 0;
        try {
            responseCode = ((CommonProtocolServer) attachedServer).getProtocol().exists(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a protocol result of exactly 1 means the entry exists; the 0 left by a failed call
        // reads as absent.
        return responseCode == 1 ? true : false;
    }

    @Override
    public Object getOriginFile() {
        return mFile;

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbsFile file = (AbsFile) obj;
        // A null or empty share URL on either side makes the result false, so entries without a
        // link never match.
        if (TextUtils.isEmpty(getShareUrl())) {
            return false;
        }
        if (TextUtils.isEmpty(file.getShareUrl())) {
            return false;
        }
        return getShareUrl().equals(file.getShareUrl());
    }

    @Override
    public int hashCode() {
        // Hashes only the share URL, in step with equals; a null URL still hashes without error.
        return Objects.hash(getShareUrl());
    }
}
