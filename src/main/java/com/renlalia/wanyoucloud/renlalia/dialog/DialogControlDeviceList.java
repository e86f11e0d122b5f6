/*
 * A renderer picker created only through Builder.show. onCreate copies the device list from the
 * service binder once and reads the current choice from the ClingManager singleton to mark its
 * row. A tap always closes the dialog; if the device differs from the current one, it is recorded
 * in ClingManager and in the binder, and the remote-control activity is told to play on it. Binder
 * and activity are optional, and each missing one is skipped.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.avutil.upnp.service.manager.ClingManager;
import com.renlalia.wanyoucloud.renlalia.activity.DesktopContorl;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterDeviceList;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

/**
 * Bottom sheet of the remote control screen listing the renderers, the one cast to now
 * highlighted. Picking another one selects it and casts the current file to it.
 */
public class DialogControlDeviceList extends Dialog {

    private final ClingUpnpService.LocalBinder localBinder;
    private final DesktopContorl desktopContorl;
    private final List<ClingDevice> devices = new ArrayList<>();

    private DialogControlDeviceList(Context context, Builder builder) {
        super(context, R.style.common_dialog_style1);
        this.localBinder = builder.localBinder;
        this.desktopContorl = builder.desktopContorl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_control_list);
        if (localBinder != null) {
            // Copied once, so renderers found after the dialog opens appear only when it is opened
            // again; with no binder the list is empty.
            devices.addAll(localBinder.getDevices());
        }
        // The adapter gets the selected device's name to mark the current row, or an empty string
        // when nothing is selected.
        AdapterDeviceList adapter = new AdapterDeviceList(devices, nameOf(selectedDevice()));
        RecyclerView recyclerView = findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ClingDevice device = devices.get(position);
                dismiss();
                // The underlying Device objects are compared, so tapping the renderer in use only
                // closes the dialog; with nothing selected the comparison is against null, equals
                // returns false and any tap goes on.
                if (device.getDevice().equals(selectedDevice())) {
                    return;
                }
                // ClingManager and the binder are both updated before playback starts, so both
                // hold the new device when playNewDevice runs.
                ClingManager.getInstance().setSelectedDevice(device);
                if (localBinder != null) {
                    localBinder.setSelectedDevice(device.getDevice());
                }
                if (desktopContorl != null) {
                    desktopContorl.playNewDevice(device.getDevice());
                }
            }
        });
    }

    private static Device selectedDevice() {
        ClingDevice selected = ClingManager.getInstance().getSelectedDevice();
        // Null when no device is selected; nameOf turns that into an empty string.
        return selected == null ? null : selected.getDevice();
    }

    /** The name AdapterDeviceList shows for the device: friendly name, else display string. */
    private static String nameOf(Device device) {
        if (device == null) {
            return "";
        }
        // Both the details and the friendly name may be null; either case falls back to the
        // display string.
        String name = device.getDetails() != null ? device.getDetails().getFriendlyName() : null;
        return name != null ? name : device.getDisplayString();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the size applies to the built window.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Full width, wrapped height and bottom gravity make the dialog sit along the bottom edge
        // of the screen.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public static class Builder {
        private final Context context;
        private ClingUpnpService.LocalBinder localBinder;
        private DesktopContorl desktopContorl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLocalBinder(ClingUpnpService.LocalBinder localBinder) {
            this.localBinder = localBinder;
            return this;
        }

        public Builder setDesktopContorl(DesktopContorl desktopContorl) {
            this.desktopContorl = desktopContorl;
            return this;
        }

        /** Builds and shows a new dialog on each call. */
        public void show() {
            new DialogControlDeviceList(context, this).show();
        }
    }
}
