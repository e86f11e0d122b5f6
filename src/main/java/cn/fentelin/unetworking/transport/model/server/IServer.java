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

/**
 * Operations every storage backend offers, local or remote. The int and String parameters keep
 * their positional meaning per implementation.
 */
public interface IServer {
    void closeConnection(Object obj);

    List<AbsFile> collectFile(int i, String str, int i2, int i3);

    /**
     * Gives a name pair for the folder. LocalServer returns the same name twice, or null when the
     * folder can't be made.
     */
    Pair<String, String> createFolder(SmartPath smartPath, String str);

    Pair<String, String> createFolder(SmartPath smartPath, String str, int i, String str2, int i2, CreateFolderCallback createFolderCallback);

    Pair<String, String> createFolder(SmartPath smartPath, String str, int i, String str2, Boolean bool, CreateFolderCallback createFolderCallback);

    boolean fileExists(String str);

    String findFileExist(String str, int i, String str2);

    SmartPath getRootDir();

    String getServerIdentifier();

    String[] listFileNames(SmartPath smartPath, ListStringCallback listStringCallback);

    List<AbsFile> listFiles(SmartPath smartPath, AbsFileFilter absFileFilter, ListFileCallback listFileCallback);

    List<AbsFile> listFiles(SmartPath smartPath, ListFileCallback listFileCallback);

    List<AbsFile> listFiles(AbsFile absFile, ListFileCallback listFileCallback);

    SearchBean loadMoreFileData(int i, String str, int i2, int i3, String str2, int i4, int i5, int i6, String str3, int i7);

    List<AbsFile> loadMoreFileData(int i, String str, String str2, String str3, String str4, int i2, int i3, int i4, int i5, int i6);

    /**
     * j is the byte offset to start reading from. LocalServer seeks to it before handing the
     * reader back.
     */
    BytesReader openFileInputStream(SmartPath smartPath, long j, Object obj);

    /**
     * z asks to append to an existing file. LocalServer then reports the bytes already present, so
     * a transfer can resume.
     */
    BytesWriter openFileOutputStream(SmartPath smartPath, long j, boolean z, Object obj);

    Object prepareForReceiving();

    Object prepareForTransmitting();

    List<AbsFile> recyclerFile(String str, int i, int i2);

    boolean replaceFileWithNewNameAtTaskEnd(SmartPath smartPath, String str);

    String saveToString();

    AbsFile[] searchFilesAt(SmartPath smartPath, String str, AbsFileFilter absFileFilter, BreakPoint breakPoint, SearchCallback searchCallback);

    int transmit(AbsTask absTask, boolean z);

    int transmitBackup(AbsTask absTask, boolean z);

    /**
     * The callback is how search collects its results in both LocalServer and IProtocol.
     */
    int traverseSubFiles(SmartPath smartPath, AbsFileFilter absFileFilter, BreakPoint breakPoint, TraverseCallback traverseCallback);

    Queue<AbsFile> traverseSubFiles(AbsFile absFile);

    Queue<AbsFile> traverseSubFilesAndFolders(SmartPath smartPath);

    boolean uploadContact(SmartPath smartPath, byte[] bArr, boolean z);
}
