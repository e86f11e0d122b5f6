/*
 * Server base class that forwards nearly every operation to the inherited protocol object
 * mProtocol, adding callback dispatch and error handling around it. The listing calls report
 * success or failure to an optional callback and fall back to an empty list or array on
 * IOException. The paging, recycler and collect queries return null instead, so callers must
 * handle both shapes. Protocol results that act as booleans are ints where 1 means success, and
 * subclasses supply the display address and user.
 */
package cn.fentelin.unetworking.transport.model.server;

import android.util.Log;
import android.util.Pair;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.callback.ListFileCallback;
import cn.fentelin.unetworking.transport.callback.ListStringCallback;
import cn.fentelin.unetworking.transport.callback.SearchCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.FileTitleBean;
import cn.fentelin.unetworking.transport.model.bean.SearchBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.writer.BytesWriter;
import cn.fentelin.unetworking.transport.protocol.IProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class AbsRemoteServer extends AbsServer {
    protected static final String SAVE_TYPE = "TYPE";
    protected static final String SEPARATOR = "\n";
    public static final int RETRY_TIMES = 3;
    private static final String TAG = "AbsRemoteServer";

    protected int mType;

    @Override
    public SmartPath getRootDir() {
        return mProtocol.getRootDir();
    }

    /**
     * Declares IOException yet catches it from the protocol and returns 0, so callers see a failed
     * login as 0 rather than an exception.
     */
    public int login() throws IOException {
        try {
            return mProtocol.login();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * True only when the protocol returns 1; an IOException gives false.
     */
    @Override
    public boolean replaceFileWithNewNameAtTaskEnd(SmartPath old, String dstId) {
        try {
            return mProtocol.replaceFileWithNewNameAtTaskEnd(old, dstId) == 1;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean fileExists(String realPath) {
        return mProtocol.fileExists(realPath);
    }

    /**
     * Relies on the unfiltered listFiles below, which returns an empty list rather than null on
     * failure, so the filter never sees null; a null filter returns that list unchanged.
     */
    @Override
    public List<AbsFile> listFiles(SmartPath path, AbsFileFilter absFileFilter, ListFileCallback callback) {
        return AbsFile.filter(listFiles(path, callback), absFileFilter);
    }

    /**
     * Names follow the protocol's list order, and the callback receives the same array that is
     * returned. On IOException onFailed runs and an empty array, not null, is returned.
     */
    @Override
    public String[] listFileNames(SmartPath path, ListStringCallback callback) {
        String[] names = null;
        try {
            List<AbsFile> files = mProtocol.list(path);
            names = new String[files.size()];
            for (int i = 0; i < files.size(); i++) {
                names[i] = files.get(i).getFileName();
            }
            if (callback != null) {
                callback.onSuccess(names);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed();
            }
            names = new String[0];
        }
        return names;
    }

    @Override
    public List<AbsFile> listFiles(SmartPath path, ListFileCallback callback) {
        // This runs before the try, so a null path throws here instead of reaching the failure
        // callback; the path is logged at error level on every call.
        Log.e("TAGG", "listFiles:" + path.realPath() + ":" + path.nodePath());
        List<AbsFile> files = null;
        try {
            files = mProtocol.list(path);
            if (callback != null) {
                callback.onSuccess(files);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailed();
            }
            e.printStackTrace();
            files = new ArrayList<>();
        }
        return files;
    }

    /**
     * Same as the SmartPath variant but lists the given file's full path and writes no log line.
     */
    @Override
    public List<AbsFile> listFiles(AbsFile path, ListFileCallback callback) {
        List<AbsFile> files = null;
        try {
            files = mProtocol.list(path.getFullPath());
            if (callback != null) {
                callback.onSuccess(files);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailed();
            }
            e.printStackTrace();
            files = new ArrayList<>();
        }
        return files;
    }

    /**
     * Unlike the listing methods, this method, both loadMoreFileData overloads and collectFile
     * return null on IOException and notify no callback.
     */
    @Override
    public List<AbsFile> recyclerFile(String nodePath, int spaceId, int manageType) {
        List<AbsFile> absFiles = null;
        try {
            absFiles = mProtocol.recyclerFile(nodePath, spaceId, manageType);
        } catch (IOException e) {
            return null;
        }
        return absFiles;
    }

    @Override
    public List<AbsFile> loadMoreFileData(int spaceId, String realPath, String nodePath, String nodeShareId, String shareCode, int sort_file, int type, int order, int count, int sortColumn) {
        List<AbsFile> absFiles = null;
        try {
            absFiles = mProtocol.loadMoreFileData(spaceId, realPath, nodePath, nodeShareId, shareCode, sort_file, type, order, count, sortColumn);
        } catch (IOException e) {
            return null;
        }
        return absFiles;
    }

    @Override
    public SearchBean loadMoreFileData(int spaceId, String nodePath, int currentPage, int order, String keyWord, int recyclerBin, int pagePice, int status, String shareUrl, int shareId) {
        SearchBean allFile = null;
        try {
            allFile = mProtocol.loadMoreFileData(spaceId, nodePath, currentPage, order, keyWord, recyclerBin, pagePice, status, shareUrl, shareId);
        } catch (IOException e) {
            return null;
        }
        return allFile;
    }

    /**
     * Maps to the protocol's loadCollectData, passing page and pagePice through unchanged.
     */
    @Override
    public List<AbsFile> collectFile(int spaceId, String realPath, int page, int pagePice) {
        List<AbsFile> absFiles = null;
        try {
            absFiles = mProtocol.loadCollectData(spaceId, realPath, page, pagePice);
        } catch (IOException e) {
            return null;
        }
        return absFiles;
    }

    /**
     * Lists a file's children through the paged loadMoreFileData query with fixed arguments rather
     * than list. On IOException onFailed runs and null is returned, not an empty list.
     */
    public List<AbsFile> listFiles_compare_null(AbsFile file, ListFileCallback callback) {
        List<AbsFile> files = null;
        try {
            files = mProtocol.loadMoreFileData(file.getSpaceId(), file.getRealPath(),
                    "name", "asc", "", 0, 1, 500, 0, 0);
            if (callback != null) {
                callback.onSuccess(files);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailed();
            }
            e.printStackTrace();
        }
        return files;
    }


    /**
     * Titles go into a set, so duplicates collapse; a null or empty list from the protocol yields
     * an empty set, and each call builds a new set.
     */
    public HashSet<String> getFileTitleList(String titleName) {
        HashSet<String> names = new HashSet<>();
        List<FileTitleBean.ListBean> fileTitleList = mProtocol.getFileTitleList(titleName);
        if (fileTitleList != null && fileTitleList.size() > 0) {
            for (FileTitleBean.ListBean listbean : fileTitleList) {
                names.add(listbean.getTitle());
            }
        }
        return names;
    }



    /**
     * Returns the protocol's pair, or null when it throws; there is no callback here.
     */
    @Override
    public Pair<String, String> createFolder(SmartPath curPath, String name) {
        Pair<String, String> nodeInfo = null;
        try {
            nodeInfo = mProtocol.createFolder(curPath, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nodeInfo;
    }

    /**
     * Passes space id, parent path and recycler flag to the protocol. On success the callback
     * receives curPath extended by the returned pair's first and second values; on failure it
     * receives curPath extended by the requested name for both, so the listener still learns which
     * folder failed.
     */
    @Override
    public Pair<String, String> createFolder(SmartPath curPath, String name, int spaceId, String parentPath, int recyclerBin, CreateFolderCallback callback) {
        Pair<String, String> nodeInfo = null;
        try {
            nodeInfo = mProtocol.createFolder(curPath, name, spaceId, parentPath, recyclerBin);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            if (nodeInfo != null) {
                callback.onSuccess(curPath.appendBy(nodeInfo.first, nodeInfo.second, false));
            } else {
                callback.onFailed(curPath.appendBy(name, name, false));
            }
        }
        return nodeInfo;
    }

    /**
     * spaceId, parentPath and resume are not passed on: this calls the same two-argument protocol
     * createFolder as the first overload, then reports to the callback in the same way as above.
     */
    @Override
    public Pair<String, String> createFolder(SmartPath curPath, String name, int spaceId, String parentPath, Boolean resume, CreateFolderCallback callback) {
        Pair<String, String> nodeInfo = null;
        try {
            nodeInfo = mProtocol.createFolder(curPath, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            if (nodeInfo != null) {
                callback.onSuccess(curPath.appendBy(nodeInfo.first, nodeInfo.second, false));
            } else {
                callback.onFailed(curPath.appendBy(name, name, false));
            }
        }
        return nodeInfo;
    }

    public IProtocol getProtocol() {
        return mProtocol;
    }

    @Override
    public AbsFile[] searchFilesAt(SmartPath array, String name, AbsFileFilter filter, BreakPoint breakPoint, SearchCallback callback) {
        return mProtocol.search(array, name, filter, breakPoint, callback);
    }

    /**
     * Falls back to the superclass traversal whenever the protocol returns null.
     */
    @Override
    public Queue<AbsFile> traverseSubFiles(AbsFile root) {
        Queue<AbsFile> traverse = mProtocol.traverseSubFiles(root);
        if (traverse != null) return traverse;
        return super.traverseSubFiles(root);
    }

    /**
     * The transfer methods from here down delegate directly to the protocol, with no exception
     * handling in this class.
     */
    @Override
    public Object prepareForTransmitting() {
        return mProtocol.prepareForTransmitting();
    }

    @Override
    public Object prepareForReceiving() {
        return mProtocol.prepareForReceiving();
    }

    @Override
    public BytesReader openFileInputStream(SmartPath file, long offset, Object from) {
        return mProtocol.openFileInputStream(file, offset, from);
    }

    @Override
    public BytesWriter openFileOutputStream(SmartPath file, long offset, boolean overwrite, Object to) {
        return mProtocol.openFileOutputStream(file, offset, overwrite, to);
    }

    @Override
    public void closeConnection(Object context) {
        mProtocol.closeConnection(context);
    }

    public int initVideoMessage(Map<String, String> taskInfo, AbsFile file) {
        return mProtocol.initVideoMessage(taskInfo, file);
    }

    /**
     * Reorders the arguments for the protocol as realPath, spaceId, titleName.
     */
    @Override
    public String findFileExist(String titleName, int spaceId, String realPath) {
        return mProtocol.checkTitle(realPath, spaceId, titleName);
    }

    @Override
    public boolean uploadContact(SmartPath destPath, byte[] data, boolean fl) {
        return mProtocol.uploadContact(destPath, data, fl);
    }


    /**
     * Abstract: each concrete server provides the address and user text shown for it.
     */
    public abstract String getDisplayAddress();

    public abstract String getDisplayUser();

}
