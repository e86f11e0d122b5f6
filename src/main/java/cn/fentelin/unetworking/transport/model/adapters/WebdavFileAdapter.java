/*
 * Wraps one WebDAV file-list entry as an AbsFile, reading name, node path, real path, location,
 * thumbnail, size, times, space and collected flag from it. Setters write straight through to the
 * wrapped entry, so changes show up in later getter calls and in the object getOriginFile returns.
 * Folder and parent paths are derived by cutting the file name off the end of the stored paths.
 * Rename, copy and existence checks cast the attached server to CommonProtocolServer and pass this
 * adapter to its protocol, returning 0 when an IOException occurs.
 */
package cn.fentelin.unetworking.transport.model.adapters;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.FileListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import java.io.IOException;

public class WebdavFileAdapter extends AbsFile {
    private FileListData.ListBean mFile;//file obj and file server obj


    /**
     * Set only by the three-argument constructor.
     */
    private String parentRealPath;

    @Override
    public String getParentRealPath() {
        String mParentRealPathString = mFile.getRealPath();
        // Drops the name and the separator before it: real path "/a/b/c.txt" with name "c.txt"
        // gives index 5 and parent "/a/b"; "/c.txt" gives index 1 and the empty string. Math.max
        // keeps index 0, a path that starts with the name, from becoming substring(0, -1).
        int index = mParentRealPathString.lastIndexOf(getFileName());
        String folderRealPath = "";
        if (index >= 0) {
            folderRealPath = mParentRealPathString.substring(0, Math.max(index - 1, 0));
        }
        return folderRealPath;
    }

    /**
     * attachedServer must be a CommonProtocolServer, since renameTo, copyTo and exists cast it to
     * that type.
     */
    public WebdavFileAdapter(AbsServer attachedServer, FileListData.ListBean originFile) {
        this.attachedServer = attachedServer;
        this.mFile = originFile;
    }

    public WebdavFileAdapter(AbsServer attachedServer, FileListData.ListBean originFile, String realPath) {
        this.attachedServer = attachedServer;
        this.mFile = originFile;
        this.parentRealPath = realPath;
    }

    @Override
    public String getRealPath() {
        return mFile.getRealPath();
    }

    @Override
    public void setRealPath(String mRealPath) {
        // Setters skip a null entry without error, while the getters read it without any check.
        if (null != mFile) {
            mFile.setRealPath(mRealPath);
        }
    }

    @Override
    public String getNodePath() {
        return mFile.getNodePath();
    }

    @Override
    public void setNodePath(String mNodePath) {
        if (null != mFile) {
            mFile.setNodePath(mNodePath);
        }
    }

    @Override
    public int getNodeType() {
        return mFile.getNodeType();
    }


    @Override
    public String getLocation() {
        return mFile.getLocation();
    }


    @Override
    public void setLocationPath(String location) {
        if (null != mFile) {
            mFile.setLocation(location);
        }
    }

    @Override
    public String getThumbnail() {
        return mFile.getThumbnail();
    }

    @Override
    public String getFileName() {
        return mFile.getTitle();
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public SmartPath getFolder() {
        String nodePath = mFile.getNodePath();
        String nodeFolderPath = "";
        // Node path and real path are cut separately and each keeps its trailing separator, unlike
        // getParentRealPath: node path "/n/c.txt" gives "/n/". A path that does not contain the
        // name yields the empty string for that half.
        int nodeIndex = nodePath.lastIndexOf(getFileName());
        if (nodeIndex >= 0) {
            nodeFolderPath = nodePath.substring(0, nodeIndex);
        }
        String realPath = mFile.getRealPath();
        int index = realPath.lastIndexOf(getFileName());
        String folderRealPath = "";
        if (index >= 0) {
            folderRealPath = realPath.substring(0, index);
        }
        return new SmartPath(nodeFolderPath, folderRealPath, true);
    }

    @Override
    public void setFileName(String name) {
        if (null != mFile) {
            mFile.setTitle(name);
        }
    }

    @Override
    public SmartPath getFullPath() {
        return new SmartPath(mFile.getNodePath(), mFile.getRealPath(), true);
    }

    @Override
    public long getFileSize() {
        // Directories report 0 whatever size the entry holds.
        if (isDirectory())
            return 0;
        return mFile.getSize();
    }

    @Override
    public long getFileTime() {
        return mFile.getMtime();
    }

    @Override
    public boolean isFile() {
        // Any isDir value other than 1 counts as a file, so this and isDirectory always disagree.
        return !(mFile.getIsDir() == 1);
    }

    @Override
    public boolean isDirectory() {
        return mFile.getIsDir() == 1;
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

    @Override
    public int getSpaceId() {
        return mFile.getSpaceType();
    }

    @Override
    public boolean isCollect() {
        // Only 1 means collected; setCollect writes 1 or 0, so a set followed by a get returns the
        // same flag.
        return mFile.getIsCollected() == 1;
    }

    @Override
    public void setCollect(boolean isCollect) {
        if (null != mFile)
            mFile.setIsCollected(isCollect ? 1 : 0);
    }


    @Override
    public String getUpdater() {
        return "";
    }

    @Override
    public long getUpdateTime() {
        // Update time and file time both come from the same mtime field.
        return mFile.getMtime();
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
    public int renameTo(String destName) {
        int responseCode = 0;
        try {
            // An IOException is printed and the initial 0 is returned, so a transport failure
            // yields 0.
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
        // Only a protocol result of exactly 1 counts as existing; the 0 from a failed call reads
        // as absent.
        return responseCode == 1 ? true : false;
    }

    @Override
    public Object getOriginFile() {
        return mFile;
    }


}
