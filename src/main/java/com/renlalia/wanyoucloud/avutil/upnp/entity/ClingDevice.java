package com.renlalia.wanyoucloud.avutil.upnp.entity;

import org.fourthline.cling.model.meta.Device;

/**
 * A media renderer found by the Cling control point. ClingUpnpService keeps one instance per
 * device, so lists of them can be compared by identity.
 */
public class ClingDevice implements IDevice<Device> {

    private final Device device;

    public ClingDevice(Device device) {
        this.device = device;
    }

    @Override
    public Device getDevice() {
        return device;
    }
}
