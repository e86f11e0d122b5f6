/*
 * Base implementation of IFile for entries that belong to a server. It keeps a selection flag, a
 * duration, a parent id and the attached server. Its descriptive getters return empty strings or
 * false, and its setters for id, paths, name, size and times discard their values. Rename, delete,
 * move, copy and the existence check cast the attached server to AbsRemoteServer and pass the file
 * to that server's protocol, turning an IOException into a 0 result. Two static filter helpers and
 * an equals based on path, name and time complete the class.
 */
package cn.fentelin.unetworking.transport.model.file;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsFile implements IFile {
    private String location;
    protected boolean isSelect;

    public String getLocation() {
        return this.location;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public void setSelect(boolean select_) {
        this.isSelect = select_;
    }

    private long duration;
    protected AbsServer attachedServer;
    /**
     * Parent id returned by getFatherId; nothing in this class assigns it, so it stays 0 unless a
     * subclass sets it.
     */
    protected int fatherId;

    public void setAttachedServer(AbsServer server) {
        this.attachedServer = server;
    }

    public final AbsServer getAttachedServer() {
        return this.attachedServer;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Ignored at this level: this setter and the location path, real path, name, size, modify
     * time, node path and collect setters below all discard their argument unless overridden.
     */
    public void setId(int id) {
    }

    public void setLocationPath(String locationPath) {
    }

    @Override
    public int getFatherId() {
        return this.fatherId;
    }

    /**
     * The default real path is the empty string, not null, so equals goes on to compare it instead
     * of stopping at its null guard.
     */
    public String getRealPath() {
        return "";
    }

    public void setRealPath(String realPath) {

    }

    public void setFileName(String fileName) {

    }

    public void setFileSize(long fileSize) {

    }


    public void setModifyTime(long modifyTime) {

    }


    public void setNodePath(String nodePath) {

    }

    public String getNodePath() {
        return "";
    }

    public void setCollect(boolean collect) {
    }

    public String getNodeShareId() {
        return "";
    }

    @Override
    public String getShareUrl() {
        return "";
    }

    @Override
    public String getShareCode() {
        return "";
    }

    @Override
    public String getParentRealPath() {
        return "";
    }

    @Override
    public boolean isLocalFile() {
        return false;
    }

    /**
     * Requires attachedServer to be an AbsRemoteServer. The protocol's int is returned as is, and
     * an IOException is printed and reported as 0; delete, moveTo and copyTo follow the same
     * pattern.
     */
    @Override
    public int renameTo(String toName) {
        int create = 0;
        try {
            create = ((AbsRemoteServer) attachedServer).getProtocol().renameTo(this, toName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return create;
    }

    @Override
    public int delete() {
        int result = 0;
        try {
            result = ((AbsRemoteServer) attachedServer).getProtocol().delete(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public int moveTo(SmartPath toPath) {
        int res = 0;
        try {
            res = ((AbsRemoteServer) attachedServer).getProtocol().moveTo(this, toPath);
        } catch (IOException e) {
            e.printStackTrace();

        }
        return res;
    }

    @Override
    public int copyTo(SmartPath toPath) {
        int res = 0;
        try {
            res = ((AbsRemoteServer) attachedServer).getProtocol().copyTo(this, toPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Only a protocol result of exactly 1 means the file exists; any other value, or an
     * IOException (which leaves exist at 0), gives false.
     */
    @Override
    public boolean exists() {
        int exist = 0;
        try {
            exist = ((AbsRemoteServer) attachedServer).getProtocol().exists(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exist == 1;
    }

    /**
     * Compacts accepted entries to the front of the caller's array, overwriting it, then copies
     * that prefix into a new array. Example: if a and c of [a,b,c] are accepted, the input becomes
     * [a,c,c] and [a,c] is returned. A null filter returns the same array untouched.
     */
    public static AbsFile[] filter(AbsFile[] absFiles, AbsFileFilter filter) {
        if (filter == null) return absFiles;
        int index = 0;
        for (int i = 0; i < absFiles.length; i++) {
            if (filter.accept(absFiles[i])) {
                absFiles[index++] = absFiles[i];
            }
        }
        AbsFile[] res = new AbsFile[index];
        System.arraycopy(absFiles, 0, res, 0, index);
        return res;
    }

    /**
     * Builds a new list of accepted entries in their original order; a null filter returns the
     * caller's own list instance rather than a copy.
     */
    public static List<AbsFile> filter(List<AbsFile> absFiles, AbsFileFilter filter) {
        List<AbsFile> res = new ArrayList<>();
        if (filter == null) return absFiles;
        for (int i = 0; i < absFiles.size(); i++) {
            if (filter.accept(absFiles.get(i))) {
                res.add(absFiles.get(i));
            }
        }
        return res;
    }

    /**
     * Equal only for the exact same runtime class with non-null, equal real paths, equal file
     * names and equal file times; with the default getRealPath two files therefore compare by name
     * and time alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbsFile dst = (AbsFile) obj;
        if (getRealPath() != null && dst.getRealPath() != null &&
                getRealPath().equals(dst.getRealPath()) &&
                getFileName().equals(dst.getFileName()) &&
                getFileTime() == dst.getFileTime()) {
            return true;
        }
        return false;
    }

}
