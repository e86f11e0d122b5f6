/*
 * Lists UPnP devices from the cling library in a popup and reports the one the user taps.
 * show(LocalBinder) stores the service binder and starts a Handler loop that, once a second,
 * copies into Adapter_DMR any device from the binder not yet listed and toggles the tv_device
 * hint; dismiss() removes the pending message and so ends the loop. The two-argument constructor
 * picks layout, size, background and animation from the anchor constant, while the three-argument
 * one builds only the TEXT_RIGHT_TOP view and pairs with the no-argument show(). Callers can also
 * change the list directly through addDevice, addDevices, removeDevice and nowDevice.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.renlalia.adapter.Adapter_DMR;

import java.util.Collection;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

public class PopSelectPushDevice extends PopupWindow {
    public static final int ANCHOR_RIGHT = 1111;
    public static final int ANCHOR_RIGHT_1 = 1120;
    public static final int ANCHOR_RIGHT_2 = 1130;
    public static final int ANCHOR_TOP = 2222;
    public static final int ANCHOR_BOTTOM = 3333;
    public static final int ANCHOR_LEFT = 4444;
    public static final int TEXT_RIGHT_TOP = 5555;
    private static final int MSG_SEACH = 110;
    private Activity activity;
    private View contentView;
    /**
     * Selects the layout and size in the constructor and the screen position in both show methods.
     */
    private int ancher = ANCHOR_RIGHT;
    private Adapter_DMR adapter;
    /**
     * Set only by show(LocalBinder); the polling handler reads it, so the loop is started only
     * from that method.
     */
    private ClingUpnpService.LocalBinder localBinder = null;
    private ListView lv_device;
    private TextView tv_device;

    public PopSelectPushDevice(Activity activity) {
        this(activity, ANCHOR_RIGHT);
    }

    private OnDeviceSelectListener listener;
    // 每秒轮询一次已发现的设备并补充到列表
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEACH) {
                // The hint reflects the list as it was before this tick's additions, so a device
                // found on one tick hides the hint one second later.
                if (adapter.getDmsList().size() == 0) {
                    tv_device.setVisibility(View.VISIBLE);
                } else {
                    tv_device.setVisibility(View.GONE);
                }
                Collection<ClingDevice> devices = localBinder.getDevices();
                for (ClingDevice device : devices) {
                    // contains relies on ClingDevice equality, so a device already listed is not
                    // added again on later ticks.
                    if (!adapter.getDmsList().contains(device)) {
                        addDevice(device);
                    }
                }
                // Re-arms itself each tick; the loop ends when dismiss() removes the pending
                // message.
                sendEmptyMessageDelayed(MSG_SEACH, 1000);
            }
        }
    };


    public PopSelectPushDevice(Activity activity, int ancher) {
        super(activity);
        this.activity = activity;
        this.ancher = ancher;
        // Default background; ANCHOR_RIGHT_1 and TEXT_RIGHT_TOP replace it below.
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.roundedrectangle_lightdark));
        // contentView is inflated only inside these cases, and the chosen layout must contain
        // lv_device and tv_device for the lookups after the switch.
        switch (ancher) {
            case ANCHOR_TOP:
                contentView = LayoutInflater.from(activity).inflate(R.layout.pop_select_push_device_vertical, null);
                setContentView(contentView);
                setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                setAnimationStyle(R.style.AnimTop);
                break;
            case ANCHOR_BOTTOM:
                contentView = LayoutInflater.from(activity).inflate(R.layout.pop_select_push_device_vertical, null);
                setContentView(contentView);
                setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                setAnimationStyle(R.style.AnimBottom);
                break;
            case ANCHOR_RIGHT:
                contentView = LayoutInflater.from(activity).inflate(R.layout.pop_select_push_device_horizontal, null);
                setContentView(contentView);
                setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                setAnimationStyle(R.style.AnimRight);
                break;
            case ANCHOR_RIGHT_1:
                // No break: after replacing the background, execution continues into
                // ANCHOR_RIGHT_2, so both share the horizontal layout and the fixed 500 by 700
                // pixel size.
                setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.roundedrectangle_grey));
            case ANCHOR_RIGHT_2:
                contentView = LayoutInflater.from(activity).inflate(R.layout.pop_select_push_device_horizontal, null);
                setContentView(contentView);
                setWidth(500);
                setHeight(700);
                setAnimationStyle(R.style.AnimRight);
                break;
            case TEXT_RIGHT_TOP:
                setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.roundedrectangle_grey));
                contentView = LayoutInflater.from(activity).inflate(R.layout.action_audio_push, null);
                setContentView(contentView);
                setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                setAnimationStyle(R.style.AnimRight);
                break;

        }
        setFocusable(true);
        adapter = new Adapter_DMR(activity);
        lv_device = (ListView) contentView.findViewById(R.id.lv_device);
        tv_device = (TextView) contentView.findViewById(R.id.tv_device);
        lv_device.setAdapter(adapter);
        // The row item is cast to ClingDevice, so the adapter's items must be ClingDevice
        // instances.
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.select((ClingDevice) (adapter.getItem(position)));
                }
            }
        });

    }

    /**
     * Builds only the TEXT_RIGHT_TOP view with its own background; no device list is wired up, so
     * this popup is shown with show() rather than show(LocalBinder).
     */
    public PopSelectPushDevice(Activity activity, int ancher, int i) {
        super(activity);
        this.activity = activity;
        this.ancher = ancher;
        switch (ancher) {
            case TEXT_RIGHT_TOP:

                setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.backup_desktop_audiopreview));
                contentView = LayoutInflater.from(activity).inflate(R.layout.action_audio_push, null);
                setContentView(contentView);
                setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                setAnimationStyle(R.style.AnimRight);
                break;
        }
    }

    public void show() {
        switch (ancher) {
            case TEXT_RIGHT_TOP:
                // Offsets are pixels in from the top-right corner of the activity's content view.
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.TOP | Gravity.RIGHT, 20, 150);
                break;
        }
    }

    /**
     * The binder is stored before the first poll is queued because handleMessage reads it; that
     * first poll runs one second after this call.
     */
    public void show(ClingUpnpService.LocalBinder localBinder) {
        this.localBinder = localBinder;
        if (adapter.getDmsList().size() != 0) {
            tv_device.setVisibility(View.GONE);
        }
        mHandler.sendEmptyMessageDelayed(MSG_SEACH, 1000);

        switch (ancher) {
            case ANCHOR_TOP:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
                break;
            case ANCHOR_BOTTOM:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case ANCHOR_RIGHT_1:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.RIGHT | Gravity.TOP, 20, 100);
            case ANCHOR_RIGHT_2:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.RIGHT | Gravity.TOP, 20, 200);
                break;
            case ANCHOR_RIGHT:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.RIGHT, 0, 200);
                break;
        }
    }

    public void nowDevice(Device device) {
        Log.e("TAG", "addDevice: ");
        adapter.nowDevice(device);
    }

    public void addDevice(ClingDevice device) {
        Log.e("TAG", "addDevice: ");
        adapter.addDevice(device);
    }

    public void addDevices(List<ClingDevice> devices) {
        Log.e("TAG", "addDevices: ");
        adapter.addDevices(devices);
    }

    public void removeDevice(ClingDevice device) {
        adapter.removeDevice(device);
    }

    public int getCount() {
        return adapter.getCount();
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener listener) {
        this.listener = listener;
    }


    public interface OnDeviceSelectListener {
        void select(ClingDevice device);
    }

    @Override
    public void dismiss() {
        // Removing pending MSG_SEACH messages stops the once-a-second poll, so the handler stops
        // reading the binder and updating views after the popup closes.
        mHandler.removeMessages(MSG_SEACH);
        super.dismiss();
    }

}
