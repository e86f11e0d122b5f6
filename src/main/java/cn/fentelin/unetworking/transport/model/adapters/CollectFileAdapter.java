/*
 * Wraps one entry of a collected-items list (a CollectListData.ListBean) as an AbsFile, so the
 * rest of the transport layer can handle it like any other file. Most properties are read straight
 * from the wrapped bean. Paths come back as SmartPath pairs of node path and real path. Rename,
 * copy and existence checks cast the attached server to CommonProtocolServer and hand the work to
 * its protocol; an IOException becomes a result of 0. The constructor keeps the bean reference
 * itself, so setCollect and setNodePath change the same object that getOriginFile returns.
 */
package cn.fentelin.unetworking.transport.model.adapters;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CollectListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import java.io.IOException;

public class CollectFileAdapter extends AbsFile {
    /**
     * The wrapped bean: every getter reads from it and the setters write into it.
     */
    private CollectListData.ListBean mFile;

    public CollectFileAdapter(AbsServer server, CollectListData.ListBean file) {
        this.mFile = file;
        this.attachedServer = server;
    }


    @Override
    public String getFileName() {
        return mFile.getTitle();
    }

    @Override
    public String getLocation() {
        return mFile.getLocation();
    }

    @Override
    public SmartPath getFolder() {
        // The folder is found by cutting the title off the end of each path. Example: node path
        // "/a/b/x.txt" with title "x.txt" gives index 5 and folder "/a/b/", which keeps the
        // trailing separator.
        String nodePath = mFile.getNodePath();
        //去掉name得到folder
        int index = nodePath.lastIndexOf(getFileName());
        String folderNodePath = "";
        // If the title is not found, the node folder stays "", while the real folder below keeps
        // the whole real path.
        if (index >= 0) {
            folderNodePath = nodePath.substring(0, index);
        }

        String realPath = mFile.getRealPath();
        index = realPath.lastIndexOf(getFileName());
        String folderRealPath = realPath;
        if (index >= 0) {
            folderRealPath = realPath.substring(0, index);
        }
        return new SmartPath(folderNodePath, folderRealPath, true);
    }

    @Override
    public SmartPath getFullPath() {
        return new SmartPath(mFile.getNodePath(), mFile.getRealPath(), true);
    }

    @Override
    public long getFileSize() {
        // Directories report size 0 whatever size the bean holds.
        if (isDirectory()) {
            return 0;
        }
        return mFile.getSize();
    }

    @Override
    public long getFileTime() {
        return mFile.getUpdateTime();
    }

    @Override
    public boolean isFile() {
        // Any isDir value other than 1 counts as a file, so isFile and isDirectory always return
        // opposite answers.
        return mFile.getIsDir() != 1;
    }

    @Override
    public boolean isDirectory() {
        return mFile.getIsDir() == 1;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isCollect() {
        return mFile.getIsCollected() == 1;
    }

    @Override
    public void setCollect(boolean isCollect) {
        mFile.setIsCollected(isCollect ? 1 : 0);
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
        return true;
    }


    @Override
    public long getUpdateTime() {
        return mFile.getUpdateTime();
    }

    @Override
    public String getNodePath() {
        return mFile.getNodePath();
    }

    @Override
    public void setNodePath(String nodePath) {
        if (mFile != null) {
            mFile.setNodePath(nodePath);
        }
    }

    @Override
    public int getNodeType() {
        return mFile.getNodeType();
    }

    @Override
    public String getUpdater() {
        return mFile.getUpdater();
    }

    @Override
    public String getThumbnail() {
        return mFile.getThumbnail();
    }

    @Override
    public int getSpaceId() {
        return mFile.getSpaceType();
    }

    @Override
    public int renameTo(String destName) {
        int result = 0;
        try {
            // The cast requires the attached server to be a CommonProtocolServer. An IOException
            // is printed and the method returns 0.
            result = ((CommonProtocolServer) attachedServer).getProtocol().renameTo(this, destName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getFatherId() {
        return mFile.getParentNodeId();
    }

    @Override
    public int copyTo(SmartPath destPath) {
        int result = 0;
        try {
            result = ((CommonProtocolServer) attachedServer).getProtocol().copyTo(this, destPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean exists() {
        int result = 0;
        try {
            // The file counts as existing only when the protocol returns exactly 1. After an
            // IOException, result stays 0, so the file reads as missing.
            result = ((CommonProtocolServer) attachedServer).getProtocol().exists(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result == 1;
    }

    @Override
    public Object getOriginFile() {
        return mFile;
    }

    @Override
    public String getRealPath() {
        return mFile.getRealPath();
    }

    @Override
    public String getParentRealPath() {
        String realPath = mFile.getRealPath();
        int index = realPath.lastIndexOf(getFileName());
        if (index >= 0) {
            // Unlike getFolder, this also drops the separator in front of the name: "/a/b/x.txt"
            // with title "x.txt" gives index 5 and "/a/b". A name found at index 0 gives ""
            // through Math.max.
            realPath = realPath.substring(0, Math.max(index - 1, 0));
        }
        return realPath;
    }

    @Override
    public String getDestFileName() {
        return "";
    }
}
