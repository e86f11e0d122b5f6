/*
 * Shows a paged list of file messages for the user passed in the intent, fetched with
 * RequestUtils.getUserMessageList and parsed by Gson into FileMessageDetailListData. onCreate sets
 * up the views, action bar and adapter before it calls refreshData, because the response callbacks
 * write into mFileMsgDetailAdapter and mSmartRefreshLayout. The shared page counter links the
 * calls: refreshData resets it to 1 and replaces the list, and each pull-up load-more requests the
 * current page and inserts the result at the top of the list. A response counts as successful only
 * when its "result" field equals 1.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.fentelin.unetworking.transport.model.bean.FileMessageDetailListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.adapter.FileMsgDetailAdapter;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.util.List;

public class ActivityFileMsgDetail extends BaseActivity {
    public static final String TAG = "ActivityFileMsgDetail";
    /**
     * Set from the "USER_ID" extra, and becomes -1 when that extra is missing.
     */
    private int userId;
    private String userName;

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private FileMsgDetailAdapter mFileMsgDetailAdapter;
    /**
     * Next page to request, counted from 1; refreshData resets it and each successful response
     * advances it.
     */
    private int page = 1;
    private int pageSize = 20;//每页数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_msg_detail);

        // The extras are read before initActionbar because the title comes from userName.
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getIntExtra("USER_ID", -1);
            userName = intent.getStringExtra("USER_NAME");
        }

        // initView must run before initRecyclerview, which uses mRecyclerView, and both must run
        // before refreshData, whose callback fills the adapter and ends the refresh animation.
        initView();
        initActionbar();
        initRecyclerview();

        refreshData();
    }


    /**
     * Loads the first 20 messages with fixed arguments instead of page and pageSize, and replaces
     * the adapter data. It advances page only when the list is non-empty, whereas refreshData
     * advances it on every result of 1.
     */
    private void initData() {
        RequestUtils.getUserMessageList(this, Configurations.getUserToken(this), userId, 1, 20, new MyObserver(this) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                int result = jsonObject.get("result").getAsInt();
                if (result == 1) {
                    FileMessageDetailListData fileMessageDetailListData = new Gson().fromJson(jsonObject, FileMessageDetailListData.class);
                    if (fileMessageDetailListData.getList() != null && fileMessageDetailListData.getList().size() > 0) {
                        List<FileMessageDetailListData.ListBean> list = fileMessageDetailListData.getList();
                        mFileMsgDetailAdapter.setNewData(list);
                        page++;
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e(TAG, "onFailure:" + msg);
            }
        });
    }


    /**
     * Replaces the action bar with a custom layout whose back icon finishes the activity. The
     * title shows userName only when it is non-empty, otherwise the layout's own text stays, and
     * the right-hand text view is hidden.
     */
    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View v = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(v);
            ImageView iv_back = v.findViewById(R.id.iv_action);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView tv_title = v.findViewById(R.id.title);
            TextView tv_right = v.findViewById(R.id.tv_right);
            if (!TextUtils.isEmpty(userName)) {
                tv_title.setText(userName);
            }
            tv_right.setVisibility(View.GONE);

        }
    }

    private void initRecyclerview() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // stackFromEnd makes the list fill from the bottom, so a short list sits against the lower
        // edge.
        linearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mFileMsgDetailAdapter = new FileMsgDetailAdapter(this);
        // Only child views registered here raise onItemChildClick, so the file name view must be
        // listed for the listener below to fire.
        mFileMsgDetailAdapter.addChildClickViewIds(R.id.tv_file_name);
        mRecyclerView.setAdapter(mFileMsgDetailAdapter);

        mFileMsgDetailAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                if (viewId == R.id.tv_file_name) {
                    Log.e(TAG, "position:" + position);
                    if (adapter != null && adapter.getData() != null) {
                        // Returns early for a position past the end of the data, for example a
                        // click delivered after the list was replaced by a shorter one.
                        if (adapter.getData().size() <= position) {
                            return;
                        }
                        FileMessageDetailListData.ListBean listBean = (FileMessageDetailListData.ListBean) adapter.getData().get(position);
                        String filePath = listBean.getNodeInfo().getFile_path();
                        // Strips the title and the one separator character before it from the end
                        // of the path. For file_path "/a/b/doc.txt" (12 chars) and title "doc.txt"
                        // (7 chars), the end index is 12 - 8 = 4, giving "/a/b". A title longer
                        // than the path minus one gives a negative index, and substring then
                        // throws StringIndexOutOfBoundsException.
                        String prefixPath = filePath.substring(0, filePath.length() - (listBean.getNodeInfo().getTitle().length() + 1));
                    }
                }
            }
        });
    }

    /**
     * Requests the current page and inserts its items at position 0, above the ones already shown.
     * page advances on any result of 1, even for an empty page. finishLoadMore runs on both
     * success and failure, so the footer stops loading whichever way the call ends. Example: after
     * refreshData succeeds page is 2, so the first load-more asks for page 2 with 20 items and
     * leaves page at 3.
     */
    private void scrollLoadMore() {
        RequestUtils.getUserMessageList(this, Configurations.getUserToken(this), userId, page, pageSize, new MyObserver(this, false) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                int result = jsonObject.get("result").getAsInt();
                if (result == 1) {
                    FileMessageDetailListData fileMessageDetailListData = new Gson().fromJson(jsonObject, FileMessageDetailListData.class);
                    if (fileMessageDetailListData.getList() != null && fileMessageDetailListData.getList().size() > 0) {
                        List<FileMessageDetailListData.ListBean> list = fileMessageDetailListData.getList();
                        mFileMsgDetailAdapter.addData(0, list);
                    }
                    page++;
                }
                if (mSmartRefreshLayout != null) {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e(TAG, "onFailure:" + msg);
                if (mSmartRefreshLayout != null) {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Restarts paging and replaces the adapter's data with the first page. An empty or missing
     * list leaves the old items in place, yet page still becomes 2 on a result of 1. finishRefresh
     * is called on both outcomes to end the pull-down animation.
     */
    public void refreshData() {
        // Reset before the request so the call sends page 1, and the callback's increment then
        // leaves page at 2.
        page = 1;
        RequestUtils.getUserMessageList(this, Configurations.getUserToken(this), userId, page, pageSize, new MyObserver(this) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                int result = jsonObject.get("result").getAsInt();
                if (result == 1) {
                    FileMessageDetailListData fileMessageDetailListData = new Gson().fromJson(jsonObject, FileMessageDetailListData.class);
                    if (fileMessageDetailListData.getList() != null && fileMessageDetailListData.getList().size() > 0) {
                        List<FileMessageDetailListData.ListBean> list = fileMessageDetailListData.getList();
                        mFileMsgDetailAdapter.setNewData(list);
                    }
                    page++;
                }
                if (mSmartRefreshLayout != null) {
                    mSmartRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e(TAG, "onFailure:" + msg);
                if (mSmartRefreshLayout != null) {
                    mSmartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Binds the pull-down gesture to refreshData and the pull-up gesture to scrollLoadMore. Both
     * of these update the same page field.
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mSmartRefreshLayout = findViewById(R.id.smartRefresh);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                scrollLoadMore();
            }
        });
    }

    /**
     * Returns the first visible adapter position. A LinearLayoutManager, including subclasses such
     * as GridLayoutManager, reports it directly. A StaggeredGridLayoutManager reports one position
     * per span, and the smallest is taken. Any other manager gives -1. For span positions {4, 2,
     * 5} the result is 2.
     */
    private int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager)
                    .findFirstVisibleItemPositions(null);
            int minPosition = positions[0];
            for (int pos : positions) {
                if (pos < minPosition) {
                    minPosition = pos;
                }
            }
            return minPosition;
        }
        return -1;
    }
}
