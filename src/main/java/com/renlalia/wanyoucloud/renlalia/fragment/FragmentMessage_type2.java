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
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.FileMessageListData;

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
import com.renlalia.wanyoucloud.renlalia.activity.ActivityFileMsgDetail;
import com.renlalia.wanyoucloud.renlalia.activity.MessageActivity;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterMessageList_lenovo2;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list with pull-to-refresh, paging, multi-select delete and clear-unread. The host
 * activity is cast to MessageActivity, so it must be one.
 */
public class FragmentMessage_type2 extends RxFragment implements View.OnClickListener {

    public final static String TAG = "FragmentMessage";
    private View view;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private int page = 1;
    private Context mcontext;
    private int pageSize = 20;
    private AdapterMessageList_lenovo2 mAdapterMessageList_lenovo;
    private int type;
    private ConstraintLayout message_empty;
    private TextView mTvClearUnread;
    private boolean isShow;
    private LinearLayout mLlDeleted;
    private List<String> mSelectIds = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_type_lenovo,container,false);
        mcontext = getContext();
        initView(view);
        initListener();
        initRecyclerview();
        // The first page loads only after the adapter and listeners exist, because the reply
        // callback writes to them.
        refreshData();
        return view;
    }

    public void selectAllMsg(boolean isOk) {
        // Selection is cleared first, so "select all" rebuilds it from the current rows and
        // "deselect" leaves it empty.
        mSelectIds.clear();
        if (mAdapterMessageList_lenovo == null) {
            return;
        }
        List<FileMessageListData.ListBean>datas = mAdapterMessageList_lenovo.getData();
        if (datas == null || datas.size() == 0) {
            return;
        }
        if (isOk) {
            for (FileMessageListData.ListBean listBean : datas
            ) {
                // Selected entries are user ids kept as decimal strings; deletedMsg turns them
                // back into Integers for the request.
                mSelectIds.add(String.valueOf(listBean.getUserId()));
                listBean.setSelect(true);
            }

        } else {
            for (FileMessageListData.ListBean listBean : datas
            ) {
                listBean.setSelect(false);
            }
        }

        ((MessageActivity)getActivity()).setSelectAll(mAdapterMessageList_lenovo.getData().size() == mSelectIds.size() ? true : false,mSelectIds.size());

        if (mSelectIds.size() > 0) {
            mLlDeleted.setVisibility(View.VISIBLE);
        } else {
            mLlDeleted.setVisibility(View.GONE);
        }
        mAdapterMessageList_lenovo.notifyDataSetChanged();
    }

    private void initRecyclerview() {
        LinearLayoutManager manager = new LinearLayoutManager(mcontext);
        recyclerView.setLayoutManager(manager);
        mAdapterMessageList_lenovo = new AdapterMessageList_lenovo2();
        recyclerView.setAdapter(mAdapterMessageList_lenovo);
        // Taps on ll_2 always toggle selection, whatever the mode.
        mAdapterMessageList_lenovo.addChildClickViewIds(R.id.ll_2);
        mAdapterMessageList_lenovo.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_2:
                        selectItem(position);
                        break;
                    default:

                }
            }
        });
        mAdapterMessageList_lenovo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (adapter == null) {
                    return;
                }
                // In select mode a row tap toggles selection; otherwise it opens the detail page.
                if (isShow) {
                    selectItem(position);
                } else {
                    List<FileMessageListData.ListBean> datas = (List<FileMessageListData.ListBean>) adapter.getData();
                    final FileMessageListData.ListBean bean = datas.get(position);

                    // Unread messages are marked as read first; the detail page opens either way
                    if(datas.get(position).getMsgCount()>0){
                        // The row is marked read on the server before the detail page opens. The
                        // local count is zeroed only on success; on failure the detail page still
                        // opens and the badge stays.
                        RequestUtils.FileClearUnread(FragmentMessage_type2.this, Configurations.getUserToken(BaseApplication.getThis()), datas.get(position).getUserId(), new MyObserver(mcontext) {
                            @Override
                            public void onSuccess(JsonObject jsonObject) {
                                // The row taken at tap time is used, even if the list was reloaded
                                // while the request ran.
                                int userId = bean.getUserId();
                                Intent intent = new Intent(mcontext, ActivityFileMsgDetail.class);
                                intent.putExtra("USER_ID", userId);
                                intent.putExtra("USER_NAME", bean.getUserName());
                                startActivity(intent);
                                bean.setMsgCount(0);
                                mAdapterMessageList_lenovo.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Throwable throwable, String msg) {
                                int userId = bean.getUserId();
                                Intent intent = new Intent(mcontext, ActivityFileMsgDetail.class);
                                intent.putExtra("USER_ID", userId);
                                intent.putExtra("USER_NAME", bean.getUserName());
                                startActivity(intent);
                            }
                        });
                    }else {
                        int userId = datas.get(position).getUserId();
                        Intent intent = new Intent(mcontext, ActivityFileMsgDetail.class);
                        intent.putExtra("USER_ID", userId);
                        intent.putExtra("USER_NAME", datas.get(position).getUserName());
                        startActivity(intent);
                    }

                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadmoreData();
            }
        });
    }

    public void selectItem(int position) {
        if (mAdapterMessageList_lenovo == null) {
            return;
        }
        List<FileMessageListData.ListBean> data = mAdapterMessageList_lenovo.getData();
        // Positions past the end of the list are ignored.
        if (data.size() <= position) {
            return;
        }

        int userId = data.get(position).getUserId();
        boolean isContain = false;
        for (String noticeId : mSelectIds) {
            // The string is parsed back to a number to compare, so this matches on the id's value.
            if (userId == Integer.valueOf(noticeId)) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            mSelectIds.add(String.valueOf(userId));
        } else {
            // Removal matches on the string, which works because it was added with the same
            // String.valueOf formatting.
            mSelectIds.remove(String.valueOf(userId));
        }
        // The row's flag follows its new membership, and only that row is redrawn.
        mAdapterMessageList_lenovo.getData().get(position).setSelect(!isContain);
        mAdapterMessageList_lenovo.notifyItemChanged(position);

        ((MessageActivity)getActivity()).setSelectAll(mAdapterMessageList_lenovo.getData().size() == mSelectIds.size() ? true : false,mSelectIds.size());
        // The delete bar is shown only while at least one row is selected.
        if (mSelectIds.size() > 0) {
            mLlDeleted.setVisibility(View.VISIBLE);
        } else {
            mLlDeleted.setVisibility(View.GONE);
        }

    }

    private void initListener() {
        mTvClearUnread.setOnClickListener(this);
        mLlDeleted.setOnClickListener(this);
    }

    private void initView(View view) {
        mLlDeleted = (LinearLayout) view.findViewById(R.id.ll_deleted);
        refreshLayout = (RefreshLayout)view.findViewById(R.id.smartRefresh);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        message_empty = (ConstraintLayout)view.findViewById(R.id.message_empty);
        mTvClearUnread = (TextView) view.findViewById(R.id.tv_clear_unread);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void refreshData() {
        // mcontext is set in onCreateView; any call before that does nothing.
        if (mcontext == null) {
            return;
        }
        page = 1;

        MyObserver myObserver = new MyObserver(mcontext,false) {
            @Override
            public void onSuccess(JsonObject JsonObject) {
                Log.e(TAG,"result:"+JsonObject.toString());
                // A result of 1 marks success; any other value only stops the refresh spinner.
                if(JsonObject.get("result").getAsInt()== 1){
                    FileMessageListData noticeListData = new Gson().fromJson(JsonObject, FileMessageListData.class);
                    mSelectIds.clear();
                    mLlDeleted.setVisibility(View.GONE);
                    if(noticeListData.getList().size()==0){
                        mAdapterMessageList_lenovo.setNewData(noticeListData.getList());
                        message_empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }else{
                        message_empty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        mAdapterMessageList_lenovo.setNewData(noticeListData.getList());
                        mAdapterMessageList_lenovo.notifyDataSetChanged();
                    }
                    // Refresh resets page to 1 and bumps it only on a successful reply, so the
                    // next load-more asks for page 2 (rows 21-40 at pageSize 20).
                    page++;
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                Log.e(TAG,msg);
                ToastTool.shortShow(msg,mcontext,false);
                refreshLayout.finishRefresh();
            }
        };
        RequestUtils.getFileMessageList(this,Configurations.getUserToken(getActivity()),myObserver,page,pageSize);
    }

    public void loadmoreData() {
        MyObserver myObserver = new MyObserver(mcontext,false) {
            @Override
            public void onSuccess(JsonObject JsonObject) {
                if(JsonObject.get("result").getAsInt()== 1){
                    FileMessageListData noticeListData = new Gson().fromJson(JsonObject, FileMessageListData.class);
                    // The empty view appears only when both the new page and the current list are
                    // empty; an empty later page keeps the existing rows visible.
                    if(noticeListData.getList().size() == 0 && mAdapterMessageList_lenovo.getData().size()==0){
                        message_empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }else{
                        message_empty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        List<FileMessageListData.ListBean> listBeans = mAdapterMessageList_lenovo.getData();
                        // New rows are appended to the adapter's own list in place, which is then
                        // handed back to setNewData.
                        listBeans.addAll(noticeListData.getList());
                        mAdapterMessageList_lenovo.setNewData(listBeans);
                        mAdapterMessageList_lenovo.notifyDataSetChanged();
                    }
                    // Page advances only when result is 1, so a failed load-more asks for the same
                    // page again.
                    page++;

                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {

                refreshLayout.finishLoadMore();
            }
        };
        RequestUtils.getFileMessageList(this,Configurations.getUserToken(getActivity()),myObserver,page,pageSize);
    }


    /**
     * Factory that stores the type before the fragment is attached.
     */
    public static Fragment getInstance(int type) {

        FragmentMessage_type2 messageType = new FragmentMessage_type2();
        messageType.setType(type);

        return messageType;
    }

    private void setType(int type){

        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_deleted:
                deletedMsg();
                break;
            case R.id.tv_clear_unread:
                clearUnReadMsg();
                break;
            default:
                break;
        }
    }

    private void deletedMsg() {

        // An empty selection hides the delete bar and sends no request.
        if (mSelectIds.size() == 0) {
            mLlDeleted.setVisibility(View.GONE);
            return;
        }
        if (mcontext == null) {
            return;
        }
        List<Integer> stringList = new ArrayList<>();
        for (String noticeId : mSelectIds) {
            stringList.add(Integer.valueOf(noticeId));
        }
        MyObserver myObserver = new MyObserver(mcontext) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                Log.e(TAG,"result:"+jsonObject.toString());
                if(jsonObject.get("result").getAsInt()== 1){
                    if (mcontext == null) {
                        return;
                    }
                    // After a delete, the selection is cleared and the list reloads from page 1.
                    mLlDeleted.setVisibility(View.GONE);
                    mSelectIds.clear();
                    refreshData();
                }else{
                    // On a non-success result the server's resultMessage is shown as a toast.
                    ToastTool.shortShow(jsonObject.get("resultMessage").getAsString(), mcontext, false);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                ToastTool.shortShow(msg, mcontext, false);
            }
        };
        RequestUtils.deleteFileMessage(FragmentMessage_type2.this, Configurations.getUserToken(getActivity()), myObserver, stringList);
    }

    //清空未读消息
    public void clearUnReadMsg() {

        // Clears unread for every conversation, since no user id is passed. The list reloads only
        // on result 1, and failures are silently ignored.
        RequestUtils.FileClearUnread(FragmentMessage_type2.this, Configurations.getUserToken(BaseApplication.getThis()), new MyObserver(mcontext) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if(jsonObject.get("result").getAsInt()== 1){
                    refreshData();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {

            }
        });
    }


    /**
     * The mode is stored even when the adapter does not exist yet; row taps read it at click time.
     */
    public void showSelectBar(boolean isShow) {
        this.isShow = isShow;
        if (mAdapterMessageList_lenovo != null) {
            mAdapterMessageList_lenovo.showSelectBar(isShow);
        }
    }
}
