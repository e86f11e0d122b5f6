/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.controlpoint;

import java.util.concurrent.Future;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.standin.StandInNetwork;

/**
 * A search asks every device on the stand-in network, and each is added to the registry. Searches
 * and actions run on the network's worker thread, like the real stack's asynchronous execution.
 */
public class ControlPointImpl implements ControlPoint {

    private final Registry registry;

    public ControlPointImpl(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void search() {
        StandInNetwork.submit(() -> {
            for (RemoteDevice device : StandInNetwork.getDevices()) {
                registry.addDevice(device);
            }
        });
    }

    @Override
    public Future execute(ActionCallback callback) {
        return StandInNetwork.submit(callback);
    }
}
