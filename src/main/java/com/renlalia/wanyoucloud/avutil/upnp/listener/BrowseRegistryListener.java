/*
 * Narrows the Cling registry's device events to media renderers, meaning devices that offer an
 * AVTransport service. Each one is wrapped in a new ClingDevice and passed to the single listener
 * set through setOnDeviceListChangedListener. Events that arrive while no listener is set are
 * dropped.
 */
package com.renlalia.wanyoucloud.avutil.upnp.listener;

import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * Registry listener that passes on the devices able to play media (those with an AVTransport
 * service) to a {@link DeviceListChangedListener}.
 */
public class BrowseRegistryListener extends DefaultRegistryListener {

    /**
     * ClingUpnpService looks up this same service type when it sends transport commands, so the
     * devices kept here are the ones those commands can reach.
     */
    public static final UDAServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");

    private DeviceListChangedListener onDeviceListChangedListener;

    public void setOnDeviceListChangedListener(DeviceListChangedListener listener) {
        this.onDeviceListChangedListener = listener;
    }

    @Override
    public void deviceAdded(Registry registry, Device device) {
        if (onDeviceListChangedListener != null && device.findService(AV_TRANSPORT_SERVICE) != null) {
            // A fresh wrapper is made for every event, so a receiver has to match devices by the
            // wrapped Device, not by the wrapper object.
            onDeviceListChangedListener.onDeviceAdded(new ClingDevice(device));
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        if (onDeviceListChangedListener != null && device.findService(AV_TRANSPORT_SERVICE) != null) {
            onDeviceListChangedListener.onDeviceRemoved(new ClingDevice(device));
        }
    }
}
