/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.meta;

/** A device found on the network. */
public class RemoteDevice extends Device<DeviceIdentity, RemoteDevice, RemoteService> {

    public RemoteDevice(DeviceIdentity identity, DeviceDetails details, RemoteService[] services) {
        super(identity, details, services);
    }
}
