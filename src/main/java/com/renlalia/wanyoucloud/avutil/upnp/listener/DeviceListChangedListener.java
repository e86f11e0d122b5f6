package com.renlalia.wanyoucloud.avutil.upnp.listener;

import com.renlalia.wanyoucloud.avutil.upnp.entity.IDevice;

/**
 * Told when a media renderer appears on or leaves the network. Called on the UPnP library's
 * thread.
 */
public interface DeviceListChangedListener {
    void onDeviceAdded(IDevice device);

    void onDeviceRemoved(IDevice device);
}
