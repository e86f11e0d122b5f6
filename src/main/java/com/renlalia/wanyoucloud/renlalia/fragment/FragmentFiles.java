/*
 * Abstract base for fragments that show a listing of AbsFile entries held in mFileList and react
 * to taps from list, grid and recycler adapters. In browse modes a tap opens a folder, starts a
 * video, audio or image viewer, or falls back to previewFile; in any other mode it toggles the
 * file in the shared selection subject from MySubjects. Video and audio preview refill that
 * selection with every matching file of the current listing before the player starts. Image
 * preview instead refills static lists and passes the tapped file's index in the intent.
 * Subclasses supply openFolder and befClick, with befClick run first in every click handler. A
 * weakly referenced Handler forwards messages to handleMessageInfo only while the host activity is
 * alive.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import com.trello.rxlifecycle2.components.support.RxFragment;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide2;
import com.renlalia.wanyoucloud.renlalia.activity.ExoPlayerActivity;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileGrid;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileList;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterFileLocal;
import com.renlalia.wanyoucloud.renlalia.adapter.FileCommonClick;
import com.renlalia.wanyoucloud.renlalia.adapter.SearchResultAdapter;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.VideoHistoryItem;
import com.renlalia.wanyoucloud.renlalia.preview.AudioPlayActivity;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.util.VideoHistoryContainer;
import com.renlalia.wanyoucloud.widgets.swipelistview.SwipeMenuAutoRefreshListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jcifs.util.Base64;

import org.json.JSONObject;

public abstract class FragmentFiles extends RxFragment {
    private static final String TAG = "FRAGMENT_FILES";
    /**
     * Request code for the photo slide launch in previewImage; because that launch goes through
     * getActivity(), the result is delivered to the host activity rather than to this fragment.
     */
    public static final int OPEN_IMAGE = 1001;
    /**
     * Static, so every instance shares one list; previewImage and previewImage3 clear and rebuild
     * it on each call, and the launched intent carries only an index into it.
     */
    public static ArrayList<AbsFile> photoThumbnails2 = new ArrayList();
    /**
     * Kept parallel to photoThumbnails2 by previewImage, so entry i is the collect flag of image
     * i; previewImage3 rebuilds only photoThumbnails2 and leaves this list as it was.
     */
    public static ArrayList<Boolean> photoCollects = new ArrayList();
    /**
     * Stays null until a subclass calls initHandler; onDestroy checks for null before clearing it.
     */
    public MyHandler commHandler;

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    /**
     * The path fields are volatile so a write on one thread is visible to reads on another, and
     * they start as empty strings rather than null.
     */
    protected volatile String realPath = "";
    protected volatile String nodePath = "";
    protected volatile int space;

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    protected Context mContext;

    protected AbsServer mServer;
    /**
     * The current listing: the previews scan it for sibling files, and the selection handlers
     * compare its size with the selected count to set the all-selected flag. getCurrentFiles
     * returns this same list object.
     */
    protected List<AbsFile> mFileList = new ArrayList<AbsFile>();
    /**
     * A separate, freshly built SmartPath is used in previewVideo.
     */
    protected SmartPath mDirs = new SmartPath();
    protected AdapterFileList mAdapterFileList;
    protected AdapterFileGrid mAdapterFileGrid;
    protected AdapterFileLocal mAdapterFileLocal;
    protected SearchResultAdapter mSearchResultAdapter;
    protected int spancount = 3;
    protected int showmode = 1;
    protected SwipeMenuAutoRefreshListView lv_files;
    protected RecyclerView lv_files_r_n;
    protected static JSONObject json = new JSONObject();


    /**
     * The selection is first cleared and then every video file in mFileList is toggled in. When
     * the player starts, the selection therefore holds the videos of the current listing.
     */
    public void previewVideo(AbsFile absFile, int from) {
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        for (int index = 0; index < mFileList.size(); index++) {
            if (mFileList.get(index).isFile()) {
                if (FileUtil_lenovo.checkVideoName(mFileList.get(index).getFileName())) {
                    MySubjects.getInstance().getSelectFileSubject().toggle(mFileList.get(index));
                }
            }
        }
        VideoHistoryItem videoHistoryItem = null;
        // With from == 0 the history lookup key is the file name plus a source string. The source
        // string joins the current remote server's saveToString, a node path and a real path,
        // separated by single spaces. Any other from value looks up by name alone.
        if (from == 0) {
            // A newly constructed SmartPath, not mDirs, so the key uses whatever paths a fresh
            // SmartPath reports.
            final SmartPath smartPath = new SmartPath();
            final String sourceString = new StringBuilder(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString()).append(" ")
                    .append(smartPath.nodePath()).append(" ").append(smartPath.realPath()).toString();
            videoHistoryItem = VideoHistoryContainer.getInstance().findhistory(absFile.getFullPath().nameString(), sourceString);
        } else {
            videoHistoryItem = VideoHistoryContainer.getInstance().findhistory(absFile.getFullPath().nameString());
        }
        final Intent intent = new Intent(getActivity(), ExoPlayerActivity.class);
        final String realPath = absFile.getRealPath();
        intent.putExtra("real_path", realPath);
        // tag_position is added only when a history entry was found; otherwise the intent has no
        // such extra.
        if (null != videoHistoryItem) {
            intent.putExtra("tag_position", videoHistoryItem.getCurrPosition());
        }
        intent.putExtra("type", from);
        startActivity(intent);
    }

    /**
     * Does nothing at all when mFileList is null or empty. Otherwise it selects every audio file
     * of the listing, as previewVideo does with videos, and starts AudioPlayActivity with the real
     * path, name and from value.
     */
    public void previewAudio(AbsFile fileItem, int from) {
        if (mFileList != null && mFileList.size() != 0) {
            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
            for (int index = 0; index < mFileList.size(); index++) {
                if (mFileList.get(index).isFile()) {
                    if (FileUtil_lenovo.checkAudioName(mFileList.get(index).getFileName())) {
                        MySubjects.getInstance().getSelectFileSubject().toggle(mFileList.get(index));
                    }
                }
            }

            final Intent intent = new Intent(getActivity(), AudioPlayActivity.class);
            final String realPath = fileItem.getRealPath();
            final String fileName = fileItem.getFileName();
            intent.putExtra("real_path", realPath);
            intent.putExtra("name", fileName);
            intent.putExtra("type", from);
            startActivity(intent);
        }
    }

    /**
     * Collects image files with a non-empty node path and records the tapped file's position by
     * comparing real paths; the last match wins. Example: listing [a.jpg, b.txt, c.png, d.jpg],
     * tap d.jpg, and the list becomes [a, c, d] with index 2. If the tapped file is not among
     * them, index stays 0.
     */
    public void previewImage(AbsFile absFile, int from, int mode) {
        Log.e(TAG, "open image");
        photoThumbnails2.clear();
        photoCollects.clear();
        int index = 0;
        if (mFileList.size() != 0) {
            Log.e(TAG, "mFileList size:" + mFileList.size());
            for (AbsFile item : mFileList) {
                if (FileUtil_lenovo.checkImageName(item.getFileName()) && !TextUtils.isEmpty(item.getNodePath())) {
                    photoThumbnails2.add(item);
                    photoCollects.add(item.isCollect());
                    if (absFile.getRealPath().equals(item.getRealPath())) {
                        index = photoThumbnails2.size() - 1;
                    }
                }
            }
        } else {
            photoThumbnails2.add(absFile);
            photoCollects.add(absFile.isCollect());
        }
        // index is always below the list size once anything was added, so this return happens only
        // when no file qualified and the list is empty.
        if (photoThumbnails2.size() <= index) {
            return;
        }

        final Intent intent = new Intent(getContext(), ActivityPhotoSlide.class);
        // mServer must be set by then; the server reaches the slide activity only as its saved
        // string form.
        String serverStr = mServer.saveToString();
        intent.putExtra("SERVER_STR", serverStr);
        intent.putExtra("THUMBNAIL_INDEX", index);
        intent.putExtra("SHOULE_SHOW_ICON", true);
        intent.putExtra("type", from);
        // itemClickListener_r and itemClickListener_collection pass 0 here,
        // itemClickListener_Recycle passes 1.
        intent.putExtra("MODE", mode);

        getActivity().startActivityForResult(intent, OPEN_IMAGE);
    }

    /**
     * Builds photoThumbnails2 the same way as previewImage but leaves photoCollects alone. It
     * starts ActivityPhotoSlide2 with plain startActivity, with no MODE extra and no result.
     * SimpleItemClickListener routes images here.
     */
    public void previewImage3(AbsFile absFile, int from) {
        FragmentFiles.photoThumbnails2.clear();
        int index = 0;
        if (mFileList.size() != 0) {
            for (AbsFile item : mFileList) {
                if (FileUtil_lenovo.checkImageName(item.getFileName()) && !TextUtils.isEmpty(item.getNodePath())) {
                    FragmentFiles.photoThumbnails2.add(item);
                    if (absFile.getRealPath().equals(item.getRealPath())) {
                        index = FragmentFiles.photoThumbnails2.size() - 1;
                    }
                }
            }
        } else {
            FragmentFiles.photoThumbnails2.add(absFile);
        }
        if (FragmentFiles.photoThumbnails2 == null || FragmentFiles.photoThumbnails2.size() < index) {
            return;
        }

        final Intent intent = new Intent(getContext(), ActivityPhotoSlide2.class);
        String serverStr = mServer.saveToString();
        intent.putExtra("SERVER_STR", serverStr);
        intent.putExtra("THUMBNAIL_INDEX", index);
        intent.putExtra("SHOULE_SHOW_ICON", true);
        intent.putExtra("type", from);
        startActivity(intent);
    }

    /**
     * Does nothing by default; files that are not video, audio or image end up here, so subclasses
     * override it to handle them.
     */
    public void previewFile(AbsFile absFile) {
    }

    /**
     * Only adapters that a subclass has created are notified; each one may be null.
     */
    public void refreshData() {
        if (mAdapterFileLocal != null)
            mAdapterFileLocal.notifyDataSetChanged();
        if (mAdapterFileGrid != null)
            mAdapterFileGrid.notifyDataSetChanged();
        if (mAdapterFileList != null)
            mAdapterFileList.notifyDataSetChanged();
        if (mSearchResultAdapter != null)
            mSearchResultAdapter.notifyDataSetChanged();
    }

    /**
     * Modes 0 and 2 browse. A missing node path shows a toast, directories go to openFolder,
     * zero-size files are ignored, and other files are routed by name checks in the order video,
     * audio, image, else previewFile. Any other mode toggles selection. Example: 5 files with 4
     * selected, tap the fifth, 5 == 5 sets all-selected, then observers and adapters refresh.
     */
    protected FileCommonClick itemClickListener_r = new FileCommonClick() {
        @Override
        public void onItemClick(View view, int position, AbsFile fileItem, int from) {
            // Runs before the null check, so it fires even when the tap carries no file.
            befClick();
            if (null == fileItem) {
                return;
            }
            if (MySubjects.getInstance().getModeSubject().getMode() == 0 || MySubjects.getInstance().getModeSubject().getMode() == 2) {
                if (TextUtils.isEmpty(fileItem.getNodePath())) {
                    ToastTool.shortShow(getString(R.string.file_no_exists), getActivity(), false);
                    return;
                }
                if (fileItem.isDirectory()) {
                    openFolder(fileItem);
                } else {
                    // Zero-length files are ignored silently, with no toast.
                    if (fileItem.getFileSize() == 0) {
                        return;
                    }
                    if (FileUtil_lenovo.checkVideoName(fileItem.getFileName())) {
                        previewVideo(fileItem, from);
                    } else if (FileUtil_lenovo.checkAudioName(fileItem.getFileName())) {
                        previewAudio(fileItem, from);
                    } else if (FileUtil_lenovo.checkImageName(fileItem.getFileName())) {
                        previewImage(fileItem, from, 0);
                    } else {
                        previewFile(fileItem);
                    }
                }
            } else {
                MySubjects.getInstance().getSelectFileSubject().toggle(fileItem);
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();
                refreshData();
            }
        }

        @Override
        public void onSelectClick(View view, int position, AbsFile fileItem, int from) {
            befClick();
        }

        @Override
        public void onItemLongClick(View view, int position, AbsFile absFile, int from) {
            befClick();
            // Switching to mode 1 and notifying first means later taps take the selection branch,
            // since 1 is neither 0 nor 2.
            MySubjects.getInstance().getModeSubject().setMode(1);
            MySubjects.getInstance().getModeSubject().Notify();
            MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
            MySubjects.getInstance().getSelectFileSubject().Notify();
            refreshData();
        }
    };

    /**
     * Same behaviour as itemClickListener_r except that images open with mode 1.
     */
    protected FileCommonClick itemClickListener_Recycle = new FileCommonClick() {
        @Override
        public void onItemClick(View view, int position, AbsFile fileItem, int from) {
            befClick();
            if (null == fileItem) {
                return;
            }
            if (MySubjects.getInstance().getModeSubject().getMode() == 0 || MySubjects.getInstance().getModeSubject().getMode() == 2) {
                if (TextUtils.isEmpty(fileItem.getNodePath())) {
                    ToastTool.shortShow(getString(R.string.file_no_exists), getActivity(), false);
                    return;
                }
                if (fileItem.isDirectory()) {
                    openFolder(fileItem);
                } else {
                    if (fileItem.getFileSize() == 0) {
                        return;
                    }
                    if (FileUtil_lenovo.checkVideoName(fileItem.getFileName())) {
                        previewVideo(fileItem, from);
                    } else if (FileUtil_lenovo.checkAudioName(fileItem.getFileName())) {
                        previewAudio(fileItem, from);
                    } else if (FileUtil_lenovo.checkImageName(fileItem.getFileName())) {
                        // Mode 1 here, where the other adapter listeners pass 0.
                        previewImage(fileItem, from, 1);
                    } else {
                        previewFile(fileItem);
                    }
                }
            } else {
                MySubjects.getInstance().getSelectFileSubject().toggle(fileItem);
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();
                refreshData();
            }
        }

        @Override
        public void onSelectClick(View view, int position, AbsFile fileItem, int from) {
            befClick();
        }

        @Override
        public void onItemLongClick(View view, int position, AbsFile absFile, int from) {
            befClick();
            MySubjects.getInstance().getModeSubject().setMode(1);
            MySubjects.getInstance().getModeSubject().Notify();
            MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
            MySubjects.getInstance().getSelectFileSubject().Notify();
            refreshData();
        }
    };

    /**
     * Same routing and selection rules as itemClickListener_r, including image mode 0, as a
     * separate instance.
     */
    protected FileCommonClick itemClickListener_collection = new FileCommonClick() {
        @Override
        public void onItemClick(View view, int position, AbsFile fileItem, int from) {
            befClick();
            if (null == fileItem) {
                return;
            }
            if (MySubjects.getInstance().getModeSubject().getMode() == 0 || MySubjects.getInstance().getModeSubject().getMode() == 2) {
                if (TextUtils.isEmpty(fileItem.getNodePath())) {
                    ToastTool.shortShow(getString(R.string.file_no_exists), getActivity(), false);
                    return;
                }
                if (fileItem.isDirectory()) {
                    openFolder(fileItem);
                } else {
                    if (fileItem.getFileSize() == 0) {
                        return;
                    }
                    if (FileUtil_lenovo.checkVideoName(fileItem.getFileName())) {
                        previewVideo(fileItem, from);
                    } else if (FileUtil_lenovo.checkAudioName(fileItem.getFileName())) {
                        previewAudio(fileItem, from);
                    } else if (FileUtil_lenovo.checkImageName(fileItem.getFileName())) {
                        previewImage(fileItem, from, 0);
                    } else {
                        previewFile(fileItem);
                    }
                }
            } else {
                MySubjects.getInstance().getSelectFileSubject().toggle(fileItem);
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();
                refreshData();
            }
        }

        @Override
        public void onSelectClick(View view, int position, AbsFile fileItem, int from) {
            befClick();
        }

        @Override
        public void onItemLongClick(View view, int position, AbsFile absFile, int from) {
            befClick();
            MySubjects.getInstance().getModeSubject().setMode(1);
            MySubjects.getInstance().getModeSubject().Notify();
            MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
            MySubjects.getInstance().getSelectFileSubject().Notify();
            refreshData();
        }
    };

    /**
     * Called for a tapped directory in a browse mode; subclasses decide how the listing moves into
     * it.
     */
    public abstract void openFolder(AbsFile fileItem);

    public abstract void befClick();

    public List<AbsFile> getCurrentFiles() {
        return mFileList;
    }

    /**
     * Builds a download path under external storage from the login user name and the file name, so
     * the query has a concrete file to point at. It then asks the package manager which activities
     * accept ACTION_VIEW for that URI. No MIME type is set, so matching relies on the URI alone.
     */
    public List<ResolveInfo> getOpenApps(AbsFile file) {
        final String downloadPah = Environment.getExternalStorageDirectory() + "/com.renlalia.wanyoucloud" + "/" + Configurations.getLoginUserName(BaseApplication.getThis()) + "/download" + "/" + file.getFileName();
        File downloadFile = new File(downloadPah);
        // An empty file is created when none exists. An IOException is only printed, and the URI
        // is built for the path either way.
        if (!downloadFile.exists()) {
            try {
                downloadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        downloadFile = new File(downloadPah);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(getActivity(), "com.renlalia.wanyoucloud.provider", downloadFile);
        } else {
            uri = Uri.fromFile(downloadFile);
        }

        List<ResolveInfo> mResolveInfos = new ArrayList<>();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        // MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, matching the
        // category added above.
        return getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Click listener for AdapterView-based lists that reads the item from the adapter and keeps
     * the from value fixed at construction. Otherwise it follows the same mode rules as the
     * FileCommonClick listeners, but without calling befClick and with images routed to
     * previewImage3.
     */
    class SimpleItemClickListener implements AdapterView.OnItemClickListener {
        int from;

        public SimpleItemClickListener(int from) {
            this.from = from;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the adapter count return early; for example, position 5 with
            // count 5.
            if (parent.getAdapter().getCount() <= position) {
                return;
            }
            final AbsFile fileItem = (AbsFile) parent.getAdapter().getItem(position);
            if (null == fileItem) {
                return;
            }
            if (MySubjects.getInstance().getModeSubject().getMode() == 0 || MySubjects.getInstance().getModeSubject().getMode() == 2) {
                if (TextUtils.isEmpty(fileItem.getNodePath())) {
                    ToastTool.shortShow(getString(R.string.file_no_exists), getActivity(), false);
                    return;
                }
                if (fileItem.isDirectory()) {
                    openFolder(fileItem);
                } else {
                    if (fileItem.getFileSize() == 0) {
                        return;
                    }
                    if (FileUtil_lenovo.checkVideoName(fileItem.getFileName())) {
                        previewVideo(fileItem, from);
                    } else if (FileUtil_lenovo.checkAudioName(fileItem.getFileName())) {
                        previewAudio(fileItem, from);
                    } else if (FileUtil_lenovo.checkImageName(fileItem.getFileName())) {
                        previewImage3(fileItem, from);
                    } else {
                        previewFile(fileItem);
                    }
                }
            } else {
                MySubjects.getInstance().getSelectFileSubject().toggle(fileItem);
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == mFileList.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();
                refreshData();
            }
        }
    }

    /**
     * Must run before commHandler is used. The no-argument Handler constructor binds to the
     * calling thread's Looper and throws if that thread has none.
     */
    protected void initHandler() {
        commHandler = new MyHandler(this);
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the fragment
     * reachable. A message is dropped when the fragment is gone, detached from its activity, or
     * the activity is finishing.
     */
    public static class MyHandler extends Handler {
        private WeakReference<FragmentFiles> mFragmentFilesWeakReference;

        public MyHandler(FragmentFiles f) {
            mFragmentFilesWeakReference = new WeakReference<FragmentFiles>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FragmentFiles fragmentFiles = mFragmentFilesWeakReference.get();
            super.handleMessage(msg);
            if (fragmentFiles == null || fragmentFiles.getActivity() == null || fragmentFiles.getActivity().isFinishing()) {
                return;
            }
            fragmentFiles.handleMessageInfo(msg);
        }
    }

    /**
     * Ignores every message by default; subclasses override it to act on what MyHandler forwards.
     */
    public void handleMessageInfo(Message msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commHandler != null) {
            // A null token removes every pending message and runnable, so nothing reaches
            // handleMessageInfo after destruction.
            commHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns a Basic header only for a CommonProtocolServer whose account is present and not
     * anonymous; every other case yields an empty string. Example: user "user" and password "pass"
     * give "Basic " followed by the Base64 of "user:pass".
     */
    public String getAuthorization() {
        AbsRemoteServer absRemoteServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        if (absRemoteServer instanceof CommonProtocolServer) {
            CommonProtocolServer commonProtocolServer =
                    (CommonProtocolServer) absRemoteServer;
            if (commonProtocolServer.getAccountInfo() != null &&
                    !commonProtocolServer.getAccountInfo().isAnonymous()) {
                return "Basic " + basicAuth(commonProtocolServer.getAccountInfo().getUser(), commonProtocolServer.getAccountInfo().getPassword());
            }
        }
        return "";
    }

    private String basicAuth(String key, String value) {
        // getBytes without a charset uses the platform default encoding.
        return Base64.encode((key + ":" + value).getBytes());
    }
}
