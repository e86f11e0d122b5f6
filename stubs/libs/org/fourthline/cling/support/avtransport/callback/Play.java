/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/** AVTransport Play, at normal speed. */
public abstract class Play extends ActionCallback {

    public Play(Service service) {
        super(new ActionInvocation(service.getAction("Play")));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Speed", "1");
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
