/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.standin;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;

/**
 * Answers the actions sent to a stand-in device's services, in place of the device's SOAP
 * endpoint: reads the invocation's input values and sets its output values, or throws the UPnP
 * error the device would answer.
 */
public interface ActionHandler {

    void invoke(ActionInvocation invocation) throws ActionException;
}
