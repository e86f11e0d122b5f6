/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.standin.StandInNetwork;

/**
 * Keeps the devices by UDN and tells the listeners of each change. It hears the stand-in
 * network's announcements: a renderer that joins or leaves the network is added or removed here.
 */
public class RegistryImpl implements Registry {

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UDN, RemoteDevice> devices = new ConcurrentHashMap<>();

    public RegistryImpl() {
        StandInNetwork.join(this);
    }

    @Override
    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addDevice(RemoteDevice remoteDevice) {
        if (devices.putIfAbsent(remoteDevice.getIdentity().getUdn(), remoteDevice) == null) {
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceAdded(this, remoteDevice);
            }
        }
    }

    @Override
    public boolean removeDevice(RemoteDevice remoteDevice) {
        if (devices.remove(remoteDevice.getIdentity().getUdn()) == null) return false;
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, remoteDevice);
        }
        return true;
    }

    @Override
    public Collection<Device> getDevices() {
        return new ArrayList<Device>(devices.values());
    }

    @Override
    public void shutdown() {
        StandInNetwork.leave(this);
        devices.clear();
        listeners.clear();
    }
}
