/*
 * Loads the access-control list for the path passed in NODE_PATH, lists it, lets the user change
 * it, and saves it back. The adapter list keeps a fixed order: the owner row at index 0, then this
 * path's own entries (isSelf true), then inherited parent entries (isSelf false). Delete edits
 * only the local list. Add, edit and look open ActivityPermissionManageAdd with the candidate
 * users, groups and admins, and onActivityResult merges what it returns. Tapping row 0 opens
 * DialogSelect to change the owner's type. Save sends only the own entries, row 0's type and the
 * inherit flag, then clears the shared file selection and finishes.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.fentelin.unetworking.transport.model.bean.PermissionBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterPermissionManage;
import com.renlalia.wanyoucloud.renlalia.bean.PermissionUserSetBean;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogSelect;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.widgets.TxSlideRecyclerView;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import java.util.ArrayList;
import java.util.List;

public class ActivityPermissionManage extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. TYPE is sent to ActivityPermissionManageAdd as 0 for add, 1 for edit and
     * 2 for look.
     */
    public static String TYPE = "TYPE";
    public static String NODE_PATH = "NODE_PATH";

    public static final String TAG = "ActivityPermission";
    /**
     * Request codes for ActivityPermissionManageAdd, used by onActivityResult to choose between
     * merging (add) and replacing one row (edit).
     */
    public static int PERMISSION_ADD = 1001;
    public static int PERMISSION_EDIT = 1002;
    public static int PERMISSION_LOOK = 1003;

    private Button mBtnSave;
    private TxSlideRecyclerView recyclerView;
    private ViewSettingItemToggle mViewSettingItemToggle;

    /**
     * 属主选中位置
     */
    private int selectPos = -1;
    /**
     * Path from the NODE_PATH extra, sent to both getAcl and setAcl.
     */
    private String realPath;
    /**
     * Taken from the first selected file. It stays false when nothing is selected, so the inherit
     * toggle is shown.
     */
    private boolean isFile;
    /**
     * Null until getAcl succeeds. The add button and showBottom do nothing while it is null.
     */
    private PermissionBean mPermissionBean;
    AdapterPermissionManage mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manage);

        // initView must run before initData, because initData sets the toggle's visibility.
        // initRecyclerview must run before reflashList, because its callback fills mListAdapter.
        initView();
        initData();
        initActionbar();
        initRecyclerview();
        reflashList();
        mBtnSave.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            realPath = intent.getExtras().getString(NODE_PATH);
        }
        // The file-or-folder decision comes from the shared selection subject, not from the
        // intent.
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles != null && selectedFiles.size() > 0) {
            isFile = selectedFiles.get(0).isFile();
        }
        // The inherit toggle only applies to folders, so it is hidden for a file.
        if (isFile) {
            mViewSettingItemToggle.setVisibility(View.GONE);
        } else {
            mViewSettingItemToggle.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mViewSettingItemToggle = findViewById(R.id.backup_albums_auto);
        mBtnSave = findViewById(R.id.btn_save);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initRecyclerview() {
        final LinearLayoutManager manager = new LinearLayoutManager(mcontext);
        recyclerView.setLayoutManager(manager);
        mListAdapter = new AdapterPermissionManage();
        recyclerView.setAdapter(mListAdapter);

        mListAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_edit, R.id.tv_look); //根据需要添加 立即执行点击回调的子view ID
        mListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                int id = view.getId();
                // Removes the row only from the local list. The server sees the change only when
                // Save sends the remaining own rows.
                if (id == R.id.tv_delete) {// 执行删除当前position项
                    mListAdapter.removeAt(i);
                } else if (id == R.id.tv_edit) {// 跳转编辑
                    PermissionBean.DataBean mData = mListAdapter.getData().get(i);
                    // Only this path's own entries can be edited. Inherited rows, and any row
                    // whose isSelf is false, do nothing.
                    if (mData == null || !mData.isSelf()) {
                        return;
                    }
                    // Remembers which row to drop when the edited entry comes back in
                    // onActivityResult.
                    selectPos = i;
                    // Candidates are built in order: users, then groups, then admins, each tagged
                    // with its kind. The add and look paths build the list the same way.
                    List<PermissionUserSetBean> mList = new ArrayList<>();
                    if (mPermissionBean.getUserList() != null && mPermissionBean.getUserList().size() > 0) {
                        for (String name : mPermissionBean.getUserList()) {
                            mList.add(new PermissionUserSetBean(name, "user"));
                        }
                    }
                    if (mPermissionBean.getGroupList() != null && mPermissionBean.getGroupList().size() > 0) {
                        for (String name : mPermissionBean.getGroupList()) {
                            mList.add(new PermissionUserSetBean(name, "group"));
                        }
                    }
                    if (mPermissionBean.getAdminList() != null && mPermissionBean.getAdminList().size() > 0) {
                        for (String name : mPermissionBean.getAdminList()) {
                            mList.add(new PermissionUserSetBean(name, "admin"));
                        }
                    }
                    Intent intent = new Intent(ActivityPermissionManage.this, ActivityPermissionManageAdd.class);
                    intent.putParcelableArrayListExtra("USERS", (ArrayList<? extends Parcelable>) mList);
                    intent.putExtra("DATA_BEAN", mData);
                    intent.putExtra(TYPE, 1);
                    startActivityForResult(intent, PERMISSION_EDIT);
                } else if (id == R.id.tv_look) {
                    // 跳转查看
                    PermissionBean.DataBean mData = mListAdapter.getData().get(i);
                    // Unlike edit, look also opens inherited rows, because it does not check
                    // isSelf.
                    if (mData == null) {
                        return;
                    }
                    List<PermissionUserSetBean> mList = new ArrayList<>();
                    if (mPermissionBean.getUserList() != null && mPermissionBean.getUserList().size() > 0) {
                        for (String name : mPermissionBean.getUserList()) {
                            mList.add(new PermissionUserSetBean(name, "user"));
                        }
                    }
                    if (mPermissionBean.getGroupList() != null && mPermissionBean.getGroupList().size() > 0) {
                        for (String name : mPermissionBean.getGroupList()) {
                            mList.add(new PermissionUserSetBean(name, "group"));
                        }
                    }
                    if (mPermissionBean.getAdminList() != null && mPermissionBean.getAdminList().size() > 0) {
                        for (String name : mPermissionBean.getAdminList()) {
                            mList.add(new PermissionUserSetBean(name, "admin"));
                        }
                    }
                    Intent intent = new Intent(ActivityPermissionManage.this, ActivityPermissionManageAdd.class);
                    intent.putParcelableArrayListExtra("USERS", (ArrayList<? extends Parcelable>) mList);
                    intent.putExtra("DATA_BEAN", mData);
                    intent.putExtra(TYPE, 2);
                    startActivityForResult(intent, PERMISSION_LOOK);
                }
            }
        });
//执行事件
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // Row 0 is always the owner row built in reflashList, so only that row reacts to a
                // plain item tap.
                if (i == 0) {
                    showBottom();
                }
            }
        });
    }

    private void reflashList() {
        RequestUtils.getAcl(this, new MyObserver(this) {
            @Override
            public void onSuccess(JsonObject result) {
                // A response without a "result" key is ignored with no message.
                if (result.has("result")) {
                    if (result.get("result").getAsInt() == 1) {
                        mPermissionBean = new Gson().fromJson(result, PermissionBean.class);
                        // The owner row is built from getOwner and the creator label and always
                        // goes first. showBottom and Save read its type.
                        PermissionBean.DataBean owenBean = new PermissionBean.DataBean(mPermissionBean.getOwner(), getString(R.string.creator), "", "");
                        List<PermissionBean.DataBean> list = new ArrayList<>();
                        list.add(owenBean);
                        List<PermissionBean.DataBean> data = mPermissionBean.getData();
                        if (data != null && data.size() > 0) {
                            for (PermissionBean.DataBean dataBean : data) {
                                // Own entries are marked isSelf true so they can be edited and are
                                // sent on Save. Parent entries below are marked false. Example: 2
                                // own entries and parentAcl [[a],[b,c]] give 1 + 2 + 3 = 6 rows.
                                dataBean.setSelf(true);
                                list.add(dataBean);
                            }
                        }
                        List<List<PermissionBean.DataBean>> parentAcl = mPermissionBean.getParentAcl();
                        // Null or empty inner lists are skipped. Inherited entries from each
                        // parent level are added after the own entries.
                        if (parentAcl != null && parentAcl.size() > 0) {
                            for (List<PermissionBean.DataBean> dataBeans : parentAcl) {
                                if (dataBeans != null && dataBeans.size() > 0) {
                                    for (PermissionBean.DataBean bean : dataBeans) {
                                        bean.setSelf(false);
                                        list.add(bean);
                                    }
                                }
                            }
                        }
                        mListAdapter.setList(list);
                    } else {
                        // A non-1 result shows the server's resultMessage.
                        ToastTool.shortShow(result.get("resultMessage").getAsString(), mcontext, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                Log.e(TAG, "onFailure:" + s);
                ToastTool.shortShow(s, mcontext, false);
            }
        }, realPath);
    }

    private void initActionbar() {
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            View mActionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_permission_manager, new LinearLayout(this), false);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(mActionBarView);
            TextView title = mActionBarView.findViewById(R.id.title);
            ImageView iv_back = mActionBarView.findViewById(R.id.iv_action);
            ImageView iv_add = mActionBarView.findViewById(R.id.iv_add);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until getAcl has loaded mPermissionBean, since the candidate
                    // lists come from it.
                    if (mPermissionBean != null) {
                        List<PermissionUserSetBean> mList = new ArrayList<>();
                        if (mPermissionBean.getUserList() != null && mPermissionBean.getUserList().size() > 0) {
                            for (String name : mPermissionBean.getUserList()) {
                                mList.add(new PermissionUserSetBean(name, "user"));
                            }
                        }
                        if (mPermissionBean.getGroupList() != null && mPermissionBean.getGroupList().size() > 0) {
                            for (String name : mPermissionBean.getGroupList()) {
                                mList.add(new PermissionUserSetBean(name, "group"));
                            }
                        }
                        if (mPermissionBean.getAdminList() != null && mPermissionBean.getAdminList().size() > 0) {
                            for (String name : mPermissionBean.getAdminList()) {
                                mList.add(new PermissionUserSetBean(name, "admin"));
                            }
                        }
                        // A blank entry marked isSelf true is the starting point for the add
                        // screen.
                        PermissionBean.DataBean data = new PermissionBean.DataBean();
                        data.setSelf(true);
                        Intent intent = new Intent(ActivityPermissionManage.this, ActivityPermissionManageAdd.class);
                        intent.putParcelableArrayListExtra("USERS", (ArrayList<? extends Parcelable>) mList);
                        intent.putExtra("DATA_BEAN", data);
                        intent.putExtra(TYPE, 0);
                        startActivityForResult(intent, PERMISSION_ADD);
                    }

                }
            });
            title.setText(R.string.permissioncontrol);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 有新添加的内容
            // Both add and edit return their entries under DATA_BEANS. An empty or missing list
            // leaves the current rows unchanged.
            List<PermissionBean.DataBean> mNewList = data.getParcelableArrayListExtra("DATA_BEANS");
            if (mNewList == null || mNewList.size() <= 0) {
                return;
            }
            // The adapter's own list is changed in place and then passed back through setList.
            List<PermissionBean.DataBean> mOldData = mListAdapter.getData();
            List<PermissionBean.DataBean> mContainList = new ArrayList<>();
            if (requestCode == PERMISSION_ADD) {
                if (mOldData != null && mOldData.size() > 0) {
                    for (PermissionBean.DataBean oldData : mOldData) {
                        for (PermissionBean.DataBean newData : mNewList) {
                            // An own row is replaced when its name is non-empty and its name and
                            // type both equal a returned entry. Example: [owner, alice/user,
                            // bob/user] plus returned [alice/user] removes the old alice. The new
                            // one is then inserted at index 1, giving [owner, alice, bob].
                            if (!TextUtils.isEmpty(oldData.getName()) && !TextUtils.isEmpty(newData.getName()) && oldData.getName().equals(newData.getName()) && oldData.getType().equals(newData.getType()) && oldData.isSelf()) {
                                mContainList.add(oldData);
                            }
                        }
                    }
                }
                mOldData.removeAll(mContainList);
                if (mOldData.size() > 0) {
                    // Inserting at index 1 keeps the owner row first. If the list was empty,
                    // nothing is inserted.
                    mOldData.addAll(1, mNewList);
                }
                mListAdapter.setList(mOldData);
            } else if (requestCode == PERMISSION_EDIT) {
                if (mOldData != null && mOldData.size() > 0) {
                    // The edited row, recorded in selectPos, is removed before duplicate matching,
                    // so the returned version replaces it.
                    mOldData.remove(selectPos);
                    for (PermissionBean.DataBean oldData : mOldData) {
                        for (PermissionBean.DataBean newData : mNewList) {
                            if (!TextUtils.isEmpty(oldData.getName()) && !TextUtils.isEmpty(newData.getName()) && oldData.getName().equals(newData.getName()) && oldData.getType().equals(newData.getType()) && oldData.isSelf()) {
                                mContainList.add(oldData);
                            }
                        }
                    }
                }
                mOldData.removeAll(mContainList);
                if (mOldData.size() > 0) {
                    mOldData.addAll(1, mNewList);
                }
                mListAdapter.setList(mOldData);
                // Cleared so a later edit result cannot remove a stale row.
                selectPos = -1;
            }
        } else if (requestCode != 0) {
            if (requestCode == 101 && resultCode == RESULT_OK) {
                finish();
            }
        }
    }
    private void showBottom() {
        // No dialog opens when there is no user list to choose from.
        if (mPermissionBean == null || mPermissionBean.getUserList() == null || mPermissionBean.getUserList().size() == 0) {
            return;
        }
        List<PermissionBean.DataBean> mData = mListAdapter.getData();
        // Preselects the user list entry equal to the owner row's current type. If none matches,
        // selectPos keeps its earlier value.
        String type = mData.get(0).getType();
        for (int i = 0; i < mPermissionBean.getUserList().size(); i++) {
            if (type.equals(mPermissionBean.getUserList().get(i))) {
                selectPos = i;
                break;
            }
        }
        new DialogSelect(this, mPermissionBean.getUserList(), new DialogSelect.Select() {
            @Override
            public void selected(String str, int num) {
                // Changes only the local owner row. The new type reaches the server through setAcl
                // on Save.
                mListAdapter.getData().get(0).setType(mPermissionBean.getUserList().get(num));
                selectPos = num;
                mListAdapter.notifyDataSetChanged();
            }
        }).setTitle("").setSelect(selectPos).init().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            List<PermissionBean.DataBean> mData = mListAdapter.getData();
            // Nothing is sent while the list is empty, for example before getAcl has returned.
            if (mData == null || mData.isEmpty()) {
                return;
            }

            // Only rows with isSelf true are submitted, so inherited parent entries are never
            // written to this path.
            List<PermissionBean.DataBean> mSubData = new ArrayList<>();
            for (PermissionBean.DataBean dataBean : mData) {
                if (dataBean.isSelf()) {
                    mSubData.add(dataBean);
                }
            }
            // The owner row's type is sent separately from the entry list.
            String type = mData.get(0).getType();
            // The toggle state becomes 1 for inherit or 0 for not.
            int inherit = mViewSettingItemToggle.getValue() ? 1 : 0;
            RequestUtils.setAcl(this, new MyObserver(this) {
                @Override
                public void onSuccess(JsonObject result) {
                    if (result.has("result")) {
                        if (result.get("result").getAsInt() == 1) {
                            ToastTool.shortShow(getString(R.string.successfully_modified), ActivityPermissionManage.this, true);
                            // After a successful save, the shared file selection is cleared and
                            // its observers are notified before the screen closes.
                            MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                            MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                            MySubjects.getInstance().getSelectFileSubject().Notify();
                            finish();
                        } else {
                            ToastTool.shortShow(result.get("resultMessage").getAsString(), ActivityPermissionManage.this, false);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    Log.e(TAG, "onFailure:" + s);
                    // Failures with an empty message are only logged, with no toast.
                    if (TextUtils.isEmpty(s)){
                        return;
                    }
                    ToastTool.shortShow(s, ActivityPermissionManage.this, false);
                }
            }, realPath, inherit, type, mSubData);
        }
    }
}
