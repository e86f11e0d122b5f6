/*
 * Lists the devices stored in the local ObjectBox database and lets the user pick one to log in
 * to, delete one, or go discover a new server. initData loads every stored DeviceBean into the
 * adapter once in onCreate and toggles the empty-state view. Tapping a row opens LoginActivity
 * with that device and closes the task's activities, and the delete button asks for confirmation
 * before removing the device from both the database and the adapter.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.data.DeviceBean;
import com.renlalia.wanyoucloud.database.ObjectBox;
import com.renlalia.wanyoucloud.renlalia.adapter.DeviceSelectAdapter;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowCommon;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.widgets.TxSlideRecyclerView;

import java.util.List;

public class DeviceSelectActivity extends BaseActivity implements View.OnClickListener {
    private TxSlideRecyclerView mTxSlideRecyclerView;
    private DeviceSelectAdapter mDeviceSelectAdapter;
    private TextView mTvAddDevice;
    /**
     * The empty-state view, shown whenever the adapter's data list is empty.
     */
    private LinearLayout mLlEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_select);
        initActionBar();
        initView();
        initData();
    }
    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.action_bar_bind, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(contentView);
            ImageView ivAction = (ImageView) contentView.findViewById(R.id.iv_action);
            TextView tvContent = (TextView) contentView.findViewById(R.id.tv_title);
            tvContent.setText(getString(R.string.select_server));
            ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
    private void initView() {
        mTvAddDevice=findViewById(R.id.tv_add_device);
        mLlEmpty=findViewById(R.id.ll_empty);
        mTxSlideRecyclerView =  findViewById(R.id.severs_history_list);
        mTxSlideRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDeviceSelectAdapter = new DeviceSelectAdapter(R.layout.device_select_item);
        mTxSlideRecyclerView.setAdapter(mDeviceSelectAdapter);
        mDeviceSelectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, final View view, int position) {
                // The position is checked against the current data size before use, so a tap on a
                // row whose data was just removed returns instead of throwing.
                if (mDeviceSelectAdapter.getData() == null || mDeviceSelectAdapter.getData().size() <= position) {
                    return;
                }
                Intent intent=new Intent(DeviceSelectActivity.this,LoginActivity.class);
                // This cast requires DeviceBean to be Parcelable; TYPE 1 goes to LoginActivity
                // alongside the device.
                intent.putExtra("DEVICE",(Parcelable) mDeviceSelectAdapter.getData().get(position));
                intent.putExtra("TYPE",1);
                startActivity(intent);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so pressing back from LoginActivity does not return here.
                finishAffinity();
            }
        });
        // Only these two child views report clicks to the listener below, and they must be
        // registered before their taps reach onItemChildClick.
        mDeviceSelectAdapter.addChildClickViewIds(R.id.sever_delete, R.id.iv_more);
        mDeviceSelectAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.sever_delete:
                        if (mDeviceSelectAdapter.getData() == null || mDeviceSelectAdapter.getData().size() <= position) {
                            return;
                        }
                        DeviceBean server = mDeviceSelectAdapter.getData().get(position);
                        deleteHistory(server);
                        break;
                    case R.id.iv_more:
                        if (mTxSlideRecyclerView != null) {
                            // Opens the slide menu by 100 dp, converted to pixels for the current
                            // screen density.
                            mTxSlideRecyclerView.openMenu(ScreenUtil.dip2px(DeviceSelectActivity.this,100));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mTvAddDevice.setOnClickListener(this);
    }
    /**
     * Nothing is deleted until the user confirms; cancelling leaves both the database and the list
     * unchanged.
     */
    private void deleteHistory(DeviceBean deviceBean) {
        PopWindowCommon.Builder builder = new PopWindowCommon.Builder(mcontext, getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        PopWindowCommon popWindowCommon = new PopWindowCommon(builder);
        popWindowCommon.setTitle(getString(R.string.alert_window_tips));
        popWindowCommon.setMessage(getString(R.string.sure_delete_address));
        popWindowCommon.setCallback(new PopWindowCommon.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The device is removed from the database first and then from the adapter, and
                // after that the empty view is shown if the last device is gone.
                ObjectBox.get().boxFor(DeviceBean.class).remove(deviceBean);
                mDeviceSelectAdapter.remove(deviceBean);
                if(mDeviceSelectAdapter.getData().size()==0){
                    mLlEmpty.setVisibility(View.VISIBLE);
                }else{
                    mLlEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancle() {

            }
        });
        popWindowCommon.show();
    }
    private void initData() {
        List<DeviceBean> all = ObjectBox.get().boxFor(DeviceBean.class).getAll();
        // 更新数据
        mDeviceSelectAdapter.setList(all);
        // A null or empty result from getAll shows the empty view; the adapter receives the same
        // list either way.
        if(all==null||all.size()==0){
            mLlEmpty.setVisibility(View.VISIBLE);
        }else{
            mLlEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add_device:
                // Adding a device opens the discovery screen and leaves this activity open
                // underneath.
                startActivity(new Intent(this, ActivityDiscoverServer.class));
                break;
                default:
                    break;

        }
    }
}
