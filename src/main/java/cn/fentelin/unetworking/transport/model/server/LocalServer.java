/*
 * Serves files from the device's own storage through java.io.File. SmartPath values become
 * filesystem paths through nodePath or appendPath, and listings are wrapped as AbsFile by
 * LocalFileAdapter. Byte I/O uses a RandomAccessFile for reading and a buffered FileOutputStream
 * for writing, both starting at an offset the caller gives. Search reuses the inherited
 * traverseSubFiles and collects each file it reports. Contact upload, collections and connection
 * closing get fixed answers.
 */
package cn.fentelin.unetworking.transport.model.server;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.callback.ListFileCallback;
import cn.fentelin.unetworking.transport.callback.ListStringCallback;
import cn.fentelin.unetworking.transport.callback.SearchCallback;
import cn.fentelin.unetworking.transport.callback.TraverseCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.adapters.LocalFileAdapter;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.reader.LocalBytesReader;
import cn.fentelin.unetworking.transport.model.writer.BytesWriter;
import cn.fentelin.unetworking.transport.model.writer.LocalBytesWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class LocalServer extends AbsServer {
    /**
     * This field is static and not final, so every instance shares it, and getRootDir and
     * getDefaultRootDir read it on each call; it is set from external storage when the class
     * loads.
     */
    public static String defaultRootDir = Environment.getExternalStorageDirectory().getPath();
    public static final String SERVER_STR = "LOCAL_SERVER";

    public LocalServer(Context context) {
        this.appContext = context;
    }

    @Override
    public String getServerIdentifier() {
        // getServerIdentifier and saveToString both return this constant, so the two always agree.
        return SERVER_STR;
    }

    @Override
    public String saveToString() {
        return SERVER_STR;
    }

    @Override
    public SmartPath getRootDir() {
        // A fresh SmartPath is built on each call, so a caller can change it without affecting
        // later calls; the root path is passed to appendSelf as both of its first two arguments.
        SmartPath smartPath = new SmartPath();
        smartPath.appendSelf(defaultRootDir, defaultRootDir, false);
        return smartPath;
    }

    @Override
    public String[] listFileNames(SmartPath smartPath, ListStringCallback listStringCallback) {
        // File.list returns null when the path is not a directory or an I/O error occurs, and that
        // null is both passed to the callback and returned.
        String[] list = new File(smartPath.nodePath()).list();
        if (listStringCallback != null) {
            listStringCallback.onSuccess(list);
        }
        return list;
    }

    public List<AbsFile> listFiles(SmartPath smartPath, ListFileCallback listFileCallback) {
        // The trailing slash is added before listing, but File normalises it away, so this lists
        // the same directory as the bare path.
        File[] listFiles = new File(smartPath.nodePath() + "/").listFiles();
        List<AbsFile> convert = LocalFileAdapter.convert(listFiles, this);
        if (listFileCallback != null) {
            listFileCallback.onSuccess(convert);
        }
        return convert;
    }

    public List<AbsFile> listFiles(SmartPath smartPath, AbsFileFilter absFileFilter, ListFileCallback listFileCallback) {
        File[] listFiles = new File(smartPath.nodePath() + "/").listFiles();
        // All children are converted first and then filtered, so the filter sees AbsFile objects
        // rather than java.io.File.
        List<AbsFile> filter = AbsFile.filter(LocalFileAdapter.convert(listFiles, this), absFileFilter);
        if (listFileCallback != null) {
            listFileCallback.onSuccess(filter);
        }
        return filter;
    }

    public List<AbsFile> listFiles(AbsFile absFile, ListFileCallback listFileCallback) {
        List<AbsFile> convert = LocalFileAdapter.convert(new File(absFile.getFullPath().nodePath()).listFiles(), this);
        if (listFileCallback != null) {
            listFileCallback.onSuccess(convert);
        }
        return convert;
    }

    @Override
    public boolean replaceFileWithNewNameAtTaskEnd(SmartPath smartPath, String str) {
        Log.e("AbsServer", "replaceFileWithNewNameAtTaskEnd local");
        // Only the last segment of a copy of the path is replaced by the new name, so the file is
        // renamed within its own directory and the caller's SmartPath is left unchanged; the
        // result is File.renameTo's true or false.
        File file = new File(smartPath.nodePath());
        SmartPath copy = smartPath.copy();
        copy.removeLast();
        copy.appendSelf(str, str, false);
        return file.renameTo(new File(copy.nodePath()));
    }

    @Override
    public Pair<String, String> createFolder(SmartPath smartPath, String str) {
        File file = new File(smartPath.appendPath(str));
        // An existing entry counts as success, and both halves of the returned pair are the
        // requested name; null comes back only when mkdirs fails.
        if (file.exists()) {
            return new Pair<>(str, str);
        }
        return file.mkdirs() ? new Pair<>(str, str) : null;
    }

    public Pair<String, String> createFolder(SmartPath smartPath, String str, int i, String str2, int i2, CreateFolderCallback createFolderCallback) {
        File file = new File(smartPath.appendPath(str));
        if (file.exists()) {
            if (createFolderCallback != null) {
                // The exists branch builds the reported child path from File.getName, so if the
                // requested name holds separators only its last part is appended; the success
                // branch appends the name as given.
                createFolderCallback.onFolderExists(smartPath.copy().appendSelf(file.getName(), file.getName(), false));
            }
            return new Pair<>(str, str);
        } else if (file.mkdirs()) {
            if (createFolderCallback != null) {
                createFolderCallback.onSuccess(smartPath.copy().appendSelf(str, str, false));
            }
            return new Pair<>(str, str);
        } else {
            if (createFolderCallback != null) {
                // On failure the callback gets the parent path, not the intended child.
                createFolderCallback.onFailed(smartPath);
            }
            return null;
        }
    }

    public String getDefaultRootDir() {
        return defaultRootDir;
    }

    public BytesReader openFileInputStream(SmartPath smartPath, long offset, Object connection) {
        LocalBytesReader localBytesReader = new LocalBytesReader();
        String nodePath = smartPath.nodePath();
        try {
            // If opening or seeking fails, the stack trace is printed and the reader is still
            // returned with raf unset, so callers get a reader object even on failure.
            RandomAccessFile randomAccessFile = new RandomAccessFile(nodePath, "r");
            randomAccessFile.seek(offset);
            localBytesReader.raf = randomAccessFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localBytesReader;
    }

    public BytesWriter openFileOutputStream(SmartPath smartPath, long offset, boolean isWriteRange, Object connection) {
        BufferedOutputStream bufferedOutputStream;
        LocalBytesWriter localBytesWriter = new LocalBytesWriter();
        String nodePath = smartPath.nodePath();
        File file = new File(nodePath);
        try {
            // Appends only when the file exists and isWriteRange is true. skippedBytes is then the
            // current length, so a 4096-byte partial file gives 4096. Otherwise the file is
            // truncated and skippedBytes is 0.
            if (file.exists()) {
                FileOutputStream fileOutputStream = new FileOutputStream(nodePath, isWriteRange);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                localBytesWriter.skippedBytes = isWriteRange ? file.length() : 0L;
            } else {
                // A missing file is created here; if its parent directory does not exist the
                // constructor throws, and the writer comes back without an outputStream.
                FileOutputStream fileOutputStream2 = new FileOutputStream(nodePath, false);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream2);
                localBytesWriter.skippedBytes = 0L;
            }
            localBytesWriter.outputStream = bufferedOutputStream;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return localBytesWriter;
    }

    public boolean fileExists(String str) {
        return new File(str).exists();
    }

    @Override
    public AbsFile[] searchFilesAt(SmartPath smartPath, String str, AbsFileFilter absFileFilter, BreakPoint breakPoint, SearchCallback searchCallback) {
        // Entries reported by the traversal are gathered here, and only those reported before
        // traverseSubFiles returns end up in the array.
        final ArrayList arrayList = new ArrayList();
        traverseSubFiles(smartPath, absFileFilter, breakPoint, new TraverseCallback() {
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

    public boolean uploadContact(SmartPath smartPath, byte[] data, boolean overwriteOld) {
        // Not supported for local storage: this always returns false.
        return false;
    }

    public void closeConnection(Object connection) {
    }

    public List<AbsFile> collectFile(int nodeType, String keywords, int page, int pageSize) {
        // Collections have no local counterpart, so this returns null rather than an empty list.
        return null;
    }
}
