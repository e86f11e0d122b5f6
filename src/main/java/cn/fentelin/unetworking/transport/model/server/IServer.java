/*
 * Declares the operations a file store offers the transport layer, addressed by SmartPath or by
 * plain path strings. These cover listing and filtering children, creating folders, checking
 * existence, renaming at task end, traversing and searching subtrees, paging through file, recycle
 * and collection listings, and opening byte readers and writers at an offset. Transfers go through
 * transmit and transmitBackup, which take an AbsTask and a cover flag and return an int. The
 * connection arguments of the stream and close methods are plain Objects, the same type the two
 * prepareFor methods return.
 */
package cn.fentelin.unetworking.transport.model.server;

import android.util.Pair;

import cn.fentelin.unetworking.transport.callback.CreateFolderCallback;
import cn.fentelin.unetworking.transport.callback.ListFileCallback;
import cn.fentelin.unetworking.transport.callback.ListStringCallback;
import cn.fentelin.unetworking.transport.callback.SearchCallback;
import cn.fentelin.unetworking.transport.callback.TraverseCallback;
import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.SearchBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.writer.BytesWriter;
import cn.fentelin.unetworking.transport.transmit.AbsTask;

import java.util.List;
import java.util.Queue;

public interface IServer {
    void closeConnection(Object connection);

    List<AbsFile> collectFile(int nodeType, String keywords, int page, int pageSize);

    Pair<String, String> createFolder(SmartPath path, String folderName);

    /**
     * These two overloads differ only in whether isCover is an int or a Boolean; each returns a
     * name pair and also takes a CreateFolderCallback.
     */
    Pair<String, String> createFolder(SmartPath path, String folderName, int currentSpace, String currentPath, int isCover, CreateFolderCallback createFolderCallback);

    Pair<String, String> createFolder(SmartPath path, String folderName, int currentSpace, String currentPath, Boolean isCover, CreateFolderCallback createFolderCallback);

    boolean fileExists(String path);

    String findFileExist(String str, int i, String str2);

    SmartPath getRootDir();

    String getServerIdentifier();

    String[] listFileNames(SmartPath smartPath, ListStringCallback listStringCallback);

    /**
     * The three listFiles overloads take a path with a filter, a path alone, or an AbsFile; each
     * returns the list and also takes a ListFileCallback.
     */
    List<AbsFile> listFiles(SmartPath smartPath, AbsFileFilter absFileFilter, ListFileCallback listFileCallback);

    List<AbsFile> listFiles(SmartPath smartPath, ListFileCallback listFileCallback);

    List<AbsFile> listFiles(AbsFile absFile, ListFileCallback listFileCallback);

    SearchBean loadMoreFileData(int space, String nodePath, int searchAll, int getDir, String keywords, int nodeType, int page, int pageSize, String deviceGroup, int pid);

    List<AbsFile> loadMoreFileData(int space, String nodePath, String sortBy, String sortDirection, String keywords, int getDir, int page, int pageSize, int searchAll, int nodeType);

    BytesReader openFileInputStream(SmartPath path, long offset, Object connection);

    BytesWriter openFileOutputStream(SmartPath path, long offset, boolean isWriteRange, Object connection);

    Object prepareForReceiving();

    Object prepareForTransmitting();

    List<AbsFile> recyclerFile(String nodePath, int page, int pageSize);

    boolean replaceFileWithNewNameAtTaskEnd(SmartPath path, String newName);

    String saveToString();

    AbsFile[] searchFilesAt(SmartPath smartPath, String str, AbsFileFilter absFileFilter, BreakPoint breakPoint, SearchCallback searchCallback);

    int transmit(AbsTask task, boolean isCoverFile);

    int transmitBackup(AbsTask task, boolean isCoverFile);

    /**
     * This form takes a filter, a BreakPoint and a TraverseCallback and returns an int, while the
     * AbsFile overload below returns a Queue instead.
     */
    int traverseSubFiles(SmartPath smartPath, AbsFileFilter absFileFilter, BreakPoint breakPoint, TraverseCallback traverseCallback);

    Queue<AbsFile> traverseSubFiles(AbsFile absFile);

    Queue<AbsFile> traverseSubFilesAndFolders(SmartPath smartPath);

    boolean uploadContact(SmartPath path, byte[] data, boolean overwriteOld);
}
