/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.meta;

import java.util.HashMap;
import java.util.Map;

import org.fourthline.cling.model.types.ServiceType;

/** A service of a device: its type and the actions it offers. */
public abstract class Service<D extends Device, S extends Service> {

    private final ServiceType serviceType;
    private final Map<String, Action<S>> actions = new HashMap<>();

    @SuppressWarnings("unchecked")
    public Service(ServiceType serviceType, Action<S>[] actions) {
        this.serviceType = serviceType;
        for (Action<S> action : actions) {
            action.setService((S) this);
            this.actions.put(action.getName(), action);
        }
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    /** The action of that name, null when the service has none. */
    public Action<S> getAction(String name) {
        return actions.get(name);
    }
}
