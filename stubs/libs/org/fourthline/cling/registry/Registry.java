/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.registry;

import java.util.Collection;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

/** The devices a UPnP stack knows, and the listeners told when that changes. */
public interface Registry {

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    /** Adds a device that answered or announced itself; a known one is left as it is. */
    void addDevice(RemoteDevice remoteDevice);

    /** Drops a device that left; false when it was not known. */
    boolean removeDevice(RemoteDevice remoteDevice);

    Collection<Device> getDevices();

    void shutdown();
}
