/*
 * Shows the change list of the first file in the shared selection. onCreate takes that file, sets
 * a custom action bar and a pull-to-refresh list, and loads the list at once. reflashList sends
 * the file's real path through RequestUtils.getChangedList with a MyObserver callback. When
 * "result" is 1, the JSON is parsed into ChangeListData, replaces mList and goes to the adapter;
 * the size then picks either the list or the empty layout. Any other result, or a failure, shows
 * the empty layout, and both callbacks end the refresh indicator.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.ChangeListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterChangeDetailList2;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

import java.util.ArrayList;
import java.util.List;

public class ActivityChangeDetail_lenovo extends BaseActivity {
    public static final String TAG = "ActivityChangeDetail";
    private AdapterChangeDetailList2 adapterList;
    private AbsFile file;
    private RecyclerView recyclerView;
    private LinearLayout mLlEmpty;
    private SmartRefreshLayout list_change;
    /**
     * This one list instance is cleared and refilled on every refresh and handed to the adapter
     * each time.
     */
    private List<ChangeListData.ListBean> mList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it while it runs; the status bar colour
        // is then set here to white after the content view.
        isinitStatusBar = false;
        // Only the first selected file is used; get(0) needs the selection to hold at least one
        // file, or onCreate throws before any view is built.
        file = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_detail_lenovo);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        mLlEmpty=findViewById(R.id.layout_empty);
        initActionbar();
        initlist();
    }

    private void initlist() {
        list_change = findViewById(R.id.list_change);
        list_change.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull reissues the same request and replaces the whole list.
                reflashList();
            }
        });
        list_change.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more only closes its indicator, since one request returns the full list.
                list_change.finishLoadMore();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        adapterList=new AdapterChangeDetailList2();
        recyclerView.setAdapter(adapterList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // The adapter and layout manager are set first, so the first response has a list to fill.
        reflashList();

    }
    private void reflashList() {
        MyObserver ob = new MyObserver(this) {

            @Override
            public void onSuccess(JsonObject jsonObject) {
                Log.e(TAG, jsonObject.toString());
                // Stops the pull indicator before the result is examined, whichever branch
                // follows.
                list_change.finishRefresh();

                // Only a result of 1 counts as success; any other value leaves the old adapter
                // contents hidden behind the empty layout.
                if (jsonObject.get("result").getAsInt() == 1) {

                    // Gson maps the whole response object, so the list that getList returns comes
                    // from the same JSON as the result code.
                    ChangeListData data = new Gson().fromJson(jsonObject, ChangeListData.class);

                    mList.clear();
                    mList.addAll(data.getList());

                    adapterList.setList(mList);

                    // For example, 3 entries show the list and hide the empty view; 0 entries do
                    // the reverse.
                    if (mList.size() > 0) {
                        mLlEmpty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        mLlEmpty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } else {
                    mLlEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                list_change.finishRefresh();
                mLlEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }
        };
        // mcontext comes from the base class; the response comes back through ob's onSuccess or
        // onFailure.
        RequestUtils.getChangedList(mcontext, ob, file.getRealPath());

    }
    private void initActionbar() {
        ActionBar ab = getActionBar();
        if (ab != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo,new LinearLayout(this), false);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(view);
            ImageView iconBack = (ImageView) view.findViewById(R.id.iv_action);
            iconBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView tv_right = view.findViewById(R.id.tv_right);
            title.setText(R.string.change_detail);

            tv_right.setVisibility(View.GONE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

    }

}
