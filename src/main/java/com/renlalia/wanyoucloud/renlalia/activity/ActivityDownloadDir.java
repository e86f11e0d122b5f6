/*
 * Builds the list of storage roots from MyLocalHostServer once, then lets show() refill the
 * folders and names lists and the path text for whichever folder is on screen. Those two lists are
 * filled in the same order, so row i of the list always maps back to folders[i]. The current field
 * records the folder on screen, and both buttons in onClick act on it: up moves to the parent or
 * to the root list, and choose validates it and saves it. Saving writes the path to Configurations
 * and to the server before the result is set and the screen closes.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Chooses the default download folder. The user walks the phone's storage (internal storage and
 * the SD card) folder by folder and takes the one shown; it is saved as the default download
 * folder and the screen returns RESULT_CHOSEN (699). Extra "type" 1 means a download is waiting
 * for the choice.
 */
public class ActivityDownloadDir extends BaseActivity implements View.OnClickListener {
    /**
     * Set only after a folder has been saved. Closing through the action bar arrow never calls
     * setResult, so the caller then sees Activity's default result.
     */
    private static final int RESULT_CHOSEN = 699;

    /**
     * Kept index-aligned with names: entry i is the folder behind row i. show() clears and refills
     * both lists together.
     */
    private final List<File> folders = new ArrayList<>();
    /**
     * The adapter is built on this same list object, so it must be changed in place. Changes
     * appear only after notifyDataSetChanged.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvPath;
    /**
     * Folder shown; null shows the storage roots.
     */
    private File current;
    /**
     * Filled once in onCreate. The internal root is always first, and the SD card root follows
     * only when the server reports a card. rootOf, show(null) and the up button all read it.
     */
    private final List<File> roots = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h8_activity_download_dir);
        initActionBar();
        TextView tvCurrent = findViewById(R.id.h8_download_current);
        String saved = Configurations.getDownDefault(this);
        // Type 1, or no saved folder, shows the prompt text instead of naming the current default.
        // An empty saved string counts the same as no saved folder.
        if (getIntent().getIntExtra("type", 0) == 1 || TextUtils.isEmpty(saved)) {
            tvCurrent.setText(R.string.h8_download_dir_needed);
        } else {
            tvCurrent.setText(getString(R.string.h8_download_dir_current, saved));
        }
        tvPath = findViewById(R.id.h8_download_path);
        ListView listView = findViewById(R.id.h8_download_list);
        // Passing names itself, not a copy, is what lets show() change the rows by editing the
        // list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This works because show() adds to folders and names in the same order. Tapping
                // the third row opens folders.get(2), whether that is a root or a sub-folder.
                show(folders.get(position));
            }
        });
        findViewById(R.id.h8_download_up).setOnClickListener(this);
        findViewById(R.id.h8_download_choose).setOnClickListener(this);

        // Roots must be in place before the first show() call below, because rootOf and show(null)
        // both read them.
        MyLocalHostServer server = MyLocalHostServer.getInstance();
        roots.add(new File(server.getInternalRootDir().nodePath()));
        if (server.isHasSdcard()) {
            roots.add(new File(server.getSdcardRootDir().nodePath()));
        }
        File start = TextUtils.isEmpty(saved) ? null : new File(saved);
        // Picks the first folder to show. A saved folder that still exists and lies under a root
        // opens directly. If it was deleted or lies outside every root, one root opens that root,
        // and two roots show the root list. Example: saved "/storage/emulated/0/Download", still
        // present under an internal root of "/storage/emulated/0", opens that folder.
        show(start != null && start.isDirectory() && rootOf(start) != null ? start : (roots.size() == 1 ? roots.get(0) : null));
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) return;
        // The throwaway LinearLayout only lets inflate resolve the layout's parameters; with
        // attachToRoot false nothing is added to it.
        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.h8_download_dir_title);
        view.findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.iv_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setResult, so nothing is saved.
                finish();
            }
        });
    }

    /**
     * Returns the root that contains file, or that is file itself, or null. Appending the
     * separator stops a sibling with a shared prefix from matching. With root "/storage/ABCD", the
     * path "/storage/ABCD-2/x" fails, because it does not start with "/storage/ABCD/".
     */
    private File rootOf(File file) {
        String path = file.getAbsolutePath();
        for (File root : roots) {
            String rootPath = root.getAbsolutePath();
            if (path.equals(rootPath) || path.startsWith(rootPath + File.separator)) {
                return root;
            }
        }
        return null;
    }

    /**
     * Lists the visible sub-folders of folder, by name; null lists the storage roots.
     */
    private void show(File folder) {
        // current is set first so the up and choose buttons always act on the folder whose
        // contents are listed.
        current = folder;
        folders.clear();
        names.clear();
        if (folder == null) {
            folders.addAll(roots);
            for (File root : roots) {
                names.add(root.getAbsolutePath());
            }
            tvPath.setText("");
        } else {
            // listFiles returns null when the folder cannot be read or is no longer a directory;
            // that case leaves the list empty but still shows the path. Plain files and names
            // starting with "." are filtered out.
            File[] children = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory() && !file.getName().startsWith(".");
                }
            });
            if (children != null) {
                // Sorting ignores case, so "alpha", "Beta", "camera" keep that order, where a
                // plain compare would put "Beta" first.
                Arrays.sort(children, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
                for (File child : children) {
                    folders.add(child);
                    names.add(child.getName());
                }
            }
            tvPath.setText(folder.getAbsolutePath());
        }
        // Needed because folders and names were edited in place; without it the ListView keeps
        // drawing the old rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.h8_download_up) {
            // On the root list there is nothing above, so the button does nothing.
            if (current == null) return;
            // File.equals compares paths, so this matches when current was built from the same
            // path as a root. With a single root there is no root list to climb to, and the button
            // does nothing.
            if (roots.contains(current)) {
                // above a root come the roots themselves, when there are several
                if (roots.size() > 1) show(null);
            } else {
                // Folders are reached only by descending from a root, or from a start folder that
                // rootOf placed under one. So for a non-root folder the parent is its root or a
                // folder below it.
                show(current.getParentFile());
            }
        } else if (id == R.id.h8_download_choose) {
            // Refuses three cases: the root list (null), a folder removed since it was listed, and
            // a folder the app cannot write to. Each shows the failure toast and keeps the screen
            // open.
            if (current == null || !current.isDirectory() || !current.canWrite()) {
                ToastTool.errorShow(getString(R.string.h8_download_dir_failed), this);
                return;
            }
            String path = current.getAbsolutePath();
            // The path is stored as the default and handed to the server, in that order, before
            // the result is set and the screen closes.
            Configurations.setDownDefault(path, this);
            MyLocalHostServer.getInstance().setDownloadDir(path, this);
            setResult(RESULT_CHOSEN);
            finish();
        }
    }
}
