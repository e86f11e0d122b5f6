/*
 * Lets the user pick which folders holding documents should be backed up, and hands the chosen
 * folder map back to the caller. onCreate shows a loading dialog that the user cannot cancel,
 * loads the saved folders into pathMap and builds the adapter over album and pathMap. Only then
 * does it check the read-storage permission; once that is granted, BrowserFile starts a worker
 * thread that calls search, and each readFile callback adds folder paths to the shared
 * imageFolderSet and posts message 1. mHandler then rebuilds album on the main thread and
 * refreshes the list. The back key, the toolbar text and the confirm button all end in
 * confirmSelection.
 */
package com.renlalia.wanyoucloud.renlalia.backup.client;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;
import com.renlalia.wanyoucloud.renlalia.backup.adapter.AdapterSelectLocalDoc;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivitySelectDoc extends BaseActivity implements View.OnClickListener {
    private Button btn_confirm;
    private RecyclerView gv_album;
    private AdapterSelectLocalDoc adapterSelectLocalAlbum;
    /**
     * Maps a folder path to the absolute paths of its matching files; mHandler rebuilds it from
     * scratch on every message 1.
     */
    private Map<String, List<String>> album;
    /**
     * Holds the saved folders, loaded from Configurations. The same instance goes to the adapter
     * and into the result Intent, so whatever it holds when confirmSelection runs becomes the
     * result.
     */
    private HashMap<String, String> pathMap;
    /**
     * Collects folder paths from every readFile callback; as a set it merges duplicates reported
     * by several callbacks, and BrowserFile clears it before each scan.
     */
    Set<String> imageFolderSet = new HashSet<String>();
    private TextView tv_selectAll;
    private boolean allSelected = false;
    public static final int RESULT_CODE = 2000;
    public static final String INTENT_NAME = "INTENT_NAME";
    public static final String TAG = "ActivitySelectDoc";

    /**
     * The handler's filter keeps a file only when FileUtil_lenovo.getFileExtension returns one of
     * these three codes.
     */
    public final static int[] arryType = {2, 4,14};
    /**
     * MIME types handed to FileUtil_lenovo.readFile by search.
     */
    public static final String[] docType = {"application/msword", "application/pdf", "application/vnd.ms-powerpoint",
            "application/vnd.ms-works", "application/vnd.ms-excel"};

    private ProgressDialog progressDialog;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this permission request.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 7890;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
        // The dialog cannot be cancelled, so it stays up until mHandler handles message 1 or the
        // permission is denied.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.show();
        initActionBar();
        initData();
        initView();

        // Runs after initData and initView because a scan can reach mHandler, which uses album,
        // pathMap and the adapter.
        requestPermission();
    }
    private void scanFolder() {
        File file = new File(MyLocalHostServer.getInstance().getInternalRootDir().nodePath());
        Uri scanFileUri ;
        if(Build.VERSION.SDK_INT>=24){
            scanFileUri = FileProvider.getUriForFile(this,"com.renlalia.wanyoucloud.provider",file);
        } else{
            scanFileUri = Uri.fromFile(file);
        }
        if(Build.VERSION.SDK_INT>=19){
            Intent scanIntent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent2.setData(scanFileUri);
            sendBroadcast(scanIntent2);
        }else{
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, scanFileUri));
        }
    }

    /**
     * Marks the adapter idle when scrolling stops and redraws it then; during scrolling it only
     * clears the idle flag.
     */
    class simpleScrollChangedListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if (i == SCROLL_STATE_IDLE) {
                adapterSelectLocalAlbum.setGridViewIdle(true);
                adapterSelectLocalAlbum.notifyDataSetChanged();
            } else {
                adapterSelectLocalAlbum.setGridViewIdle(false);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current selection through confirmSelection instead of cancelling;
        // returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            ImageView iv_action = (ImageView) view.findViewById(R.id.iv_action);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
            title.setText(R.string.backup_doc_select_folder);
            tv_right.setText(R.string.actionbar_op_complete);
            tv_right.setVisibility(View.VISIBLE);
            iv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes without setResult, so the caller gets RESULT_CANCELED and no map.
                    finish();
                }
            });
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmSelection();
                }
            });
        }
    }

    private void initView() {
        gv_album = (RecyclerView) findViewById(R.id.gv_album);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mcontext);
        gv_album.setLayoutManager(linearLayoutManager);
        gv_album.setAdapter(adapterSelectLocalAlbum);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // The label is formatted with the number of saved folders, for example 3 entries in
        // pathMap gives a count of 3.
        btn_confirm.setText(getString(R.string.backup_select_folder_confirm, pathMap.size()));
        btn_confirm.setOnClickListener(this);
    }

    private void initData() {
        album = new HashMap<>();
        pathMap = Configurations.getBackupDocFolders(this);
        adapterSelectLocalAlbum = new AdapterSelectLocalDoc(this, album, pathMap);
    }

    /**
     * The select-all part runs only when tv_selectAll is set. allSelected needs a non-empty
     * pathMap whose size equals album's key count: with 5 and 5 the label reads deselect-all, with
     * 0 saved folders it reads select-all.
     */
    private void refreshData() {
        if (btn_confirm != null) {
            btn_confirm.setText(getString(R.string.backup_select_folder_confirm, pathMap.size()));
        }
        if (tv_selectAll != null && album != null && pathMap != null) {
            allSelected = pathMap.size() > 0 && album.keySet().size() == pathMap.size();
            tv_selectAll.setText(allSelected ? R.string.select_files_deselect_all : R.string.select_files_select_all);
        }
    }

    private void requestPermission() {
        // If the permission is already granted, the scan starts at once; otherwise the system
        // prompt is shown and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            BrowserFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BrowserFile();
            } else {
                // On denial no scan runs, so the dialog is dismissed here; otherwise it would
                // block the screen for good, and the list stays empty.
                progressDialog.dismiss();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 遍历其中sdcard 所有文件
     */
    public void BrowserFile() {
        // File scanning runs off the main thread, and results return only through mHandler, which
        // touches the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 先清空
                imageFolderSet.clear();

                if (MyLocalHostServer.getInstance().isHasSdcard()) { // 判断sd卡是否存在

                    search(new File(MyLocalHostServer.getInstance().getInternalRootDir().nodePath()));
                    search(new File(MyLocalHostServer.getInstance().getSdcardRootDir().nodePath()));

                } else {
                    search(new File(MyLocalHostServer.getInstance().getInternalRootDir().nodePath()));

                }

            }
        }).start();
    }

    /**
     * 按文档类型查询本地文档所在的文件夹
     *
     * @param file
     */
    private void search(File file) {
        // Each callback posts message 1, even when localPath is null, so the dialog is always
        // dismissed. Several callbacks are harmless because the handler rebuilds album from the
        // whole set each time.
        FileUtil_lenovo.readFile(docType, this, new FileUtil_lenovo.IReadCallBack() {
            @Override
            public void callBack(List<String> localPath) {
                // 获取文档所在文件夹路径返回
                if (localPath != null) {
                    Log.e(TAG, "localPath:" + localPath);
                    imageFolderSet.addAll(localPath);
                }
                mHandler.sendEmptyMessage(1);
            }
        });
    }


    /**
     * 扫描 所有的文档，并且按照路径加入不同的arraylist中
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Every saved folder first gets an empty list, so it stays listed even when no
                // matching file is found now; a found folder then overwrites its entry with real
                // files.
                album.clear();
                progressDialog.dismiss();
                for (String key : pathMap.keySet()) {
                    album.put(key, new ArrayList<String>());
                }

                Log.e(TAG, "imageFolderSet:" + imageFolderSet.size());
                for (String folder : imageFolderSet) {
                    File folderFile = new File(folder);
                    if (!folderFile.exists()) continue;
                    List<String> imageList = new ArrayList<String>();
                    // Only direct, non-directory children are checked; subfolders are not entered.
                    File[] files = folderFile.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isDirectory()) {
                                return false;
                            }
                            int type = FileUtil_lenovo.getFileExtension(pathname.getName());
                            if (ArrayContains(arryType, type)) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // listFiles returns null when the folder cannot be read, and folders with no
                    // match are skipped, so they appear only if already saved in pathMap.
                    if (files == null || files.length == 0) continue;
                    for (File file : files) {
                        imageList.add(file.getAbsolutePath());
                        Log.e(TAG, "ptah:" + file.getAbsolutePath());
                    }
                    album.put(folder, imageList);

                }
                // The adapter regenerates its keys from the rebuilt album before redrawing.
                adapterSelectLocalAlbum.generateKeyList();
                adapterSelectLocalAlbum.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                confirmSelection();
                break;
        }
    }

    /**
     * A HashMap is Serializable, so pathMap travels as a Serializable extra; RESULT_CODE is this
     * class's own value, not RESULT_OK.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_NAME, pathMap);
        setResult(RESULT_CODE, intent);
        finish();
    }


    /**
     * Linear scan over the array: with arryType, a code of 4 returns true and 13 returns false.
     */
    private boolean ArrayContains(int[] arry, int object) {
        for (int a : arry) {
            if (a == object) return true;
        }
        return false;
    }
}
