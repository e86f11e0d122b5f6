/*
 * Shows the server's share-link records (as AbsFile items) in a pull-to-refresh, load-more list,
 * and deletes the selected ones after the user confirms. Every request posts a JSON body as
 * text/plain, with the login name and password encrypted by TextUtil.encryptByPublicKey.
 * refreshNewData replaces mFileList with the first page. loadMoreData appends the page that starts
 * at page * pageSize, and the size of each reply decides whether load more stays enabled. Deletion
 * takes the selection held by MySubjects, posts the items' share ids, clears that selection and
 * reloads from the first page.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.BaseBean;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.ShareLinkListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.util.DataTool_lenovo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterShareLinkList;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowCommon;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.GeneralSecurityException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields inherited from FragmentFiles: mFileList is the list given to the adapter and changed
 * by both loaders, mContext feeds the adapter and layout manager, and mServer is set from the
 * current remote server before each list request.
 */
public class FragmentShareItem extends FragmentFiles {
    public static final String TAG ="FragmentShareItem";
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView list_collection_recyclerView;
    private AdapterShareLinkList mAdapterShareLinkList;

    /**
     * Number of full pages loaded so far; loadMoreData asks from page * pageSize. After a refresh
     * that returns 20 items it is 1, so the next request asks from offset 20.
     */
    private int page = 0;
    /**
     * A reply holding at least this many items is taken to mean more may follow, and that turns
     * load more on.
     */
    private int pageSize = 20;

    /**
     * Sent unchanged with every list request, so the refresh and every later page use the same
     * ordering and the offsets line up.
     */
    private String order = "createtime";
    private String sort = "desc";
    private View view;
    private LinearLayout mFragmentEmpty;

    public FragmentShareItem() {
    }

    public FragmentShareItem(int type) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field because initView finds its children through it; mContext
        // must be set before initCollectionListView, which passes it to the adapter and the layout
        // manager.
        view = inflater.inflate(R.layout.fragment_share_item, container, false);
        this.mContext = getContext();
        initView();
        initCollectionListView();
        return view;
    }

    private void initView() {
        mFragmentEmpty = view.findViewById(R.id.layout_empty);
        mSmartRefreshLayout = view.findViewById(R.id.list_collection);
        list_collection_recyclerView = view.findViewById(R.id.list_collection_recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has set up the refresh layout, list and
        // adapter that the response handler uses.
        refreshNewData();
    }

    private void initCollectionListView() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Hides the empty view before the request; the response or error handler then
                // decides again whether it shows.
                mFragmentEmpty.setVisibility(View.GONE);
                refreshNewData();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
        // mFileList goes to the adapter; both loaders change this list in place and then call
        // notifyDataSetChanged.
        mAdapterShareLinkList = new AdapterShareLinkList(mContext,mFileList,getAuthorization());
        list_collection_recyclerView.setAdapter(mAdapterShareLinkList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        list_collection_recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public List<AbsFile> getCurrentFiles() {
        return mFileList;
    }

    public int getType() {
        return 0;
    }

    @Override
    public void openFolder(AbsFile absFile) {

    }

    @Override
    public void befClick() {

    }


    // 刷新数据
    public void refreshNewData(){
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        String url = CommonData.getShareUrl("/?controller=explorer&operate=getDownloadLinkListWYCloud");

        // If either encryption throws a GeneralSecurityException, that value stays the empty
        // string and the request is still sent.
        String username = "";
        String pwd = "";
        try {
            username = TextUtil.encryptByPublicKey(Configurations.getLoginUserName(BaseApplication.getThis()));
            pwd = TextUtil.encryptByPublicKey(Configurations.getLoginPassword(BaseApplication.getThis()));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
            object.put("pwd", pwd);
            object.put("platform", "3");
            // Offset of the first wanted item: a refresh always asks from item 0.
            object.put("start",0);
            // The literal 20 equals pageSize; the start offsets in loadMoreData assume each page
            // holds that many items.
            object.put("length",20);
            object.put("order",order);
            object.put("sort",sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts the JSON text as a text/plain body; all three requests in this class use the same
        // tag.
        OkHttpUtils
                .postString()
                .tag("SHARE_LINK")
                .url(url)
                .mediaType(MediaType.parse("text/plain"))
                .content(object.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stops the refresh spinner on failure and restores the empty view if the
                        // list was hidden before the pull.
                        mSmartRefreshLayout.finishRefresh();
                        if (list_collection_recyclerView.getVisibility() != View.VISIBLE) {
                            showEmptyView(true);
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mSmartRefreshLayout.finishRefresh();

                        // The checks run from the raw JSON code, to the Gson BaseBean code and
                        // data, to the ShareLinkListData result flag. Any failure shows the empty
                        // view and leaves mFileList and page as they were.
                        if(TextUtils.isEmpty(response)){
                            showEmptyView(true);
                            return;
                        }

                        // ncode stays 0 when parsing fails or the key is absent, so such a
                        // response never reaches the list update below.
                        int ncode = 0;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.has("code")) {
                                ncode = jsonObject.getInt("code");
                            }
                        } catch (JSONException e) {
                            showEmptyView(true);
                            e.printStackTrace();
                        }

                        if (json == null) {
                            showEmptyView(true);
                            return;
                        }

                        if (ncode != 200) {
                            showEmptyView(true);
                            return;
                        }

                        Gson gson = new Gson();
                        BaseBean baseBean = gson.fromJson(response,BaseBean.class);
                        if(baseBean == null){
                            showEmptyView(true);
                            return;
                        }
                        if(baseBean.getCode() !=200){
                            showEmptyView(true);
                            return;
                        }
                        if(baseBean.getData() == null){
                            showEmptyView(true);
                            return;
                        }
                        ShareLinkListData shareLinkListData  = gson.fromJson(baseBean.getData(),ShareLinkListData.class);

                        if (shareLinkListData == null) {
                            showEmptyView(true);
                            return;
                        }

                        if (!shareLinkListData.isResult()) {
                            showEmptyView(true);
                            return;
                        }

                        // A refresh replaces the list: it clears mFileList and resets page to 0
                        // before adding the first page.
                        mFileList.clear();
                        page = 0;
                        mFileList.addAll(DataTool_lenovo.toShareAbsFile(shareLinkListData, MySubjects.getInstance().getServerSubject().getCurrentRemoteServer()));

                        mAdapterShareLinkList.notifyDataSetChanged();
                        // The list is shown only when the new page has items; an empty reply shows
                        // the empty layout instead.
                        showEmptyView(mFileList.size() == 0);

                        //还有数据
                        if (mFileList != null && mFileList.size() >= pageSize) {
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            page ++;
                        }else{
                            mSmartRefreshLayout.setEnableLoadMore(false);
                        }

                    }
                });
    }

    // 加载更多数据
    public void loadMoreData(){
        // Builds the same credentials and body as refreshNewData; only the start offset differs.
        mServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        String url = CommonData.getShareUrl("/?controller=explorer&operate=getDownloadLinkListWYCloud");

        String username = "";
        String pwd = "";
        try {
            username = TextUtil.encryptByPublicKey(Configurations.getLoginUserName(BaseApplication.getThis()));
            pwd = TextUtil.encryptByPublicKey(Configurations.getLoginPassword(BaseApplication.getThis()));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
            object.put("pwd", pwd);
            object.put("platform", "3");
            // Example: with page at 2 the request asks for items 40 to 59.
            object.put("start",page * pageSize);
            object.put("length",20);
            object.put("order",order);
            object.put("sort",sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .postString()
                .tag("SHARE_LINK")
                .url(url)
                .mediaType(MediaType.parse("text/plain"))
                .content(object.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only stops the spinner; page is unchanged, so the next pull asks for the
                        // same offset again.
                        mSmartRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mSmartRefreshLayout.finishLoadMore();

                        if(TextUtils.isEmpty(response)){
                            showEmptyView(true);
                            return;
                        }

                        // From here on each failed check returns silently, so the items already
                        // loaded, page and the load-more setting stay as they were.
                        int ncode = 0;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.has("code")) {
                                ncode = jsonObject.getInt("code");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (json == null) {
                            return;
                        }

                        if (ncode != 200) {
                            return;
                        }
                        Gson gson = new Gson();

                        BaseBean baseBean = gson.fromJson(response,BaseBean.class);
                        if(baseBean == null){
                            return;
                        }
                        if(baseBean.getCode() !=200){
                            return;
                        }
                        if(baseBean.getData() == null){
                            return;
                        }
                        ShareLinkListData shareLinkListData  = gson.fromJson(baseBean.getData(),ShareLinkListData.class);

                        if (shareLinkListData == null) {
                            return;
                        }

                        if (!shareLinkListData.isResult()) {
                            return;
                        }

                        // New items go after the existing ones; a null conversion adds nothing and
                        // counts as a short page below.
                        List<AbsFile> mFileListTemp = DataTool_lenovo.toShareAbsFile(shareLinkListData, MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                        if (mFileListTemp != null) {
                            mFileList.addAll(mFileListTemp);
                        }
                        // Uses only the size of this page: a full page of 20 moves page on, say
                        // from 1 to 2, and keeps load more on; a shorter page turns it off.
                        if (mFileListTemp != null && mFileListTemp.size() >= pageSize) {
                            ++page;
                            mSmartRefreshLayout.setEnableLoadMore(true);
                        }else{
                            mSmartRefreshLayout.setEnableLoadMore(false);
                        }
                        mAdapterShareLinkList.notifyDataSetChanged();
                    }


                });
    }

    /**
     * Exactly one of the list and the empty layout is visible after each call.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            list_collection_recyclerView.setVisibility(View.GONE);
            mFragmentEmpty.setVisibility(View.VISIBLE);
        } else {
            list_collection_recyclerView.setVisibility(View.VISIBLE);
            mFragmentEmpty.setVisibility(View.GONE);
        }
    }

    public static Fragment getInstance(int type) {
        FragmentShareItem fragment = new FragmentShareItem(type);
        fragment.setType(type);
        return fragment;
    }

    public void setType(int type) {
    }

    public void deleteShareHistory() {
        // The selection comes from the shared select-file subject; an empty selection returns at
        // once and no dialog opens.
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles.size() == 0) {
            return;
        }

        // The confirm popup is anchored to the activity's decor view, spans the full width, wraps
        // its content in height and takes focus.
        final PopWindowCommon.Builder okCancelBulder = new PopWindowCommon.Builder(getActivity(),getActivity().getWindow().getDecorView());
        okCancelBulder.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        okCancelBulder.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        okCancelBulder.setFocusable(true);
        PopWindowCommon okCancelPopWindow = new PopWindowCommon(okCancelBulder);
        okCancelPopWindow.setTitle(getString(R.string.alert_window_tips));
        okCancelPopWindow.setMessage(getString(R.string.share_delete_hint));
        okCancelPopWindow.setCallback(new PopWindowCommon.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Deletes the list read before the dialog opened; cancelling does nothing and
                // keeps the selection.
                deleteHistory(selectedFiles);
            }

            @Override
            public void onCancle() {

            }
        });
        okCancelPopWindow.show();

    }

    private void deleteHistory(List<AbsFile> delList) {
        String url = CommonData.getShareUrl("/?controller=explorer&operate=deleteDownloadLinkWYCloud");

        JSONObject obj = new JSONObject();
        // Encryption and every put share one try block, so a failure skips every later put; for
        // example, an encryption error leaves the body without uuid.
        try {
            String username = TextUtil.encryptByPublicKey(Configurations.getLoginUserName(BaseApplication.getThis()));
            String pwd = TextUtil.encryptByPublicKey(Configurations.getLoginPassword(BaseApplication.getThis()));
            obj.put("username", username);
            obj.put("pwd", pwd);
            JSONArray jsonArray = new JSONArray();
            // Adds one share id per selected item, in the order of the list.
            for (AbsFile item : delList) {
                jsonArray.put(item.getNodeShareId());
            }
            obj.put("uuid", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .postString()
                .tag("SHARE_LINK")
                .url(url)
                .mediaType(MediaType.parse("text/plain"))
                .content(obj.toString())
                .build()
                .execute(new StringCallback() {
                    // Network errors are ignored: the selection and the shown list stay unchanged.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }

                        // The raw JSON must carry code 200 and the BaseBean must have data;
                        // otherwise it returns without touching the selection.
                        try {
                            JSONObject resultJson = new JSONObject(response);
                            if (resultJson != null && resultJson.has("code")) {
                                if (resultJson.getInt("code") != 200) {
                                    return;
                                }
                            } else {
                                return;
                            }
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response,BaseBean.class);
                            if(baseBean == null){
                                return;
                            }
                            if(baseBean.getData() == null){
                                return;
                            }
                            JsonObject dataObject = baseBean.getData();

                            if(dataObject ==null){
                                return;
                            }
                            // The selection is cleared and its observers notified before the
                            // result flag is read, so a false result still clears the selection
                            // but skips the reload.
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                            MySubjects.getInstance().getSelectFileSubject().Notify();
                            if (dataObject.has("result")) {
                                if (dataObject.get("result").getAsBoolean()) {
                                    // Reloads from offset 0, so removed entries drop out of the
                                    // list and page starts over.
                                    refreshNewData();
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void refreshData() {
        // Redraws from the current mFileList without a network request; the null check covers
        // calls made before onCreateView has built the adapter.
        if (mAdapterShareLinkList != null) {
            mAdapterShareLinkList.notifyDataSetChanged();
        }
    }

}
