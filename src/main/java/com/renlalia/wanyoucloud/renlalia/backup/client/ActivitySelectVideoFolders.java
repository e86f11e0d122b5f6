/*
 * Lets the user pick which folders holding videos should be backed up, and returns the chosen
 * folder map to the caller. onCreate loads the saved folders into pathMap and builds the adapter
 * over videoFolders and pathMap, then checks the read-storage permission. Once it is granted,
 * searchVideos runs on the calling thread: it asks MediaStore for every video path, reduces each
 * path to its folder, and lists each folder's video files into videoFolders before refreshing the
 * adapter. The back key, the toolbar text and the confirm button all end in confirmSelection,
 * which puts pathMap into the result.
 */
package com.renlalia.wanyoucloud.renlalia.backup.client;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.renlalia.wanyoucloud.renlalia.backup.adapter.AdapterSelectLocalVideoFolder;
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

public class ActivitySelectVideoFolders extends BaseActivity implements View.OnClickListener {
    private Button btn_confirm;
    private RecyclerView gv_video_folders;
    private AdapterSelectLocalVideoFolder adapterSelectLocalFolders;
    /**
     * Maps a folder path to the absolute paths of its video files; searchVideos rebuilds it.
     */
    private Map<String, List<String>> videoFolders;
    /**
     * Holds the saved video folders. It is shared with the adapter and returned as the result, so
     * its contents when confirmSelection runs are what the caller receives.
     */
    private HashMap<String, String> pathMap;
    private TextView tv_selectAll;
    private boolean allSelected = false;
    public static final int RESULT_CODE = 2000;
    public static final String INTENT_NAME = "INTENT_NAME";
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 7890;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_folder);
        initActionBar();
        initData();
        initView();
        // Comes last because searchVideos fills videoFolders and notifies the adapter created in
        // initData.
        requestPermission();
    }

    /**
     * Unlike the document screen, this always sends ACTION_MEDIA_MOUNTED, whatever the API level;
     * from API 24 the URI comes from FileProvider.
     */
    private void scanFolder() {
        File file = new File(MyLocalHostServer.getInstance().getInternalRootDir().nodePath());
        Uri scanFileUri ;
        if(Build.VERSION.SDK_INT>=24){
            scanFileUri = FileProvider.getUriForFile(this,"com.renlalia.wanyoucloud.provider",file);
        } else{
            scanFileUri = Uri.fromFile(file);
        }
        Intent scanIntent2 = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        scanIntent2.setData(scanFileUri);
        sendBroadcast(scanIntent2);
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
            title.setText(R.string.backup_video_select_folder);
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
        gv_video_folders = (RecyclerView) findViewById(R.id.gv_folder);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mcontext);
        gv_video_folders.setLayoutManager(linearLayoutManager);
        gv_video_folders.setAdapter(adapterSelectLocalFolders);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // Shows the number of saved folders in the confirm label.
        btn_confirm.setText(getString(R.string.backup_select_folder_confirm, pathMap.size()));
        btn_confirm.setOnClickListener(this);
    }

    private void initData() {
        pathMap = Configurations.getBackupVideoFolders(this);
        videoFolders = new HashMap<>();
        adapterSelectLocalFolders = new AdapterSelectLocalVideoFolder(this,videoFolders,pathMap);
    }

    private void requestPermission() {
//在android 6.0之前会默认返回true
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            searchVideos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // On denial nothing is scanned and the list stays empty; unlike the document screen,
            // there is no dialog to dismiss.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchVideos();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Collects folder paths into a set, so ten videos in one folder yield one entry. The query
     * asks only for the DATA column, sorted by path.
     */
    private void searchVideos() {
        Set<String> videos = new HashSet<>();
        String columns[] = new String[]{MediaStore.Video.Media.DATA};
        Cursor vcursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Video.Media.DATA);
        // A null cursor clears the map and returns without notifying the adapter.
        if (vcursor == null) {
            videoFolders.clear();
            return;
        } else if (vcursor.moveToFirst()) {
            do {
                String path = vcursor.getString(vcursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File file = new File(path);
                String folder = FileUtil_lenovo.getFolderPath(file.getAbsolutePath());
                if (!TextUtils.isEmpty(folder)) {
                    videos.add(folder);
                }
            } while (!vcursor.isClosed() && vcursor.moveToNext());
        }

        // From API 14, a cursor from managedQuery stays managed by the activity, so it is closed
        // here only on older versions.
        if(Build.VERSION.SDK_INT < 14) {
            vcursor.close();
        }
        // Saved folders get empty lists first, so they stay listed even when MediaStore no longer
        // reports them; folders that were found overwrite their entries.
        videoFolders.clear();
        for(String key :pathMap.keySet()){
            videoFolders.put(key,new ArrayList<String>());
        }
        for (String video : videos) {
            File folderFile = new File(video);
            if (!folderFile.exists()) continue;
            List<String> videoList = new ArrayList<>();
            File[] files = folderFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        return false;
                    }
                    // 只保留视频类型的文件
                    int type = FileUtil_lenovo.getFileExtension(pathname.getName());
                    // Only files whose extension code is one of these five values are kept;
                    // subfolders are rejected above.
                    if (type == 13 || type == 65
                            || type == 66 || type == 67 || type == 68) {
                        return true;
                    }
                    return false;
                }
            });
            // listFiles returns null for an unreadable folder; such folders, and folders with no
            // matches, are left out unless already saved.
            if (files == null || files.length == 0) continue;
            for (File file : files) {
                videoList.add(file.getAbsolutePath());
            }
            videoFolders.put(video, videoList);

        }

        // The adapter regenerates its keys from the rebuilt map before redrawing.
        adapterSelectLocalFolders.generateKeyList();
        adapterSelectLocalFolders.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current selection instead of cancelling; returning true stops the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmSelection();
            return  true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                confirmSelection();
                break;
        }
    }

    /**
     * pathMap travels as a Serializable extra under INTENT_NAME with this class's own RESULT_CODE,
     * not RESULT_OK.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_NAME, pathMap);
        setResult(RESULT_CODE, intent);
        finish();
    }
}
