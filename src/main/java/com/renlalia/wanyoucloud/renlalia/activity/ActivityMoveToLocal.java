/*
 * Lets the user pick a local destination folder, on internal storage or an SD card, for moving the
 * currently selected file. On start it opens in the folder that holds the first selected file.
 * From there, the directory entries under the chosen storage root are listed through
 * MyLocalHostServer, and tapping a directory descends into it. The back arrow and the BACK key
 * climb back up toward the storage chooser. Confirming publishes the chosen path on the shared
 * move-to subject and closes the screen. A delayed Handler message hides the floating "top" and
 * "home" buttons shortly after each list refresh or scroll stop.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterMoveToFolder;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityMoveToLocal extends BaseActivity implements View.OnClickListener {
    public static final int RESULT_MOVE_TO_PATH = 1001;

    // views
    private LinearLayout layout_root;
    /**
     * The storage chooser rows; the SD card row is hidden when the server reports no SD card.
     */
    private LinearLayout ll_internal_storage, ll_sdcard;
    private RelativeLayout layout_files;
    private ImageView iv_back, iv_top, iv_home;
    private ListView lv_folder;
    private Button btn_cancel, btn_move_to;
    private HorizontalScrollView hs_dir;
    private TextView tv_dir;

    // data
    private MyLocalHostServer mServer;
    /**
     * The adapter is built around this very list object, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<AbsFile> fileList = new ArrayList<>();  // to show in ListView
    private AdapterMoveToFolder adapterMoveToFolder;
    /**
     * The first selected file; its folder decides the starting location and the same-folder check
     * on confirm.
     */
    private AbsFile fileToMove;
    /**
     * Selects which storage root getLocalServerPath prefixes onto dirs.
     */
    private boolean isInternalStorage = true;
    /**
     * Path relative to the current storage root; getDepth() of zero means the view is at that
     * root.
     */
    private SmartPath dirs;

    // variables
    private static final int HIDE_POP_BUTTONS = 9898;
    /**
     * Milliseconds the pop buttons stay visible after showPopButtons before the Handler hides
     * them.
     */
    private static final int HIDE_BUTTON_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_to_local);

        // Expects the selection subject to hold at least one file; only the first is read here.
        fileToMove = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
        // Must run before initViews, which reads mServer, and before showFileList, which needs
        // dirs.
        initServer();
        initActionBar();
        initViews();

        // initViews leaves the file list hidden; this switches straight to it so the screen opens
        // in the source folder rather than on the chooser.
        layout_root.setVisibility(View.GONE);
        layout_files.setVisibility(View.VISIBLE);
        showFileList();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ViewGroup viewGroup = new LinearLayout(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.action_bar_move_copy, viewGroup, false);


            // Only the custom view is shown, so the title and home icon of the default bar
            // disappear.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(v);

            // init custom buttons
            iv_back = (ImageView) v.findViewById(R.id.iv_action);

            iv_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUpperDirectory();
                }
            });
        }
    }

    private void initViews() {
        layout_root = (LinearLayout) findViewById(R.id.layout_root);
        ll_internal_storage = (LinearLayout) findViewById(R.id.ll_internal_storage);
        ll_sdcard = (LinearLayout) findViewById(R.id.ll_sdcard);
        ll_internal_storage.setOnClickListener(this);
        ll_sdcard.setOnClickListener(this);

        if (!mServer.isHasSdcard()) {
            ll_sdcard.setVisibility((View.GONE));
        }

        layout_files = (RelativeLayout) findViewById(R.id.layout_files);
        layout_files.setVisibility(View.GONE);

        iv_top = (ImageView) findViewById(R.id.iv_top);
        iv_home = (ImageView) findViewById(R.id.iv_home_dir);

        iv_top.setOnClickListener(this);
        iv_home.setOnClickListener(this);

        lv_folder = (ListView) findViewById(R.id.lv_folders);
        // Built with the same fileList instance that fillInFileArray refills, so
        // notifyDataSetChanged alone is enough to redraw.
        adapterMoveToFolder = new AdapterMoveToFolder(this, fileList, getAuthorization()) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                firstScrollFlag = true;
            }
        };
        lv_folder.setAdapter(adapterMoveToFolder);
        lv_folder.setOnScrollListener(new AbsListView.OnScrollListener() {
            int imgStart, imgEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the "top" button is offered only if the first row is off
                // screen; while scrolling, both buttons are hidden.
                if (scrollState == SCROLL_STATE_IDLE)
                    showPopButtons(view.getFirstVisiblePosition() > 0);
                else
                    hidePopButtons();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                imgStart = firstVisibleItem;
                imgEnd = firstVisibleItem + visibleItemCount;
                if (firstScrollFlag && visibleItemCount > 0) {
                    firstScrollFlag = false;
                }
            }
        });
        lv_folder.setOnItemClickListener(new SimpleItemClickListener());

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_move_to = (Button) findViewById(R.id.btn_move);
        btn_cancel.setOnClickListener(this);
        btn_move_to.setOnClickListener(this);

        hs_dir = (HorizontalScrollView) findViewById(R.id.hs_dir);
        tv_dir = (TextView) findViewById(R.id.tv_dir);
    }

    private void initServer() {
        mServer = MyLocalHostServer.getInstance();
        dirs = new SmartPath();

        // Works out which storage the source folder lives on by prefix, then keeps only the
        // remainder as the relative start path. For example, root "/storage/emulated/0" and folder
        // "/storage/emulated/0/Music" leave "/Music".
        String srcFolderPath = fileToMove.getFolder().nodePath();
        String internalPath = mServer.getInternalRootDir().nodePath();
        // If neither root matches, dirs stays empty and isInternalStorage keeps its default, so
        // listing starts at the internal root.
        if (srcFolderPath.startsWith(internalPath)) {
            isInternalStorage = true;
            dirs.clear();
            String rel = srcFolderPath.replaceFirst(internalPath, "");
            dirs.appendSelf(rel, rel, true);
        } else if (mServer.isHasSdcard() &&
                srcFolderPath.startsWith(mServer.getSdcardRootDir().nodePath())) {
            isInternalStorage = false;
            dirs.clear();
            String rel = srcFolderPath.replaceFirst(mServer.getSdcardRootDir().nodePath(), "");
            dirs.appendSelf(rel, rel, true);
        }
    }

    private void showDir() {
        tv_dir.setText(dirs.nodePath());
        // Posted so the scroll runs after the label has been laid out with its new text, keeping
        // the deepest folder name in view.
        hs_dir.post(new Runnable() {
            @Override
            public void run() {
                hs_dir.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Builds the absolute path as the storage root followed by dirs. Appending happens on the
     * result of copy() instead of on the root object the server returns.
     */
    private SmartPath getLocalServerPath() {
        SmartPath path;
        if (isInternalStorage)
            path = mServer.getInternalRootDir().copy();
        else
            path = mServer.getSdcardRootDir().copy();
        path.appendSelf(dirs);
        return path;
    }

    public void showFileList() {
        // The null second argument is passed through to the server listing unchanged.
        fillInFileArray(mServer.listFiles(getLocalServerPath(), null));
        // refresh
        adapterMoveToFolder.notifyDataSetChanged();
        // Each refresh starts the list at the first row and restarts the pop-button timer without
        // the "top" button.
        lv_folder.setSelection(0);
        showPopButtons(false);

        showDir();
    }

    public void openFolder(AbsFile file) {
        // Adds one path segment named after the tapped directory, then reloads the listing for the
        // deeper path.
        dirs.appendSelf(file.getFileName(), file.getFileName(), false);
        showFileList();
        lv_folder.setSelection(0);
        showPopButtons(false);
    }

    /**
     * Returns false only when the storage chooser is already showing, which lets onKeyDown hand
     * BACK to the default handling.
     */
    public boolean openUpperDirectory() {
        if (layout_root.getVisibility() == View.VISIBLE)
            return false;
        String name = null;
        if (dirs.getDepth() > 0) {
            // The removed segment is the folder just left; after reloading the parent, the list
            // scrolls to that folder's row.
            name = dirs.removeLast().first;
            showFileList();
            int index = getFileIndex(name);
            scrollToItem(index);
            showPopButtons(index > 0);
        } else {
            // At the storage root, going up returns to the internal/SD chooser and hides the back
            // arrow.
            layout_root.setVisibility(View.VISIBLE);
            layout_files.setVisibility(View.GONE);
            iv_back.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Unreadable entries are dropped before sorting, so they can never be opened or chosen.
     */
    private void fillInFileArray(List<AbsFile> files) {
        fileList.clear();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isReadable()) {
                fileList.add(files.get(i));
            }
        }
        Collections.sort(fileList, new FileSorter());
    }

    class SimpleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AbsFile item = (AbsFile) parent.getAdapter().getItem(position);
            // Taps on plain files do nothing; only directories can be entered.
            if (item.isDirectory()) {
                boolean allow = true;
                // deny moving into the selected folder
                List<AbsFile> selectedList = MySubjects.getInstance()
                        .getSelectFileSubject().getSelectedFiles();
                for (int i = 0; i < selectedList.size(); i++) {
                    // Refuses to enter a directory whose full path equals any selected item, so a
                    // folder cannot be moved into itself.
                    if (item.getFullPath().equals(selectedList.get(i).getFullPath())) {
                        allow = false;
                        Toast.makeText(ActivityMoveToLocal.this,
                                R.string.cannot_move_into_self, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                }
                if (allow)
                    openFolder(item);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_top:
                scrollTop();
                break;
            case R.id.iv_home_dir:
                layout_root.setVisibility(View.VISIBLE);
                layout_files.setVisibility(View.GONE);
                iv_back.setVisibility(View.GONE);
                // Clearing dirs makes the next storage choice start at that storage's root.
                dirs.clear();
                break;
            case R.id.ll_internal_storage:
                layout_root.setVisibility(View.GONE);
                layout_files.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.VISIBLE);
                // dirs is not cleared here, so the relative path already held is listed under the
                // internal root.
                isInternalStorage = true;
                showFileList();
                break;
            case R.id.ll_sdcard:
                layout_root.setVisibility(View.GONE);
                layout_files.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.VISIBLE);
                isInternalStorage = false;
                showFileList();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_move:
                SmartPath path = getLocalServerPath();
                // Confirming into the folder that already holds the file only shows a toast and
                // keeps the screen open.
                if (fileToMove.getFolder().equals(path)) {
                    Toast.makeText(ActivityMoveToLocal.this, R.string.same_folder, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The chosen path is handed to the move-to subject, and Notify() passes it on to
                // whatever listens on that subject.
                finish();
                MySubjects.getInstance().getMoveToSubject().setPath(path);
                MySubjects.getInstance().getMoveToSubject().Notify();
                break;
        }
    }

    /**
     * 隐藏右边的两个按钮
     */
    public void hidePopButtons() {
        iv_top.setVisibility(View.GONE);
        iv_home.setVisibility(View.GONE);
    }

    /**
     * 显示右边的两个按钮，指定是否显示迅速到顶部的按钮，两秒钟后按钮消失
     *
     * @param isShowTopButton
     */
    public void showPopButtons(boolean isShowTopButton) {
        // Cancels any pending hide so the two-second countdown restarts from now instead of firing
        // early.
        mHandler.removeMessages(HIDE_POP_BUTTONS);
        iv_top.setVisibility(isShowTopButton ? View.VISIBLE : View.GONE);
        iv_home.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(HIDE_POP_BUTTONS, HIDE_BUTTON_DELAY);
    }

    /**
     * Created during activity construction, so the hide message is handled on that same thread,
     * the one that owns the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HIDE_POP_BUTTONS:
                    hidePopButtons();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 让ListView迅速滚动到顶部
     */
    public void scrollTop() {
        lv_folder.post(new Runnable() {
            @Override
            public void run() {
                lv_folder.smoothScrollToPositionFromTop(0, 0, 10);
            }
        });
    }

    public void scrollToFile(String pName) {
        if (pName == null)
            return;
        int index = getFileIndex(pName);
        if (index < 0)
            return;
        // Scrolls to the first entry with that name in the displayed list; a null name or no match
        // leaves the list where it is.
        lv_folder.smoothScrollToPositionFromTop(index, 0, 10);
    }

    public void scrollToItem(int index) {
        // Negative indexes, such as the -1 from getFileIndex, are ignored.
        if (index < 0)
            return;
        lv_folder.smoothScrollToPositionFromTop(index, 0, 10);
    }

    // returns -1 when no file has the given name
    private int getFileIndex(String fName) {
        int index = -1;
        // Linear scan in display order; the first matching name wins.
        for (AbsFile f : fileList) {
            index++;
            if (f.getFileName().equals(fName)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理BACK事件
            return openUpperDirectory() || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    boolean firstScrollFlag = true;
}
