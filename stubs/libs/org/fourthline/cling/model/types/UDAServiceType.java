/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.types;

/** A service type in the UPnP forum's namespace (schemas-upnp-org), version 1 unless given. */
public class UDAServiceType extends ServiceType {

    public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

    public UDAServiceType(String type) {
        super(DEFAULT_NAMESPACE, type, 1);
    }
}
