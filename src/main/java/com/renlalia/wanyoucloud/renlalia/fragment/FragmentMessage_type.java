/*
 * Shows one category of messages as a paged, pull-to-refresh list, and lets the user open, select
 * and delete them. The category comes from the "type" argument set by getInstance. onCreateView
 * binds the views, wires the listeners and fires the first refreshData. refreshData resets the
 * page to 1 and replaces the adapter data, while loadmoreData appends the next page; both advance
 * page only on a result of 1. Selection lives in mSelectIds as string ids alongside each bean's
 * select flag, and the host MessageActivity is told the count after each change made in
 * selectAllMsg and selectItem.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.MessageListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMessageDetails;
import com.renlalia.wanyoucloud.renlalia.activity.MessageActivity;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterMessageList_lenovo;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按消息类型显示列表的fragment
 */

public class FragmentMessage_type extends RxFragment implements View.OnClickListener {

    public static final String TAG = "FragmentMessage";
    private Context mcontext;
    private RefreshLayout refreshLayout;
    private View view;
    private TextView mTvClearUnread;
    private RecyclerView recyclerView;
    private AdapterMessageList_lenovo mAdapterMessageList_lenovo;
    /**
     * Next page to request, counted from 1: refreshData resets it to 1 and each successful page
     * increments it, so after a refresh it is 2 and the first load-more asks for page 2.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Re-read from the arguments in onCreateView, which covers a fragment recreated through the
     * no-argument constructor, where setType is never called.
     */
    private int type;
    private ConstraintLayout message_empty;
    private LinearLayout mLlDeleted;
    /**
     * Selected message ids stored as decimal strings; this list is what deleteNotice receives, and
     * its size is compared with the adapter size to decide whether every row is selected.
     */
    private List<String> mSelectIds = new ArrayList<>();
    /**
     * While true, a row tap toggles selection instead of opening the details screen.
     */
    private boolean isShow;

    public FragmentMessage_type() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_type_lenovo, container, false);
        mcontext = getContext();
        // The argument overrides the field only when present; without a "type" key the current
        // field value serves as the default.
        if (getArguments() != null) {
            type = getArguments().getInt("type", type);
        }
        // initView must run first because the listeners, the adapter setup and refreshData all use
        // the views it finds; refreshData also needs mcontext set above, or it returns without
        // loading.
        initView(view);
        initListener();
        initRecyclerview();
        refreshData();
        return view;
    }

    private void initRecyclerview() {
        LinearLayoutManager manager = new LinearLayoutManager(mcontext);
        recyclerView.setLayoutManager(manager);
        mAdapterMessageList_lenovo = new AdapterMessageList_lenovo();
        recyclerView.setAdapter(mAdapterMessageList_lenovo);
        // Only the ll_2 child reports child clicks, and it toggles selection whether or not the
        // select bar is shown.
        mAdapterMessageList_lenovo.addChildClickViewIds(R.id.ll_2);
        mAdapterMessageList_lenovo.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.ll_2) {
                    selectItem(position);
                }
            }
        });
        mAdapterMessageList_lenovo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (adapter == null) {
                    return;
                }
                if (isShow) {
                    selectItem(position);
                } else {
                    // The bean is fetched before the request so that both callbacks open the
                    // details for the tapped row.
                    final MessageListData.ListBean bean = mAdapterMessageList_lenovo.getData().get(position);
                    MyObserver<JsonObject> observer = new MyObserver<JsonObject>(mcontext, false) {
                        @Override
                        public void onSuccess(JsonObject result) {
                            // The status is set to 2 locally so the row redraws after
                            // notifyDataSetChanged; the activity's refreshData runs only when the
                            // server result is 1.
                            bean.setStatus(2);
                            startActivity(new Intent(mcontext, ActivityMessageDetails.class)
                                    .putExtra("data", (Serializable) bean));
                            if (result.get("result").getAsInt() == 1) {
                                ((MessageActivity) getActivity()).refreshData();
                            }
                            mAdapterMessageList_lenovo.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable e, String errorMsg) {
                            // On failure the details still open, but the bean keeps its status and
                            // the activity is not refreshed.
                            startActivity(new Intent(mcontext, ActivityMessageDetails.class)
                                    .putExtra("data", (Serializable) bean));
                            Log.e(TAG, "onFailure:" + errorMsg);
                        }
                    };
                    // A normal tap first sends setNoticeRed with the message id and 0; the details
                    // screen opens from whichever callback fires, so it opens only after the
                    // request ends.
                    RequestUtils.setNoticeRed(FragmentMessage_type.this, Configurations.getUserToken(getActivity()), observer, bean.getId(), 0);
                }

            }
        });
        // Pull-down reloads from page 1; pull-up appends the page held in the page field.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadmoreData();
            }
        });
    }

    private void initListener() {
        mTvClearUnread.setOnClickListener(this);
        mLlDeleted.setOnClickListener(this);
    }

    private void initView(View view) {
        mLlDeleted = view.findViewById(R.id.ll_deleted);
        refreshLayout = view.findViewById(R.id.smartRefresh);
        recyclerView = view.findViewById(R.id.recyclerView);
        message_empty = view.findViewById(R.id.message_empty);
        mTvClearUnread = view.findViewById(R.id.tv_clear_unread);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Loads page 1 and replaces the list; it returns early if onCreateView has not yet set
     * mcontext.
     */
    public void refreshData() {
        if (mcontext == null) {
            return;
        }
        // Reset before the request so that the query asks for page 1.
        page = 1;
        MyObserver<JsonObject> observer = new MyObserver<JsonObject>(mcontext, false) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject.get("result").getAsInt() == 1) {
                    MessageListData data = new Gson().fromJson(jsonObject, MessageListData.class);
                    // A refresh clears the selection and hides the delete bar, since the new rows
                    // replace the ones that were selected.
                    mSelectIds.clear();
                    mLlDeleted.setVisibility(View.GONE);
                    // An empty first page shows the empty view and hides the list, and empties the
                    // adapter data.
                    if (data.getList().size() == 0) {
                        mAdapterMessageList_lenovo.setNewData(data.getList());
                        message_empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        message_empty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        mAdapterMessageList_lenovo.setNewData(data.getList());
                        mAdapterMessageList_lenovo.notifyDataSetChanged();
                    }

                    // After a successful refresh page becomes 2, ready for loadmoreData.
                    page++;
                    refreshLayout.finishRefresh();
                } else {
                    // A result other than 1 toasts the server message and leaves page unchanged.
                    ToastTool.shortShow(jsonObject.get("resultMessage").getAsString(), mcontext, false);
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e(TAG, "onFailure:" + errorMsg);
                refreshLayout.finishRefresh();
            }

        };
        RequestUtils.getNoticeList(this, Configurations.getUserToken(getActivity()), observer, type, page, pageSize);
    }

    /**
     * Requests the page in the page field and appends its rows to the adapter's existing list.
     */
    public void loadmoreData() {
        MyObserver<JsonObject> observer = new MyObserver<JsonObject>(mcontext, false) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject.get("result").getAsInt() == 1) {
                    MessageListData data = new Gson().fromJson(jsonObject, MessageListData.class);
                    // The empty view shows only when the new page and the current list are both
                    // empty; an empty page after existing rows leaves them as they are, yet page
                    // still advances, for example from 3 to 4.
                    if (data.getList().size() == 0 && mAdapterMessageList_lenovo.getData().size() == 0) {
                        message_empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        message_empty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter's own list is extended in place and passed back, so the
                        // adapter keeps the same list object.
                        List<MessageListData.ListBean> data1 = mAdapterMessageList_lenovo.getData();
                        data1.addAll(data.getList());
                        mAdapterMessageList_lenovo.setNewData(data1);
                        mAdapterMessageList_lenovo.notifyDataSetChanged();
                    }
                    page++;
                    refreshLayout.finishRefresh();
                } else {
                    ToastTool.shortShow(jsonObject.get("resultMessage").getAsString(), mcontext, false);
                    refreshLayout.finishRefresh();
                }
                // Runs after either branch so the load-more footer stops.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A failed load leaves page unchanged, so the next load-more asks for the same
                // page.
                refreshLayout.finishLoadMore();
            }

        };
        Log.e(TAG, "page:"+page );
        RequestUtils.getNoticeList(this, Configurations.getUserToken(getActivity()), observer, type, page, pageSize);
    }

    /**
     * The type is kept in the field and in the arguments, and passed to every list request. It defaults to 0 when
     * not set.
     */
    public static Fragment getInstance(int type) {
        Fragment fragment = new FragmentMessage_type();
        ((FragmentMessage_type) fragment).setType(type);
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // Only the two views registered in initListener reach this switch.
        switch (view.getId()) {
            case R.id.tv_clear_unread:
                clearAllMessage();
                break;
            case R.id.ll_deleted:
                deletedMsg();
                break;
        }
    }

    /**
     * Must be called after onCreateView, because the adapter is created in initRecyclerview.
     */
    public void showSelectBar(boolean isShow) {
        this.isShow = isShow;
        mAdapterMessageList_lenovo.showSelectBar(isShow);
    }

    public void clearAllMessage() {
        // Any success callback reloads the list from page 1; the result field is not checked here.
        MyObserver<JsonObject> observer = new MyObserver<JsonObject>(mcontext, false) {
            @Override
            public void onSuccess(JsonObject result) {
                refreshData();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e(TAG, "onFailure:" + errorMsg);
            }

        };
        // Sends setNoticeRed with 0 and 1, a different argument pair from the single-row tap,
        // which passes the message id and 0.
        RequestUtils.setNoticeRed(this, Configurations.getUserToken(BaseApplication.getThis()), observer, 0, 1);
    }

    /**
     * Rebuilds the selection from scratch: ids are cleared first, so deselecting leaves it empty
     * and selecting adds each loaded row's id once.
     */
    public void selectAllMsg(boolean isSelect) {
        mSelectIds.clear();
        if (mAdapterMessageList_lenovo == null) {
            return;
        }
        List<MessageListData.ListBean> data = mAdapterMessageList_lenovo.getData();
        // With no rows it returns before the activity is told, so the activity's select-all state
        // is left as it was.
        if (data == null || data.size() == 0) {
            return;
        }
        if (isSelect) {
            for (MessageListData.ListBean bean : data) {
                mSelectIds.add(String.valueOf(bean.getId()));
                bean.setSelect(true);
            }
        } else {
            for (MessageListData.ListBean bean : data) {
                bean.setSelect(false);
            }
        }

        ((MessageActivity) getActivity()).setSelectAll(mAdapterMessageList_lenovo.getData().size() == mSelectIds.size(),mSelectIds.size());
        // The delete bar shows only while at least one id is selected.
        if (mSelectIds.size() > 0) {
            mLlDeleted.setVisibility(View.VISIBLE);
        } else {
            mLlDeleted.setVisibility(View.GONE);
        }
        mAdapterMessageList_lenovo.notifyDataSetChanged();
    }

    /**
     * Toggles row i: an id already in mSelectIds is removed and its flag cleared, otherwise it is
     * added and the flag set. Example: with rows of ids 5 and 7, tapping row 0 twice gives ["5"]
     * and then an empty list.
     */
    public void selectItem(int i) {
        if (mAdapterMessageList_lenovo == null) {
            return;
        }
        List<MessageListData.ListBean> data = mAdapterMessageList_lenovo.getData();
        // Positions past the end of the data are ignored.
        if (data.size() <= i) {
            return;
        }
        int id = data.get(i).getId();
        boolean flag = false;
        for (String s : mSelectIds) {
            // The stored string is parsed back to a number so that it can be matched against the
            // int id.
            if (id == Integer.valueOf(s)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            mSelectIds.add(String.valueOf(id));
        } else {
            // remove with a String argument removes the first element equal to it, not an element
            // at an index.
            mSelectIds.remove(String.valueOf(id));
        }
        mAdapterMessageList_lenovo.getData().get(i).setSelect(!flag);
        mAdapterMessageList_lenovo.notifyItemChanged(i);
        ((MessageActivity) getActivity()).setSelectAll(mAdapterMessageList_lenovo.getData().size() == mSelectIds.size(),mSelectIds.size());
        if (mSelectIds.size() > 0) {
            mLlDeleted.setVisibility(View.VISIBLE);
        } else {
            mLlDeleted.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes every selected id in one request; it does nothing before the view exists or when
     * nothing is selected.
     */
    private void deletedMsg() {
        if (mcontext == null) {
            return;
        }
        if (mSelectIds.size() == 0) {
            return;
        }
        // This observer uses the one-argument MyObserver constructor, while the other requests
        // here pass false as a second argument.
        MyObserver<JsonObject> observer = new MyObserver<JsonObject>(mcontext) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                Log.e(TAG, "result:" + jsonObject.toString());
                if (jsonObject.get("result").getAsInt() == 1) {
                    if (mcontext == null) {
                        return;
                    }
                    // After a successful delete the selection and delete bar are cleared and the
                    // list reloads from page 1.
                    mLlDeleted.setVisibility(View.GONE);
                    mSelectIds.clear();
                    refreshData();
                } else {
                    ToastTool.shortShow(jsonObject.get("resultMessage").getAsString(), mcontext, false);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A failed delete keeps the selection, so the user can retry with the same ids.
                ToastTool.shortShow(errorMsg, mcontext, false);
                refreshLayout.finishRefresh();
            }
        };
        RequestUtils.deleteNotice(this, Configurations.getUserToken(getActivity()), observer, mSelectIds);
    }
}
