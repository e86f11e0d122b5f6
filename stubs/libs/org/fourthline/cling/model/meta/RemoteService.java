/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.standin.ActionHandler;

/**
 * A service of a device found on the network. Here its actions are answered in-process by the
 * stand-in device's {@link ActionHandler} instead of by SOAP over HTTP.
 */
public class RemoteService extends Service<RemoteDevice, RemoteService> {

    private final ActionHandler handler;

    public RemoteService(ServiceType serviceType, Action<RemoteService>[] actions, ActionHandler handler) {
        super(serviceType, actions);
        this.handler = handler;
    }

    /** Where the control point delivers this service's action invocations. */
    public ActionHandler getActionHandler() {
        return handler;
    }
}
