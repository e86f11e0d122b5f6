/*
 * Provides the shared base for servers: breadth-first walks built on the subclass's listFiles, and
 * transfer dispatch that sends each AbsTask to the protocol of its source or destination server
 * according to the task's direction. Single-file streaming goes through the static transmitFile.
 * It writes into a sibling path carrying the .ufile suffix, copies bytes with doTransmission while
 * reporting to a TransmissionListener, then renames the temporary file to its final name.
 * Server-side move and copy run on the destination protocol while a background thread polls the
 * destination size through getFileSize, an HTTP call, to update the task's progress.
 */
package cn.fentelin.unetworking.transport.model.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.callback.TraverseCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.SearchBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.writer.BytesWriter;
import cn.fentelin.unetworking.transport.protocol.IProtocol;
import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class AbsServer implements IServer {

    /**
     * Compared with task.getDirection(); transmit tests the literal 3, equal to WITH_OUT_MOVE, to
     * pick the move/copy path instead of upload or download.
     */
    public static final int DOWNLOAD = 1;
    public static final int UPLOAD = 0;
    public static final int BACKUP = 2;
    public static final int WITH_OUT_MOVE = 3;

    private static final String TAG = "AbsServer";

    /**
     * At most this many bytes move per read in doTransmission, and so per onTransmit callback.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    public static final int MAX_RETRY_TIMES = 5;

    /**
     * Appended to both halves of the pair returned by SmartPath.removeLast, so a partial file
     * never sits at the final path until the rename in transmitFile.
     */
    public static final String TEMP_FILE_EXTENSION = ".ufile";

    /**
     * Read by getFileSize to fetch the user token; CommonProtocolServer sets it in its
     * constructor.
     */
    public Context appContext;

    /**
     * The transfer methods read this field on other servers (dest.mProtocol, src.mProtocol), so
     * the protocol of whichever server holds the remote side does the work.
     */
    protected IProtocol mProtocol;

    /**
     * Strips at most one trailing separator from each path, then compares exactly and
     * case-sensitively: "/a/b/" equals "/a/b", but "/a/b//" does not. A null argument throws
     * NullPointerException.
     */
    public static boolean fileNameEqualsIgnoreEnding(String filePath1, String filePath2) {
        if (filePath1.endsWith(File.separator)) {
            filePath1 = filePath1.substring(0, filePath1.length() - 1);
        }
        if (filePath2.endsWith(File.separator)) {
            filePath2 = filePath2.substring(0, filePath2.length() - 1);
        }
        return filePath1.equals(filePath2);
    }

    /**
     * Walks breadth-first below folderPath, dropping any listed entry whose path equals the folder
     * being listed. It applies fileFilter (which must be non-null) to every dequeued entry,
     * folders included, and counts and reports each accepted one. onTraverseBegin and
     * onTraverseEnd are both called even when the walk breaks early.
     */
    @Override
    public final int traverseSubFiles(SmartPath folderPath,
                                            AbsFileFilter fileFilter,
                                            BreakPoint breakPoint,
                                            TraverseCallback callback) {
        int qualifiedFileCount = 0;
        if (null != callback) {
            callback.onTraverseBegin();
        }
        // A BreakPoint whose checkShouldBreak always returns false is substituted so the loop
        // needs no null check.
        if (null == breakPoint) {
            breakPoint = new BreakPoint() {
                @Override
                public boolean checkShouldBreak() {
                    return false;
                }
            };
        }

        List<AbsFile> rootFileList = listFiles(folderPath, null);

        Queue<AbsFile> queue = new ArrayDeque<AbsFile>();

        for (AbsFile fileItem : rootFileList) {
            // a remote listing holds the folder itself first (traverseSubFilesAndFolders drops it)
            if (!fileNameEqualsIgnoreEnding(fileItem.getFullPath().nodePath(), folderPath.nodePath()))
            queue.add(fileItem);
        }

        // The break is checked before each dequeue; entries still queued are dropped, and the
        // count so far is returned.
        while (!queue.isEmpty()) {
            if (breakPoint.isShouldBreak()) {
                break;
            }
            AbsFile currentFolder = queue.remove();
            // Directories are expanded before the filter runs, so a folder the filter rejects
            // still has its children visited.
            if (currentFolder.isDirectory()) {
                List<AbsFile> subFileList = listFiles(currentFolder, null);
                for (AbsFile subFolder : subFileList) {
                    if (!fileNameEqualsIgnoreEnding(subFolder.getFullPath().nodePath(), currentFolder.getFullPath().nodePath()))
                    queue.add(subFolder);
                }
            }
            if (fileFilter.accept(currentFolder)) {
                if (null != callback) {
                    callback.onTraversedAbsFile(currentFolder);
                }
                qualifiedFileCount ++;
            }
        }
        if (null != callback) {
            callback.onTraverseEnd();
        }
        return qualifiedFileCount;
    }

    @Override
    public Queue<AbsFile> traverseSubFiles(AbsFile folder) {
        Queue<AbsFile> queue = new ArrayDeque<AbsFile>();
        Queue<AbsFile> fileList = new ArrayDeque<AbsFile>();
        queue.add(folder);
        while (!queue.isEmpty()) {
            AbsFile currentFolder = queue.remove();
            if (currentFolder.isDirectory()) {
                List<AbsFile> subFileList = listFiles(currentFolder, null);
                for (AbsFile subFile : subFileList) {
                    if (!fileNameEqualsIgnoreEnding(subFile.getFullPath().nodePath(), currentFolder.getFullPath().nodePath())) {
                        queue.add(subFile);
                    }
                }
            } else {
                fileList.add(currentFolder);
            }
        }
        return fileList;
    }


    /**
     * Unlike traverseSubFiles, this drops the listed folder by removing index 0 of every listing
     * rather than by comparing paths, so it relies on the listing putting that folder first. The
     * result holds both files and folders in breadth-first order; a null or empty listing adds
     * nothing for that level.
     */
    @Override
    public Queue<AbsFile> traverseSubFilesAndFolders(SmartPath folderPath) {
        Queue<AbsFile> queue = new ArrayDeque<AbsFile>();
        List<AbsFile> rootFileList = listFiles(folderPath, null);
        if (null != rootFileList && rootFileList.size() > 0) {
            rootFileList.remove(0);
            if (rootFileList.size() > 0)
            queue.addAll(rootFileList);
        }
        Queue<AbsFile> resultQueue = new ArrayDeque<AbsFile>();
        while (!queue.isEmpty()) {
            AbsFile currentFolder = queue.remove();
            resultQueue.add(currentFolder);
            if (currentFolder.isDirectory()) {
                List<AbsFile> subFileList = listFiles(currentFolder, null);
                if (null != subFileList && subFileList.size() > 0) {
                    subFileList.remove(0);
                    if (subFileList.size() > 0) {
                        queue.addAll(subFileList);
                    }
                }
            }
        }
        return resultQueue;
    }

    /**
     * Keeps root entries as listed, with no self-filtering, and descends only into directories
     * whose reported size is 0. Once the task's pause flag is set, it stops and returns what it
     * has gathered so far.
     */
    private Queue<AbsFile> traverseFolder(SmartPath folderPath, AbsTask task) throws IOException {
        List<AbsFile> rootFileList = listFiles(folderPath, null);

        Queue<AbsFile> queue = new ArrayDeque<AbsFile>();
        queue.addAll(rootFileList);

        Queue<AbsFile> fileList = new ArrayDeque<AbsFile>();
        while (!queue.isEmpty() && !task.checkPauseFlag()) {
            AbsFile currentFolder = queue.remove();
            fileList.add(currentFolder);
            if (currentFolder.isDirectory() && currentFolder.getFileSize() == 0) {
                List<AbsFile> subFileList = listFiles(currentFolder, null);
                queue.addAll(subFileList);
            }
        }

        return fileList;
    }

    /**
     * Direction 3 routes on getAction(): "1" moves and "2" copies, and any other action leaves
     * code at -1. Other directions dispatch on isDir(). In every branch the progress listener, if
     * present, gets onFinished with the task status after the work returns.
     */
    @Override
    public int transmit(final AbsTask task, boolean isCoverFile) {
        int code = -1;
        if (task.getDirection() == 3) {
            Log.e("run", "run run run WITH_OUT_MOVE");
            if("1".equals(task.getAction())){
                code = moveWithOut(task, isCoverFile);
                Log.e("AbsServer","result result result :"+code);
            }else if("2".equals(task.getAction())){
                code = coptFile(task, isCoverFile);

            }

            if (null != task.getProgressListener()) {
                task.getProgressListener().onFinished(task.getStatus());
            }
            return code;
        } else {
            if (task.isDir()) {
                code = transmitFolder(task, isCoverFile);
            } else {
                code = transmitFile(task, isCoverFile);
            }
            if (null != task.getProgressListener()) {
                task.getProgressListener().onFinished(task.getStatus());
            }
            return code;


        }
    }

    /**
     * Always uploads through the destination protocol, whatever the task's direction, then
     * notifies the listener like transmit.
     */
    @Override
    public int transmitBackup(final AbsTask task, boolean isCoverFile) {

       int code = transmitFileBackup(task, isCoverFile);
        if (null != task.getProgressListener()) {
            task.getProgressListener().onFinished(task.getStatus());
        }
        return code;
    }

    /**
     * The destination name is set before the poller starts, because the poller builds its path
     * from getDestFileName. When getIsCover() is 1, the name comes from the destination protocol's
     * checkTitle for the destination folder and space; otherwise the source name is kept. An
     * IOException from moveToWithOut yields 103.
     */
    private final int moveWithOut(final AbsTask task, Boolean isCoverFile) {
        AbsServer dest = task.getDestServer();
        Log.e("AbsServer", "IsCover IsCover IsCover:" + task.getIsCover());
        if (1 == task.getIsCover()) {
            String newName = dest.mProtocol.checkTitle(task.getDesFolder().realPath(), task.getCurrentDesSpace(), task.getFileName());
            task.setDestFileName(newName);
        } else {
            task.setDestFileName(task.getFileName());
        }

        // Once a second, reads the destination size into the task's transmitted size, looping
        // until the status is 8, 199 or 109.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (task.getStatus() != 8 && task.getStatus() != 199 && task.getStatus() != 109) {
                    long size = getFileSize(task.getDesFolder().appendRealPath(task.getDestFileName()));
                    task.setTotalTransmittedSize(size);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        int code;
        try {
            code = dest.mProtocol.moveToWithOut(task);
        } catch (IOException e) {
            e.printStackTrace();
            code = 103;
        }
        return code;
    }

    /**
     * Names the destination like moveWithOut. The result is copyToWithOut's code, or 0 if it
     * throws IOException.
     */
    private final int coptFile(final AbsTask task, Boolean isCoverFile) {
        int code = 0;
        AbsServer dest = task.getDestServer();
        Log.e("AbsServer", "isCover:" + task.getIsCover());
        if (1 == task.getIsCover()) {
            String newName = dest.mProtocol.checkTitle(task.getDesFolder().realPath(), task.getCurrentDesSpace(), task.getFileName());
            Log.e("AbsServer", "newName:" + newName);
            task.setDestFileName(newName);
        } else {
            task.setDestFileName(task.getFileName());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the move poller, this loop also stops at status 7, and it ends itself by
                // setting status 8 once the polled size reaches the task's size.
                while (task.getStatus() != 8 && task.getStatus() != 7 && task.getStatus() != 199 && task.getStatus() != 109) {


                    long size = getFileSize(task.getDesFolder().appendRealPath(task.getDestFileName()));
                    // Example: task size 1000 and polled size 1000 give status 8, so the loop
                    // exits at its next check.
                    if (size >= task.getFileSize()) {
                        task.setStatus(8);
                    }
                    Log.e("AbsServer", "获取文件大小：" + task.getFileName() + ":" + size);
                    // Only positive sizes update progress, so a 0 from a failed getFileSize leaves
                    // the last value in place.
                    if (size > 0) {
                        task.setTotalTransmittedSize(size);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
        try {
            code = dest.mProtocol.copyToWithOut(task);
            Log.e("AbsServer", "code :" + code);
        } catch (IOException e) {
            Log.e("AbsServer", "e:" + e.getMessage());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取文件或文件夹大小
     */
    public long getFileSize(String path) {
        // Posts {"fullPath": path} as text/plain to the server address with controller, operate,
        // version and token in the query, and blocks the calling thread until the reply. The size
        // is returned only when the HTTP call succeeds, the body is non-empty, code is 200,
        // data.result is 1 and data.size is present. Every other outcome, thrown exceptions
        // included, gives 0.
        Log.e("AbsServer", "getFileSize fullPath:" + path);
        JsonObject data = new JsonObject();
        data.addProperty("fullPath", path);

        long size = 0;
        String url = CommonData.getServerAddress() + "?"
                + "controller=directory"
                + "&operate=getSize"
                + "&ver=" + CommonData.ver_n
                + "&token=" + CommonData.getUserToken(appContext);
        String contentType = "text/plain";
        Response response = null;
        try {
            response = OkHttpUtils.postString()
                    .tag("FILE_SIZE").url(url) // 请求的Url
                    .mediaType(MediaType.parse(contentType))
                    .content(data.toString())
                    .build()
                    .execute();
            if (null != response && response.isSuccessful()) {
                String json = response.body().string();
                Log.e("AbsServer", "messag:" + json + ":" + path);
                if (TextUtils.isEmpty(json)) {
                    return 0;
                }
                JSONObject mJSON = new JSONObject(json);
                if (!mJSON.isNull("code")) {
                    int code = mJSON.getInt("code");
                    if (code != 200) {//访问api接口是否成功（成功为200）
                        return 0l;
                    } else {
                        if (!mJSON.isNull("data")) {
                            JSONObject mJSONObject = mJSON.getJSONObject("data");
                            if (!mJSONObject.isNull("result")) {
                                int result = mJSONObject.getInt("result");//是否获取成功（1为成功）
                                if (result == 1) {
                                    if (!mJSONObject.isNull("size")) {
                                        size = mJSONObject.getLong("size");
                                        return size;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing here releases the response on every path, including the early returns inside
            // the try.
            if (null != response) {
                response.close();
            }
        }
        return size;
    }


    /**
     * UPLOAD and BACKUP both upload through the destination protocol; any other direction
     * downloads through the source protocol.
     */
    protected final int transmitFile(AbsTask task, Boolean isCoverFile) {
        AbsServer src = task.getSrcServer();
        AbsServer dest = task.getDestServer();
        if (task.getDirection() == UPLOAD) {
            return dest.mProtocol.uploadSingleFile(task, isCoverFile);
        } else if (task.getDirection() == BACKUP) {
            return dest.mProtocol.uploadSingleFile(task, isCoverFile);
        } else {
            return src.mProtocol.downloadSingleFile(task, isCoverFile);
        }
    }

    protected final int transmitFileBackup(AbsTask task, Boolean isCoverFile) {
        AbsServer dest = task.getDestServer();
        return dest.mProtocol.uploadSingleFile(task, isCoverFile);
    }

    /**
     * Mirrors transmitFile(AbsTask, Boolean) for whole folders.
     */
    protected final int transmitFolder(AbsTask task, Boolean isCoverFile) {
        AbsServer src = task.getSrcServer();
        AbsServer dest = task.getDestServer();
        if (task.getDirection() == UPLOAD) {
            return dest.mProtocol.uploadFolder(task, isCoverFile);
        } else if (task.getDirection() == BACKUP) {
            return dest.mProtocol.uploadFolder(task, isCoverFile);
        } else {
            return src.mProtocol.downloadFolder(task, isCoverFile);
        }
    }

    /**
     * Transmits a file into a temporary file and renames it on success.
     * @param src source server
     * @param destPath file path in dest server
     * @param skipped skipped bytes
     * @return transmit result code
     */
    public static final int transmitFile(AbsServer src,
                                         SmartPath srcPath,
                                         AbsServer dest,
                                         SmartPath destPath,
                                         long skipped,
                                         boolean isWriteRange,
                                         TransmissionListener listener) {

        BytesReader is = null;
        BytesWriter os = null;
        Object srcConnection = null;
        Object destConnection = null;
        String tempPrefix = null;
        String tempSuffix = null;

        // Order matters: prepare both connections, build the temporary path, open the writer, then
        // the reader, stream the bytes, and rename. Any IOException gives 103. A rename that keeps
        // failing gives 108. Other codes from doTransmission pass through unchanged. The finally
        // block closes both connections on every path.
        try {
            srcConnection = src.prepareForTransmitting();
            destConnection = dest.prepareForReceiving();

            // finalPath starts as destPath.copy() and becomes the temporary path; destPath itself
            // is never passed to removeLast or appendSelf.
            SmartPath finalPath = destPath.copy();
            final int code;
            final Pair<String, String> fileNameAndExtension = finalPath.removeLast();
            // Example: halves x and y become x.ufile and y.ufile before being appended back onto
            // finalPath.
            tempPrefix = fileNameAndExtension.first + TEMP_FILE_EXTENSION;
            tempSuffix = fileNameAndExtension.second + TEMP_FILE_EXTENSION;
            finalPath.appendSelf(tempPrefix, tempSuffix, false);

            // The writer opens first because its skippedBytes sets where the reader starts,
            // keeping both aligned on resume. A null writer becomes an IOException, returned as
            // 103.
            os = dest.openFileOutputStream(finalPath, skipped, isWriteRange, destConnection);
            if (null == os) {
                throw new IOException("cannot open output stream");
            }

            is = src.openFileInputStream(srcPath, os.skippedBytes, srcConnection);

            code = doTransmission(is, os, listener);

            if (code == 8) {
                // retry the rename of the temporary file;
                // if it cannot succeed, we consider it broken
                int renameTrail = 0;
                while (renameTrail < RENAME_TRAIL_TIME) {
                    // Only the first half of the pair is passed as the new name.
                    boolean isRenameSuc = dest.replaceFileWithNewNameAtTaskEnd(finalPath, fileNameAndExtension.first);
                    if (isRenameSuc) {
                        return 8;
                    }
                    renameTrail++;
                }
                return 108;
            }
            return code;
        } catch(IOException e) {
            Log.e(TAG, "transmit File IOException: " + e.getMessage());
            return 103;
        } finally {
            src.closeConnection(srcConnection);
            dest.closeConnection(destConnection);
        }
    }

    /**
     * Rename attempts follow one another with no delay.
     */
    private static final int RENAME_TRAIL_TIME = 5;
    
    /**
     * If either stream is null, the other is closed and 199 is returned without any listener call.
     * Totals start at os.skippedBytes: resuming after 4096 bytes, the first 8192-byte chunk
     * reports 12288. An invalid stream throws IOException after onBegin has already run. The
     * finally block closes both streams on every path.
     */
    private static int doTransmission(BytesReader is, BytesWriter os, TransmissionListener listener) throws IOException {
        if (null == is || null == os) {
            if (null != is) {
                is.closeFileConnection();
            }
            if (null != os) {
                os.closeFileConnection();
            }
            return 199;
        }
        try {
            long totalTransmitted = os.skippedBytes;
            if (null != listener) {
                listener.onBegin(totalTransmitted);
            }
            if (!is.isValid()) {
                throw new IOException("input error");
            }
            if (!os.isValid()) {
                throw new IOException("output error");
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = is.read(buffer)) != -1) {
                // Pause is checked after a read but before the write, so the chunk just read is
                // dropped. The method then returns 7 without calling onFinish.
                if (null != listener && listener.onShouldPause()) {
                    return 7;
                }
                os.write(buffer, 0, n);
                totalTransmitted += n;
                if (null != listener) {
                    listener.onTransmit(totalTransmitted, n);
                }
            }
            if (null != listener) {
                listener.onFinish(totalTransmitted);
            }
            return 8;
        } finally {
            if (null != is) {
                is.closeFileConnection();
            }
            if (null != os) {
                os.closeFileConnection();
            }
        }
    }

    /**
     * Returns a new Object on each call; transmitFile passes it to openFileInputStream and later
     * to closeConnection.
     */
    @Override
    public Object prepareForTransmitting() {
        return new Object();
    }

    @Override
    public Object prepareForReceiving() {
        return new Object();
    }

    /**
     * These defaults do nothing and return null or false.
     */
    @Override
    public Pair<String, String> createFolder(SmartPath folderPath, String folderName, int space, String spaceId,
                                             Boolean isCover, CreateFolderCallback callback) {
        return null;
    }

    @Override
    public boolean fileExists(String path) {
        return false;
    }

    @Override
    public String findFileExist(String path, int space, String fileName) {
        return null;
    }

    @Override
    public SearchBean loadMoreFileData(int arg0, String arg1, int arg2, int arg3, String arg4, int arg5, int arg6,
                                       int arg7, String arg8, int arg9) {
        return null;
    }

    @Override
    public List<AbsFile> loadMoreFileData(int arg0, String arg1, String arg2, String arg3, String arg4, int arg5,
                                          int arg6, int arg7, int arg8, int arg9) {
        return null;
    }

    @Override
    public List<AbsFile> recyclerFile(String path, int arg1, int arg2) {
        return null;
    }

    /**
     * Forwards stream events to the task. onBegin seeds the transmitted size with the resume
     * offset before startDataTransfer, and pausing follows the task's pause flag.
     */
    private class SingleFileTransmissionListener implements TransmissionListener {

        private AbsTask task;
        private String subDestPath;

        SingleFileTransmissionListener(AbsTask task, String subDestPath) {
            this.task = task;
            this.subDestPath = subDestPath;
        }

        @Override
        public void onBegin(long totalTransmitted) {
            task.setTotalTransmittedSize(totalTransmitted);
            task.startDataTransfer();
        }

        @Override
        public void onTransmit(long totalTransmitted, long oneStep) {
            task.addTransmittedSizeBy(totalTransmitted, oneStep);
        }

        @Override
        public boolean onShouldPause() {
            return task.checkPauseFlag();
        }

        @Override
        public void onFinish(long totalTransmitted) {
        }
    }

    /**
     * Unlike the single-file listener, onBegin only starts the data transfer and does not reset
     * the transmitted size to the resume offset.
     */
    private class FolderTransmissionListener implements TransmissionListener {

        private AbsTask task;
        private String subDestPath;

        public FolderTransmissionListener(AbsTask task, String subDestPath) {
            this.subDestPath = subDestPath;
            this.task = task;
        }

        @Override
        public void onBegin(long totalTransmitted) {
            task.startDataTransfer();
        }

        @Override
        public void onTransmit(long totalTransmitted, long oneStep) {
            task.addTransmittedSizeBy(totalTransmitted, oneStep);
        }

        @Override
        public boolean onShouldPause() {
            return task.checkPauseFlag();
        }

        @Override
        public void onFinish(long totalTransmitted) {
            // Downloads and paused tasks return here before the size check.
            if (task.getDirection() == DOWNLOAD) {
                return;
            }
            if (task.checkPauseFlag()) {
                return;
            }
            if (task.getFileSize() >= 1024L) {
            }
        }
    }
}
