/*
 * Holds one shared instance of each observable state holder: file selections, a task selection, a
 * view mode, a sort key, the current server, names to create or rename, and target paths with
 * options. Each holder is an inner Subject subclass created once with its own ID_ constant. An
 * observer attached to several holders can therefore tell from the id passed to Update which one
 * fired. Setters only store state and never notify, so a caller sets the values first and then
 * calls Notify on the same holder for observers to read fresh state. The fields are plain and
 * unsynchronized.
 */
package com.renlalia.wanyoucloud.renlalia.subject;

import android.util.Log;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;

import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySubjects {

    /**
     * volatile makes the double-checked creation below hand other threads a fully built instance.
     */
    private static volatile MySubjects instance;

    private MySubjects() {

    }

    public static MySubjects getInstance() {
        if (instance == null) {
            synchronized (MySubjects.class) {
                if (instance == null) {
                    instance = new MySubjects();
                }
            }
        }
        return instance;
    }

    /**
     * The ids 0 to 15 are each used by exactly one holder; they serve only as tags passed to
     * observers.
     */
    public static final int ID_MODE = 0;
    private ModeSubject modeSubject = new ModeSubject(ID_MODE);

    public ModeSubject getModeSubject() {
        return modeSubject;
    }

    public UserFileSubject getUserFileSubject() {
        return userFileSubject;
    }

    /**
     * Keeps the files chosen by toggling, in the order they were added.
     */
    public class UserFileSubject extends Subject {
        private List<AbsFile> UserFiles = new ArrayList<>();
        private boolean fileAllSelected = false;

        public UserFileSubject(int id) {
            super(id);
        }

        /**
         * Membership follows AbsFile.equals, so distinct objects that compare equal count as one
         * file; a second toggle removes what the first one added.
         */
        public void toggle(AbsFile absFile) {
            if (UserFiles.contains(absFile)) {
                UserFiles.remove(absFile);
            } else {
                UserFiles.add(absFile);
            }
        }

        /**
         * Returns the live list rather than a copy.
         */
        public List<AbsFile> getUserFiles() {
            return UserFiles;
        }

        /**
         * Swaps the list reference outright, so later toggles act on the list passed in.
         */
        public void setUserFiles(List<AbsFile> file){
            this.UserFiles = file;
        }

    }

    /**
     * Stores one of the MODE_ values; setMode does not check its argument, so any int is kept.
     */
    public class ModeSubject extends Subject {
        public static final int MODE_VIEW = 0;
        public static final int MODE_OPERATE = 1;
        public static final int MODE_CANCAL = 2;

        private int mMode = MODE_VIEW;

        public ModeSubject(int id) {
            super(id);
        }

        public void setMode(int mode) {
            mMode = mode;
        }

        public int getMode() {
            return mMode;
        }
    }

    public static final int ID_SERVER = 1;

    public CurrentServerSubject getServerSubject() {
        return serverSubject;
    }

    private CurrentServerSubject serverSubject = new CurrentServerSubject(ID_SERVER);

    /**
     * The server and the local flag are set independently: setting a server does not clear
     * isCurrentLocal, which starts true while currentServer starts null.
     */
    public class CurrentServerSubject extends Subject {
        private AbsRemoteServer currentServer = null;
        private boolean isCurrentLocal = true;

        public CurrentServerSubject(int id) {
            super(id);
        }

        public void setCurrentServer(AbsRemoteServer server) {
            this.currentServer = server;
        }

        public AbsRemoteServer getCurrentRemoteServer() {
            return this.currentServer;
        }

        public void setCurrentLocal(boolean isLocal) {
            this.isCurrentLocal = isLocal;
        }

        public boolean isCurrentLocal() {
            return this.isCurrentLocal;
        }
    }


    public static final int ID_SORT = 2;
    private SortSubject sortSubject = new SortSubject(ID_SORT);

    public SortSubject getSortSubject() {
        return sortSubject;
    }

    /**
     * Starts at SORT_NAME; like ModeSubject, it stores any int without checking.
     */
    public class SortSubject extends Subject {

        public static final int SORT_NAME = 0;
        public static final int SORT_TIME = 1;
        public static final int SORT_SIZE = 2;

        private int mSort = SORT_NAME;

        public SortSubject(int id) {
            super(id);
        }

        public void setSort(int sort) {
            mSort = sort;
        }

        public int getSort() {
            return mSort;
        }

    }


    public static final int ID_CREATE_FOLDER = 3;

    private CreateFolderSubject createFolderSubject = new CreateFolderSubject(ID_CREATE_FOLDER);

    public CreateFolderSubject getCreateFolderSubject() {
        return createFolderSubject;
    }

    /**
     * folderName stays null until setFolderName is called.
     */
    public class CreateFolderSubject extends Subject {
        private String folderName;

        public CreateFolderSubject(int id) {
            super(id);
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String getFolderName() {
            return this.folderName;
        }
    }


    public static final int ID_SELECTED_FILES = 4;

    private SelectFileSubject selectFileSubject = new SelectFileSubject(ID_SELECTED_FILES);

    public SelectFileSubject getSelectFileSubject() {
        return selectFileSubject;
    }

    /**
     * Multi-file selection kept in insertion order, plus a select-all flag that no toggle changes.
     */
    public class SelectFileSubject extends Subject {
        private List<AbsFile> selectedFiles = new ArrayList<>();
        private boolean fileAllSelected = false;

        public SelectFileSubject(int id) {
            super(id);
        }

        /**
         * Logs the file's real path first, so absFile must not be null; membership then follows
         * AbsFile.equals.
         */
        public void toggle(AbsFile absFile) {
            Log.e("TAG", absFile.getRealPath());
            if (selectedFiles.contains(absFile)) {
                selectedFiles.remove(absFile);
            } else {
                selectedFiles.add(absFile);
            }
        }

        /**
         * Replaces the whole selection with absFile alone: toggle3(A) then toggle3(B) leaves only
         * B.
         */
        public void toggle3(AbsFile absFile) {
            if(selectedFiles != null){
                selectedFiles.clear();
                selectedFiles.add(absFile);
            }

        }

        public List<AbsFile> getSelectedFiles() {
            return selectedFiles;
        }

        public boolean isFileAllSelected() {
            return fileAllSelected;
        }

        /**
         * Only stores the flag; selectedFiles is neither filled nor cleared to match it.
         */
        public void setFileAllSelected(boolean isAll) {
            fileAllSelected = isAll;
        }
    }


    public static final int ID_SELECT_TASKS = 13;

    private SelectAbsTaskSubject mSelectAbsTaskSubject = new SelectAbsTaskSubject(ID_SELECT_TASKS);

    public SelectAbsTaskSubject getSelectAbsTaskSubject() {
        return mSelectAbsTaskSubject;
    }

    /**
     * Backed by a HashSet, so a task is held at most once, iteration order is unspecified, and
     * membership depends on MyAbsTask's equals and hashCode.
     */
    public class SelectAbsTaskSubject extends Subject {
        private Set<MyAbsTask> selectedAbsTask = new HashSet<>();
        private boolean fileAllSelected = false;

        public SelectAbsTaskSubject(int id) {
            super(id);
        }

        public void toggle(MyAbsTask pAbsTask) {
            if (selectedAbsTask.contains(pAbsTask)) {
                selectedAbsTask.remove(pAbsTask);
            } else {
                selectedAbsTask.add(pAbsTask);
            }
        }

        public Set<MyAbsTask> getSelectedAbsTasks() {
            return selectedAbsTask;
        }

        public boolean isFileAllSelected() {
            return fileAllSelected;
        }

        public void setFileAllSelected(boolean isAll) {
            fileAllSelected = isAll;
        }
    }


    public static final int ID_DELETE = 5;

    private DeleteConfirmSubject deleteConfirmSubject = new DeleteConfirmSubject(ID_DELETE);

    public DeleteConfirmSubject getDeleteConfirmSubject() {
        return deleteConfirmSubject;
    }

    /**
     * Has no state of its own; a Notify carrying ID_DELETE is the whole message.
     */
    public class DeleteConfirmSubject extends Subject {
        public DeleteConfirmSubject(int id) {
            super(id);
        }
    }


    public static final int ID_RENAME = 6;

    private RenameSubject renameSubject = new RenameSubject(ID_RENAME);

    public RenameSubject getRenameSubject() {
        return renameSubject;
    }

    /**
     * newName stays null until setNewName is called.
     */
    public class RenameSubject extends Subject {
        private String newName;

        public RenameSubject(int id) {
            super(id);
        }

        public void setNewName(String name) {
            newName = name;
        }

        public String getNewName() {
            return newName;
        }
    }


    public static final int ID_MOVE_TO = 7;

    private MoveToSubject moveToSubject = new MoveToSubject(ID_MOVE_TO);

    public MoveToSubject getMoveToSubject() {
        return moveToSubject;
    }

    /**
     * Carries the parameters of a move: a SmartPath, a destination string, and the ints space and
     * isCover, which start at 0. Nothing here checks them or keeps them consistent with each
     * other.
     */
    public class MoveToSubject extends Subject {
        private SmartPath path;
        private String destLocation;
        private int space;

        public int getIsCover() {
            return isCover;
        }

        public void setIsCover(int isCover) {
            this.isCover = isCover;
        }

        private int isCover;

        public MoveToSubject(int id) {
            super(id);
        }

        public void setPath(SmartPath path) {
            this.path = path;
        }

        public SmartPath getPath() {
            return path;
        }

        public String getDestLocation() {
            return destLocation;
        }

        public void setDestLocation(String destLocation) {
            this.destLocation = destLocation;
        }

        public int getSpace() {
            return space;
        }

        public void setSpace(int space) {
            this.space = space;
        }
    }


    public static final int ID_COPY_TO = 8;

    private CopyToSubject copyToSubject = new CopyToSubject(ID_COPY_TO);

    public CopyToSubject getCopyToSubject() {
        return copyToSubject;
    }

    /**
     * Same fields and accessors as MoveToSubject, kept as a separate holder under ID_COPY_TO so
     * copy observers are notified apart from move observers.
     */
    public class CopyToSubject extends Subject {
        private SmartPath path;
        private String destLocation;
        private int space;

        public int getIsCover() {
            return isCover;
        }

        public void setIsCover(int isCover) {
            this.isCover = isCover;
        }

        private int isCover;

        public CopyToSubject(int id) {
            super(id);
        }

        public void setPath(SmartPath path) {
            this.path = path;
        }

        public SmartPath getPath() {
            return path;
        }

        public String getDestLocation() {
            return destLocation;
        }

        public void setDestLocation(String destLocation) {
            this.destLocation = destLocation;
        }

        public int getSpace() {
            return space;
        }

        public void setSpace(int space) {
            this.space = space;
        }
    }

    public static final int ID_ZIP_TO = 15;

    private UnZipToSubject mUnZipToSubject = new UnZipToSubject(ID_ZIP_TO);

    /**
     * Returns the UnZipToSubject registered under ID_ZIP_TO.
     */
    public UnZipToSubject getZipToSubject() {
        return mUnZipToSubject;
    }

    /**
     * Same fields and accessors as MoveToSubject, with 0 as the starting value for space and
     * isCover.
     */
    public class UnZipToSubject extends Subject {
        private SmartPath path;
        private String destLocation;
        private int space;

        public int getIsCover() {
            return isCover;
        }

        public void setIsCover(int isCover) {
            this.isCover = isCover;
        }

        private int isCover;

        public UnZipToSubject(int id) {
            super(id);
        }

        public void setPath(SmartPath path) {
            this.path = path;
        }

        public SmartPath getPath() {
            return path;
        }

        public String getDestLocation() {
            return destLocation;
        }

        public void setDestLocation(String destLocation) {
            this.destLocation = destLocation;
        }

        public int getSpace() {
            return space;
        }

        public void setSpace(int space) {
            this.space = space;
        }
    }


    public static final int ID_DOWNLOAD_TASKS = 9;

    private DownloadTaskSubject downloadTaskSubject = new DownloadTaskSubject(ID_DOWNLOAD_TASKS);

    public DownloadTaskSubject getDownloadTaskSubject() {
        return downloadTaskSubject;
    }

    /**
     * Like DeleteConfirmSubject, it carries only its id and its observers.
     */
    public class DownloadTaskSubject extends Subject {

        public DownloadTaskSubject(int id) {
            super(id);
        }
    }


    public static final int ID_UPLOAD_TASKS = 10;

    private UploadTaskSubject uploadTaskSubject = new UploadTaskSubject(ID_UPLOAD_TASKS);

    public UploadTaskSubject getUploadTaskSubject() {
        return uploadTaskSubject;
    }

    /**
     * Only its id and its observers.
     */
    public class UploadTaskSubject extends Subject {

        public UploadTaskSubject(int id) {
            super(id);
        }
    }


    public static final int ID_BACKUP_TASKS = 11;

    private BackupTaskSubject backupTaskSubject = new BackupTaskSubject(ID_BACKUP_TASKS);

    public BackupTaskSubject getBackupTaskSubject() {
        return backupTaskSubject;
    }

    /**
     * Only its id and its observers.
     */
    public class BackupTaskSubject extends Subject {

        public BackupTaskSubject(int id) {
            super(id);
        }
    }


    public static final int ID_WITH_OUT_TASKS = 12;

    private WithOutTaskSubject mWithOutTaskSubject = new WithOutTaskSubject(ID_WITH_OUT_TASKS);

    public WithOutTaskSubject getWithOutTaskSubject() {
        return mWithOutTaskSubject;
    }

    /**
     * Only its id and its observers.
     */
    public class WithOutTaskSubject extends Subject {

        public WithOutTaskSubject(int id) {
            super(id);
        }
    }

    public static final int ID_USER_FILES = 14;

    /**
     * Declared last, but like every field initializer here it runs during construction, so
     * getUserFileSubject never returns null.
     */
    private UserFileSubject userFileSubject = new UserFileSubject(ID_USER_FILES);

}
