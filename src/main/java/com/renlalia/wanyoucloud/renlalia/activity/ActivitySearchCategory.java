/*
 * Filters the static CATEGORY_DATA list by file name and returns the tapped result's node path and
 * real path to the caller. A search starts from the action-bar search text or from Enter.
 * startSearch refills fileList, which the adapter holds, and then redraws the list. The search-bar
 * hint names the phone or the current remote server. In remote mode with no current server, a
 * toast shows and the activity finishes before the list is set up.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.file.AbsFileFilter;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterSearchFile;
import com.renlalia.wanyoucloud.renlalia.controls.MySearchBar;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchCategory extends BaseActivity {
    private static final String TAG = "ActivitySearchResult";
    public static final String RESULT_NAME_PATH = "RESULT_NAME_PATH";
    public static final String RESULT_ID_PATH = "RESULT_ID_PATH";
    /**
     * The result code the caller receives alongside the two path extras.
     */
    public static final int RESULT_SEARCH = 999;

    private MySearchBar sb;
    private TextView tv_search;

    private ListView lv_result;
    private AdapterSearchFile adapterSearchFile;

    /**
     * Public and static. startSearch only reads it, so the search covers whatever it holds at that
     * moment.
     */
    public static List<AbsFile> CATEGORY_DATA = new ArrayList<>();
    /**
     * The adapter is built on this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    public List<AbsFile> fileList = new ArrayList<>();
    private MyFileFilter myFilter = new MyFileFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category);
        initActionBar();
        initView();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_search, null);
            actionBar.setCustomView(customView);

            sb = customView.findViewById(R.id.sb);

            tv_search = customView.findViewById(R.id.tv_search);
            tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch();
                }
            });

            ImageView iv_back = (ImageView) customView.findViewById(R.id.iv_action);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initView() {
        String hint = "";
        if (MySubjects.getInstance().getServerSubject().isCurrentLocal()) {
            hint = String.format(getString(R.string.search_in), getString(R.string.mobile_phone));
        } else {
            AbsServer current = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
            // The early return skips sb.setHint and the list setup, since the activity is already
            // finishing.
            if (current == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.account_information_error), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            hint = String.format(getString(R.string.search_in), MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().getDisplayAddress());
        }
        sb.setHint(hint);

        //==============================ListView====================================
        lv_result = findViewById(R.id.lv_search_result);
        adapterSearchFile = new AdapterSearchFile(this, fileList);
        lv_result.setAdapter(adapterSearchFile);
        lv_result.setOnItemClickListener(new MyItemClickListener());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Searching on every action except UP means one Enter press searches once, on the down
            // event. The event still goes on to super.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                startSearch();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void startSearch() {
        String key = sb.getText().toString();
        // An empty key shows the search_error toast and leaves the previous results in place.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }
        fileList.clear();
        // The filter's default pattern is overwritten before every search.
        myFilter.reg = key;
        for (AbsFile file : CATEGORY_DATA) {
            if (myFilter.accept(file)) {
                fileList.add(file);
            }
        }
        // The key is passed to the adapter along with the refreshed list.
        adapterSearchFile.setRegString(key);
        adapterSearchFile.notifyDataSetChanged();
    }

    class MyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes fileList, the same list the adapter shows.
            AbsFile file = fileList.get(position);
            Intent intent = new Intent();
            intent.putExtra(RESULT_NAME_PATH, file.getFullPath().nodePath());
            intent.putExtra(RESULT_ID_PATH, file.getFullPath().realPath());
            setResult(RESULT_SEARCH, intent);
            finish();
        }
    }

    /**
     * With these defaults, a match is a case-insensitive substring match on readable files only.
     * The key "IMG" matches "img_01.jpg" but not a folder named "IMG".
     */
    class MyFileFilter implements AbsFileFilter {
        String reg = "test";
        boolean caseSensitive = false;
        boolean wholeWordMatching = false;
        boolean showFilesOnly = true;

        @Override
        public boolean accept(final AbsFile file) {
            // Unreadable entries are rejected before the directory and name tests.
            if (!file.isReadable())
                return false;
            if (showFilesOnly && file.isDirectory())
                return false;
            if (caseSensitive) {
                return wholeWordMatching ? file.getFileName().equals(reg) : file.getFileName().contains(reg);
            } else {
                return wholeWordMatching ? file.getFileName().toLowerCase().equals(reg.toLowerCase()) :
                        file.getFileName().toLowerCase().contains(reg.toLowerCase());
            }
        }
    }
}
