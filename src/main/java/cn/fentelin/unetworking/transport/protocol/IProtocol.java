/*
 * Base class for remote file protocols. It holds the context and the AbsRemoteServer a protocol
 * works through, and maps integer protocol types to names. create is the factory: only type 1400
 * yields an instance, a WebdavProtocol, and any other value gives null. Subclasses supply login,
 * listing, copy, move, delete and transfer methods. The base gives no-op or null defaults for
 * connections, streams and traversal, two helpers that flatten a task's folder (one from local
 * disk, one through mServer), and a search that collects traversal results from mServer.
 */
package cn.fentelin.unetworking.transport.protocol;

import android.content.Context;
import android.util.Pair;

import cn.fentelin.unetworking.transport.callback.SearchCallback;
import cn.fentelin.unetworking.transport.callback.TraverseCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.adapters.LocalFileAdapter;
import cn.fentelin.unetworking.transport.model.bean.BaseBean;
import cn.fentelin.unetworking.transport.model.bean.FileTitleBean;
import cn.fentelin.unetworking.transport.model.bean.SearchBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.BreakPoint;
import cn.fentelin.unetworking.transport.model.writer.BytesWriter;
import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.OkHttpClient;

public abstract class IProtocol {
    public static final int MAX_RETRY_TIMES = 5;
    public static final int STATUS_ACCOUNT_ERROR = 3;
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_FORBIDDEN = 2;
    public static final int STATUS_SUCCESS = 1;
    private static final String TAG = "IProtocol";
    public static final String TAG_VIDEO_AUTHORIZATION = "Authorization";
    public static final String TAG_VIDEO_URI = "uri";
    public static final String TAG_VIDEO_WEBDAV_URI = "webdav_url";
    public static final int TIMEOUT_INTERVAL = 1000;
    public static final int TIMEOUT_INTERVAL_SECOND = 30;
    public static final int WEBDAV = 1400;
    /**
     * The map holds one entry, 1400 to "WEBDAV", built with an anonymous HashMap subclass.
     * checkTypeInvalid, getTypeStringByType and getTypeByTypeString all read it, and create tests
     * 1400 directly, so a new type has to be added both here and in create.
     */
    public static final HashMap<Integer, String> PROTOCOL_TYPE_MAP = new HashMap<Integer, String>() {
        {
            put(1400, "WEBDAV");
        }
    };
    /**
     * These three public fields are never assigned in this class.
     */
    public BaseBean baseBean;
    public OkHttpClient clientLenovo;
    public Gson gson;
    protected Context appContext;
    protected AbsRemoteServer mServer;

    public abstract String checkTitle(String path, int currentServer, String title);

    public abstract int copyTo(AbsFile absFile, SmartPath smartPath) throws IOException;

    public abstract int copyToWithOut(AbsTask absTask) throws IOException;

    public abstract Pair<String, String> createFolder(SmartPath path, String folderName) throws IOException;

    public abstract Pair<String, String> createFolder(SmartPath path, String folderName, int currentSpace, String currentPath, int isCover) throws IOException;

    public abstract int delete(AbsFile absFile) throws IOException;

    public abstract int downloadFileInFolder(AbsTask absTask, AbsFile absFile);

    public abstract int downloadFolder(AbsTask task, boolean continueAtBreakPoint);

    public abstract int downloadSingleFile(AbsTask task, boolean continueAtBreakPoint);

    public abstract int exists(AbsFile absFile) throws IOException;

    public abstract boolean fileExists(String fullPath);

    public abstract List<FileTitleBean.ListBean> getFileTitleList(String currentPath);

    public abstract SmartPath getRootDir();

    public abstract int getType();

    public abstract int initVideoMessage(Map<String, String> map, AbsFile absFile);

    public abstract List<AbsFile> list(SmartPath smartPath) throws IOException;

    public abstract List<AbsFile> loadCollectData(int nodeType, String keywords, int page, int pageSize) throws IOException;

    public abstract SearchBean loadMoreFileData(int space, String nodePath, int searchAll, int getDir, String keywords, int nodeType, int page, int pageSize, String deviceGroup, int pid) throws IOException;

    public abstract List<AbsFile> loadMoreFileData(int space, String nodePath, String sortBy, String sortDirection, String keywords, int getDir, int page, int pageSize, int searchAll, int nodeType) throws IOException;

    public abstract int login() throws IOException;

    public abstract int login(String password) throws IOException;

    public abstract int loginAnonymous() throws IOException;

    public abstract int logout() throws IOException;

    public abstract int moveTo(AbsFile absFile, SmartPath smartPath) throws IOException;

    public abstract int moveToWithOut(AbsTask absTask) throws IOException;

    public abstract List<AbsFile> recyclerFile(String nodePath, int page, int pageSize) throws IOException;

    public abstract int renameTo(AbsFile absFile, String newName) throws IOException;

    public abstract int replaceFileWithNewNameAtTaskEnd(SmartPath path, String newName) throws IOException;

    public abstract boolean uploadContact(SmartPath path, byte[] data, boolean overwriteOld);

    public abstract int uploadFileInFolder(AbsTask absTask, File file);

    public abstract int uploadFolder(AbsTask task, boolean continueAtBreakPoint);

    public abstract int uploadSingleFile(AbsTask task, boolean continueAtBreakPoint);

    /**
     * Both arguments are stored as given; traverseRemoteFolder and search call methods on mServer,
     * so those two need a non-null server.
     */
    protected IProtocol(Context context, AbsRemoteServer absRemoteServer) {
        this.appContext = context;
        this.mServer = absRemoteServer;
    }

    /**
     * These are defaults for protocols without connection handling: closing does nothing, and each
     * prepare call returns a new, distinct Object.
     */
    public void closeConnection(Object connection) {
    }

    public Object prepareForTransmitting() {
        return new Object();
    }

    public Object prepareForReceiving() {
        return new Object();
    }

    public static IProtocol create(Context context, int i, AbsRemoteServer absRemoteServer) {
        if (i != 1400) {
            return null;
        }
        return new WebdavProtocol(context, absRemoteServer);
    }

    /**
     * Both stream methods return null unless a subclass overrides them, so callers must handle
     * null.
     */
    public BytesReader openFileInputStream(SmartPath path, long offset, Object connection) {
        return null;
    }

    public BytesWriter openFileOutputStream(SmartPath path, long offset, boolean isWriteRange, Object connection) {
        return null;
    }

    public Queue<AbsFile> traverseSubFiles(AbsFile absFile) {
        return null;
    }

    protected Queue<AbsFile> traverseLocalFolder(AbsTask absTask) throws IOException {
        // Walks the task's source item on local disk breadth-first. The queue starts with
        // srcFolder plus fileName, each directory's readable children are appended to it, and
        // every entry taken off the queue is added to the result, including directories and the
        // starting item. For a folder A holding file x and folder B, where B holds file y, the
        // result is A, then x and B in listFiles order, then y.
        ArrayDeque arrayDeque = new ArrayDeque();
        arrayDeque.add(new File(absTask.getSrcFolder().appendPath(absTask.getFileName())));
        ArrayDeque arrayDeque2 = new ArrayDeque();
        while (!arrayDeque.isEmpty()) {
            File file = (File) arrayDeque.remove();
            if (file.isDirectory()) {
                // Unreadable children are skipped, which also drops their whole subtree; the
                // starting item is added even if it is unreadable.
                File[] children = file.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        return file.canRead();
                    }
                });
                // listFiles returns null on an I/O error, so this guard treats such a folder as a
                // leaf instead of failing.
                if (children != null) {
                    arrayDeque.addAll(Arrays.asList(children));
                }
            }
            arrayDeque2.add(new LocalFileAdapter(file));
        }
        return arrayDeque2;
    }

    protected Queue<AbsFile> traverseRemoteFolder(AbsTask absTask) throws IOException {
        // Delegates to the server, building the item's path by appending fileName, as both name
        // and path, to srcFolder.
        return this.mServer.traverseSubFilesAndFolders(absTask.getSrcFolder().appendBy(absTask.getFileName(), absTask.getFileName(), true));
    }

    public static boolean checkTypeInvalid(int i) {
        // Returns true when the type is a key of the map, so 1400 gives true and any other value
        // gives false.
        return PROTOCOL_TYPE_MAP.keySet().contains(Integer.valueOf(i));
    }

    public static String getTypeStringByType(int i) {
        // Unknown types give null.
        return PROTOCOL_TYPE_MAP.get(Integer.valueOf(i));
    }

    public static int getTypeByTypeString(String str) {
        // Scans the map with case-sensitive equals, so "WEBDAV" returns 1400, while "webdav", null
        // or any other string returns -1.
        for (Integer key : PROTOCOL_TYPE_MAP.keySet()) {
            int type = key.intValue();
            if (PROTOCOL_TYPE_MAP.get(Integer.valueOf(type)).equals(str)) {
                return type;
            }
        }
        return -1;
    }

    public AbsFile[] search(SmartPath smartPath, String str, AbsFileFilter absFileFilter, BreakPoint breakPoint, SearchCallback searchCallback) {
        // Follows the same collecting pattern as the local server's search, but the traversal runs
        // through mServer; only files reported before traverseSubFiles returns are copied into the
        // result array.
        final ArrayList arrayList = new ArrayList();
        this.mServer.traverseSubFiles(smartPath, absFileFilter, breakPoint, new TraverseCallback() {
            public void onTraverseBegin() {
                SearchCallback listener = searchCallback;
                if (listener != null) {
                    listener.onSearchBegin();
                }
            }

            public void onTraversedAbsFile(AbsFile absFile) {
                arrayList.add(absFile);
                SearchCallback listener = searchCallback;
                if (listener != null) {
                    listener.onFindAbsFile(absFile);
                }
            }

            public void onTraverseEnd() {
                SearchCallback listener = searchCallback;
                if (listener != null) {
                    listener.onSearchEnd();
                }
            }
        });
        int size = arrayList.size();
        AbsFile[] absFileArr = new AbsFile[size];
        for (int i = 0; i < size; i++) {
            absFileArr[i] = (AbsFile) arrayList.get(i);
        }
        return absFileArr;
    }
}
