/*
 * Lets the user choose internal storage or the SD card, then browse folders under that root as
 * listed by MyLocalHostServer. The storage chooser ll_root and the file panel layout_files are
 * shown one at a time. dirs holds the path below the chosen root, and getLocalServerPath joins the
 * two before showFileList loads, sorts and stores the entries in fileList. Clicking a folder goes
 * one level down. The back key and the action bar icon go through openUpperDirectory, which climbs
 * one level, returns to the chooser at depth zero, and lets the activity finish once the chooser
 * is showing.
 */
package com.renlalia.wanyoucloud.renlalia.transmit.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivitySelectTransFile extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_CODE = 2000;
    public static final String INTENT_NAME = "INTENT_NAME";

    private LinearLayout ll_root;
    private LinearLayout ll_internal_storage;
    private LinearLayout ll_sdcard;
    private FrameLayout layout_files;
    private ListView lv_file;
    private AdapterSelectTransFile adapter;
    private Button btn_confirm;

    private List<File> fileList;
    /**
     * Picks which server root getLocalServerPath starts from; it is set by the storage entries in
     * onClick before their first listing.
     */
    private boolean isInternalStorage = true;
    //后台根目录
    private MyLocalHostServer mServer;
    //记录浏览目录的目录
    private SmartPath dirs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_trans_file);
        initActionBar();
        // initData must run before initView, because initView reads mServer to decide whether to
        // hide the SD card entry.
        initData();
        initView();
    }

    private void initActionBar(){
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View actionbarTitleView = inflater.inflate(R.layout.action_bar_title_navi_operator, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(actionbarTitleView);
            ImageView iv_action = (ImageView) actionbarTitleView.findViewById(R.id.iv_action);
            iv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the back key: climb one level, or close the activity when the
                    // storage chooser is already showing.
                    if (!openUpperDirectory())
                        finish();
                }
            });
            TextView textTitle = (TextView) actionbarTitleView.findViewById(R.id.tv_title);
            textTitle.setText("选择传输文件");
            TextView textOperator = (TextView)actionbarTitleView.findViewById(R.id.tv_operator);
            textOperator.setText(R.string.cancel);
            textOperator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the activity from any depth, without climbing back through the
                    // folders.
                    finish();
                }
            });
        }
    }

    private void initData(){
        dirs = new SmartPath();
        mServer = MyLocalHostServer.getInstance();
    }

    private void initView(){
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ll_internal_storage = (LinearLayout) findViewById(R.id.ll_internal_storage);
        ll_sdcard = (LinearLayout) findViewById(R.id.ll_sdcard);
        ll_internal_storage.setOnClickListener(this);
        ll_sdcard.setOnClickListener(this);
        // The activity starts on the storage chooser with the file panel hidden, while dirs is
        // still empty.
        ll_root.setVisibility(View.VISIBLE);

        // The SD card entry is offered only when the server reports a card.
        if (!mServer.isHasSdcard()){
            ll_sdcard.setVisibility(View.GONE);
        }

        layout_files = (FrameLayout) findViewById(R.id.layout_files);
        layout_files.setVisibility(View.GONE);

        lv_file = (ListView) findViewById(R.id.lv_files);
        fileList = new ArrayList<>();
        adapter = new AdapterSelectTransFile();
        lv_file.setAdapter(adapter);
        lv_file.setOnItemClickListener(new simpleItemClickListener());

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    class simpleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes fileList. Only directories respond to a click; other entries are
            // ignored.
            File file = fileList.get(position);
            if (file.isDirectory()){
                openFolder(file.getName());
            }
        }
    }

    /**
     * 获取当前服务器浏览目录的绝对路径
     * @return
     */
    private SmartPath getLocalServerPath(){
        SmartPath localServer;
        if (isInternalStorage) {
            // The chosen root is taken through copy(), and dirs is appended to that, giving the
            // root plus the browsed subpath.
            localServer = mServer.getInternalRootDir().copy();
        } else {
            localServer = mServer.getSdcardRootDir().copy();
        }
        localServer.appendSelf(dirs);
        return localServer;
    }

    /**
     * <h1>显示当前目录下的列表</h1>
     */
    public void showFileList(){
        // Each call rebuilds fileList from the current path and resets the view to the first
        // entry.
        List<AbsFile> list = mServer.listFiles(getLocalServerPath(), null);
        fillInFileArray(list);
        adapter.notifyDataSetChanged();
        lv_file.setSelection(0);
    }

    /**
     * 打开文件夹
     * @param dirName
     */
    public void openFolder(String dirName){
        // dirName is relative to the current folder; the level is added to dirs before relisting,
        // so the new listing shows the folder just entered.
        dirs.appendSelf(dirName, dirName, false);
        showFileList();
    }

    /**
     * <h1>打开上级目录</h1>
     * @return 成功打开返回true，失败返回false
     */
    private boolean openUpperDirectory(){
        // While the chooser is shown there is nothing to go up to, so false lets the caller finish
        // the activity or pass the key on.
        if (ll_root.getVisibility() == View.VISIBLE)
            return false;
        if (dirs.getDepth() > 0){
            // The name of the level just removed is looked up in the parent's new listing, so the
            // view scrolls to the folder the user came out of.
            String str = dirs.removeLast().first;
            showFileList();
            scrollToItem(getFileIndex(str));
            return true;
        }else {
            // Depth zero means the user is at a storage root, so going back shows the chooser;
            // dirs is then empty for the next storage pick.
            ll_root.setVisibility(View.VISIBLE);
            layout_files.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * <h1>跳转到指定文件，index小于0时不滚动</h1>
     * @param index
     */
    public void scrollToItem(int index) {
        if (index >= 0){
            // Scrolls so the item sits at the top edge (offset 0) over 10 ms.
            lv_file.smoothScrollToPositionFromTop(index, 0, 10);
        }
    }

    /**
     * <h1>获取文件（夹）index。若文件（夹）不存在，返回最后一项的index（列表为空时返回-1）</h1>
     * @param fileName
     * @return 在列表中的index值
     */
    private int getFileIndex(String fileName) {
        // Starts at -1 and counts up once per entry, so a missing name returns the last index: for
        // [a, b, c] and "x" the result is 2, and for an empty list it is -1, which scrollToItem
        // ignores.
        int index = -1;
        for (File f : fileList){
            index++;
            if (f.getName().equals(fileName))
                return index;
        }
        return index;
    }

    /**
     * 从文件列表中取得所有文件，文件夹在前，按名称排序
     */
    private void fillInFileArray(List<AbsFile> list) {
        fileList.clear();
        for (AbsFile absFile:list){
            // getOriginFile is cast to java.io.File, so an entry whose origin is not a File throws
            // ClassCastException here.
            fileList.add((File)absFile.getOriginFile());
        }
        Collections.sort(fileList, new Comparator<File>() {
          @Override
          public int compare(File file, File file2) {
            // Directories sort before files, and names of the same kind compare
            // case-insensitively: folder "Zeta" precedes file "a.txt", and file "alpha" precedes
            // file "Beta".
            if (file.isDirectory() && !file2.isDirectory()){
                return -1;
            } else if (!file.isDirectory() && file2.isDirectory()){
                return 1;
            } else {
                return file.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
            }
          }
        });
    }

    /**
     * 返回按键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when openUpperDirectory moved; otherwise the key goes to the
        // superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && openUpperDirectory()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_internal_storage:
                ll_root.setVisibility(View.GONE);
                layout_files.setVisibility(View.VISIBLE);
                // The flag is set before showFileList because getLocalServerPath reads it to
                // choose the root.
                isInternalStorage = true;
                showFileList();
                break;
            case R.id.ll_sdcard:
                ll_root.setVisibility(View.GONE);
                layout_files.setVisibility(View.VISIBLE);
                isInternalStorage = false;
                showFileList();
                break;
            case R.id.btn_confirm:
                confirmSelection();
                break;
        }
    }

    /**
     * 确认传输
     */
    private void confirmSelection() {
    }

    class AdapterSelectTransFile extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

}
