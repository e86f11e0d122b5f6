/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.controlpoint;

import java.util.concurrent.Future;

/** Searches the network for devices and sends actions to them. */
public interface ControlPoint {

    /** Asks every device to answer; those answering are added to the registry. */
    void search();

    /** Runs the action asynchronously; its callback reports the answer. */
    Future execute(ActionCallback callback);
}
