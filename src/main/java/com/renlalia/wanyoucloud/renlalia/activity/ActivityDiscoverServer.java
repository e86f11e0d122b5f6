/*
 * Looks for devices on the local network and lists them; choosing one opens LoginActivity with
 * that device. onCreate takes a Wi-Fi multicast lock, starts SearchThread with the activity's
 * shared handler, and schedules a stop message after 6 seconds. Devices that reach the handler as
 * MSG_FIND_DEVICE messages are appended to the list. Leaving by the back icon, a device tap or
 * onDestroy stops the search, and onDestroy also releases the lock.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.data.DeviceBean;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterDeviceSearch;

public class ActivityDiscoverServer extends BaseActivity {
    private static final String TAG = "ActivityDiscoverServer";
    /**
     * Handler message whose data Bundle carries a DeviceBean under the key "BEAN".
     */
    public static final int MSG_FIND_DEVICE = 1001;
    /**
     * Sent to the handler 6000 ms after the search starts, to stop it.
     */
    public static final int MSG_TIME = 1002;
    private AdapterDeviceSearch mAdapterDeviceSearch;
    private RecyclerView recyclerView;
    private LinearLayout mLlEmpty;
    LinearLayout after_finding ;
    LinearLayout finding ;
    LinearLayout button1 ;
    LinearLayout before_finding;
    private ImageView iv_back;
    private TextView tv_title, tv_right,tv_left;
    private SearchThread searchThread;
    private ProgressDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_server2);
        WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without the lock, Wi-Fi may filter out multicast packets; it is held until onDestroy
        // releases it.
        multicastLock = manager.createMulticastLock("multicast.test");
        multicastLock.acquire();
        // The handler must exist before initData hands commHandler to SearchThread and posts the
        // delayed stop message.
        initHandler();
        initActionBar();
        initView();
        initData();
    }

    private void initData() {
        if (searchThread == null) {
            searchThread = new SearchThread(commHandler);
        }
        searchThread.startSearch();
        // The search is limited to 6 seconds; devices found by then stay in the list.
        commHandler.sendEmptyMessageDelayed(MSG_TIME, 6000);
    }

    @Override
    protected void onDestroy() {
        if (searchThread != null){
            searchThread.stopSearch();
        }
        if (multicastLock != null){
            multicastLock.release();
        }
        super.onDestroy();
    }

    private void initActionBar() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_bind, new LinearLayout(this), false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            iv_back = (ImageView) view.findViewById(R.id.iv_action);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_right = (TextView) view.findViewById(R.id.tv_right);
            tv_right.setVisibility(View.GONE);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchThread != null){
                        searchThread.stopSearch();
                    }
                    finish();
                }
            });
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        mLlEmpty = findViewById(R.id.ll_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapterDeviceSearch = new AdapterDeviceSearch(R.layout.device_select_item);
        recyclerView.setAdapter(mAdapterDeviceSearch);
        mAdapterDeviceSearch.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                // The bounds check makes sure the tapped position still exists before its item is
                // read.
                if (mAdapterDeviceSearch.getData() != null && mAdapterDeviceSearch.getData().size() > position) {
                    if (searchThread != null) {
                        searchThread.stopSearch();
                    }
                    Intent intent = new Intent(ActivityDiscoverServer.this, LoginActivity.class);
                    // The chosen device is passed as a Parcelable under "DEVICE" with "TYPE" set
                    // to 2; finishAffinity then closes this activity and those below it in the
                    // task.
                    intent.putExtra("DEVICE", (Parcelable) mAdapterDeviceSearch.getData().get(position));
                    intent.putExtra("TYPE", 2);
                    startActivity(intent);
                    finishAffinity();
                }
            }
        });
    }

    WifiManager.MulticastLock multicastLock;



    @Override
    public void handleMessageInfo(Message msg) {
        // MSG_FIND_DEVICE appends a device when the Bundle holds one and ignores a null one;
        // MSG_TIME only stops the search and keeps the list.
        super.handleMessageInfo(msg);
        switch (msg.what) {
            case MSG_FIND_DEVICE:
                Bundle data = msg.getData();
                DeviceBean device = data.getParcelable("BEAN");
                if (device != null) {
                    mAdapterDeviceSearch.addData(device);
                }
                break;
            case MSG_TIME:
                Log.e(TAG, "stop search");
                if (searchThread != null){
                    searchThread.stopSearch();
                }
                break;
        }
    }
}
