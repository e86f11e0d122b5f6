/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.meta;

/** A named action of a service, e.g. "Play" of AVTransport. */
public class Action<S extends Service> {

    private final String name;
    private S service;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public S getService() {
        return service;
    }

    void setService(S service) {
        this.service = service;
    }
}
