/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/** A running UPnP stack: the registry of known devices and the control point that uses them. */
public interface UpnpService {

    ControlPoint getControlPoint();

    Registry getRegistry();

    void shutdown();
}
