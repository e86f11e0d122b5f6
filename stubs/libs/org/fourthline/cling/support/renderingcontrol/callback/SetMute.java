/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/** RenderingControl SetMute (Master channel). */
public abstract class SetMute extends ActionCallback {

    public SetMute(Service service, boolean desiredMute) {
        super(new ActionInvocation(service.getAction("SetMute")));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Channel", "Master");
        getActionInvocation().setInput("DesiredMute", desiredMute);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
