/*
 * Runs the folder picker. onCreate builds the action bar and loads the saved folder choice into
 * pathMap. It hands album and pathMap to the adapter, binds the list and confirm button, and reads
 * storage once the permission is present. searchMedia fills the shared album map in place and asks
 * the adapter to rebuild its keys, so the adapter must exist before any search runs. The back key,
 * the confirm button and the bar's complete label all end in confirmSelection, which returns the
 * same pathMap object the adapter was given.
 */
package com.renlalia.wanyoucloud.renlalia.backup.client;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;
import com.renlalia.wanyoucloud.renlalia.backup.adapter.AdapterSelectLocalAlbum;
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

/**
 * Chooses the photo album folders that auto backup watches. Lists every folder holding pictures
 * (from MediaStore) plus the folders already chosen; returns RESULT_CODE (2000) with the chosen
 * folders (local path to remote folder name) as the HashMap extra INTENT_NAME. ActivitySelectAudio
 * is the same screen for music folders, through the protected hooks.
 */
public class ActivitySelectAlbum extends BaseActivity implements View.OnClickListener {
    private Button btn_confirm;
    private RecyclerView gv_album;
    /**
     * Typed with a wildcard so a subclass can supply its own adapter from createAdapter; it is
     * created once in initData and never replaced.
     */
    private RecyclerView.Adapter<?> adapter;
    /**
     * Maps a folder path to the media file paths in it; the adapter holds this same map, and
     * searchMedia fills it in place.
     */
    private Map<String, List<String>> album;
    /**
     * Maps each chosen local folder to its remote folder name; it is shared with the adapter and
     * returned as is by confirmSelection.
     */
    private HashMap<String, String> pathMap;
    /**
     * Sent as the result code instead of RESULT_OK, so the caller has to test for 2000.
     */
    private static final int RESULT_CODE = 2000;
    private static final String INTENT_NAME = "INTENT_NAME";
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 7890;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
        initActionBar();
        // initData must come before initView, which binds the adapter and reads pathMap.size().
        // requestPermission comes last because a search rebuilds the adapter's list.
        initData();
        initView();
        requestPermission();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Without an action bar none of these header controls exist, leaving the confirm button
        // and the back key as the ways to return the selection.
        if (actionBar != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            ImageView iv_action = (ImageView) view.findViewById(R.id.iv_action);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
            title.setText(titleId());
            tv_right.setText(R.string.actionbar_op_complete);
            tv_right.setVisibility(View.VISIBLE);
            iv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // leaves without a result: the selection is dropped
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

    private void initData() {
        album = new HashMap<>();
        pathMap = chosenFolders();
        adapter = createAdapter(album, pathMap);
    }

    protected int titleId() {
        return R.string.h8_backup_album_select_folder;
    }

    /** The folders chosen so far, local path to remote folder name. */
    protected HashMap<String, String> chosenFolders() {
        return Configurations.getBackupAlbumPaths(this);
    }

    protected RecyclerView.Adapter<?> createAdapter(Map<String, List<String>> album, HashMap<String, String> pathMap) {
        return new AdapterSelectLocalAlbum(this, album, pathMap);
    }

    /** Lets the adapter rebuild its folder list from album. */
    protected void generateKeyList(RecyclerView.Adapter<?> adapter) {
        ((AdapterSelectLocalAlbum) adapter).generateKeyList();
    }

    protected Uri mediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected boolean isMedia(String name) {
        return FileUtil_lenovo.checkImageName(name);
    }

    private void initView() {
        gv_album = (RecyclerView) findViewById(R.id.gv_album);
        gv_album.setLayoutManager(new LinearLayoutManager(mcontext));
        gv_album.setAdapter(adapter);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // The label takes the count of chosen folders as its format argument.
        btn_confirm.setText(getString(R.string.backup_select_folder_confirm, pathMap.size()));
        btn_confirm.setOnClickListener(this);
    }

    private void requestPermission() {
        // When the permission is already held the search runs now. Otherwise it runs only from
        // onRequestPermissionsResult after a grant, and on a refusal album is never filled here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            searchMedia();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // grantResults can be empty when the request is cancelled, so its length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchMedia();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fills album with the folders holding media files and those files; chosen folders are listed
     * even when empty.
     */
    private void searchMedia() {
        Set<String> mediaFolders = new HashSet<>();
        Cursor cursor = getContentResolver().query(mediaUri(),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATA);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String folder = FileUtil_lenovo.getFolderPath(cursor.getString(0));
                    if (!TextUtils.isEmpty(folder)) {
                        // The set keeps each folder once, however many rows share it.
                        mediaFolders.add(folder);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // album already holds the camera folders the adapter always lists
        for (String key : pathMap.keySet()) {
            // A chosen folder gets an empty list only when absent, so entries already in album are
            // kept; a later put from the scan replaces the empty list.
            if (!album.containsKey(key)) {
                album.put(key, new ArrayList<String>());
            }
        }
        for (String folder : mediaFolders) {
            File folderFile = new File(folder);
            // Folders MediaStore still lists but that are gone from disk are skipped.
            if (!folderFile.exists()) continue;
            File[] files = folderFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Only files directly inside the folder count, not subfolders, and the list
                    // comes from the disk rather than from the MediaStore rows.
                    return !pathname.isDirectory() && isMedia(pathname.getName());
                }
            });
            // listFiles returns null when the path cannot be listed as a directory. Such folders,
            // and those with no matching files, are left out unless chosen.
            if (files == null || files.length == 0) continue;
            List<String> mediaList = new ArrayList<>();
            for (File file : files) {
                mediaList.add(file.getAbsolutePath());
            }
            album.put(folder, mediaList);
        }
        // The keys are rebuilt before notifying so the adapter sees the folders just added.
        generateKeyList(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back returns the selection, as the confirm button does
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmSelection();
            // Returning true keeps the default back handling from also closing the screen without
            // a result.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button uses this listener; the header controls have their own.
        if (view.getId() == R.id.btn_confirm) {
            confirmSelection();
        }
    }

    private void confirmSelection() {
        Intent intent = new Intent();
        // HashMap is Serializable, so the map travels as a Serializable extra.
        intent.putExtra(INTENT_NAME, pathMap);
        setResult(RESULT_CODE, intent);
        finish();
    }
}
