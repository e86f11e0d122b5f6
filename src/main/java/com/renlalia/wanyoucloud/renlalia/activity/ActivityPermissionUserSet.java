/*
 * Shows a multi-select list of the PermissionUserSetBean items passed in the USER_LIST extra.
 * Tapping a row's select or unselect area flips its flag. Finish returns the selected items under
 * the same USER_LIST key with RESULT_OK. The back arrow closes the screen without setting a
 * result. initView must run before initData, because initData fills the adapter that initView
 * creates.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.PermissionUserSetAdapter;
import com.renlalia.wanyoucloud.renlalia.bean.PermissionUserSetBean;

import java.util.ArrayList;
import java.util.List;

public class ActivityPermissionUserSet extends BaseActivity {

    private RecyclerView mRecyclerView;
    private PermissionUserSetAdapter mAdapter;
    /**
     * Holds the incoming candidates. It is handed to the adapter in initData, and selection flags
     * are set on these items.
     */
    private List<PermissionUserSetBean> mList = new ArrayList<>();

    /**
     * Running count of selected rows: up on select, down on deselect, and never below zero.
     */
    private int selectNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_user_set);

        initView();

        initActionbar();

        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new PermissionUserSetAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.addChildClickViewIds(R.id.rl_select, R.id.rl_unselect); //根据需要添加 立即执行点击回调的子view ID
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                int id = view.getId();
                // rl_select is the area shown for a row that is already selected, so tapping it
                // clears the flag. rl_unselect does the reverse.
                if (id == R.id.rl_select) {// 取消选中
                    mAdapter.getData().get(i).setSelect(false);
                    mAdapter.notifyItemChanged(i);
                    if (selectNum > 0) {
                        selectNum = selectNum - 1;
                    }
                } else if (id == R.id.rl_unselect) {//选中

                    mAdapter.getData().get(i).setSelect(true);
                    mAdapter.notifyItemChanged(i);
                    selectNum = selectNum + 1;
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra leaves the list empty and the adapter shows no rows.
        ArrayList<PermissionUserSetBean> list = intent.getParcelableArrayListExtra("USER_LIST");
        if (list != null) {
            mList.addAll(list);
        }
        mAdapter.setList(mList);
    }

    private void initActionbar() {
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            View mActionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(mActionBarView);
            TextView title = mActionBarView.findViewById(R.id.title);
            TextView tv_right = mActionBarView.findViewById(R.id.tv_right);
            ImageView iv_back = mActionBarView.findViewById(R.id.iv_action);
            ImageView iv_right = mActionBarView.findViewById(R.id.iv_right);
            title.setText(getString(R.string.select_user_or_group_add));
            tv_right.setText(getString(R.string.finish));
            tv_right.setVisibility(View.VISIBLE);
            iv_right.setVisibility(View.GONE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter == null) {
                        return;
                    }
                    // The result is built from each item's flag, not from selectNum.
                    List<PermissionUserSetBean> mData = mAdapter.getData();
                    ArrayList<PermissionUserSetBean> mResultList = new ArrayList<>();
                    for (PermissionUserSetBean bean : mData) {
                        if (bean.isSelect()) {
                            mResultList.add(bean);
                        }
                    }
                    // finish() does not return early, so with no rows selected, execution
                    // continues and RESULT_OK is still set with an empty list.
                    if (mResultList.size() == 0) {
                        finish();
                    }
                    Intent intent = new Intent();
                    // The result reuses the USER_LIST key, so the caller reads the selected items
                    // under the same name it sent.
                    intent.putParcelableArrayListExtra("USER_LIST", mResultList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mcontext.finish();
                }
            });
        }
    }
}
