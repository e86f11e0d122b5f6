/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.meta.Service;

/**
 * Runs one action invocation and reports it: success(...) when the device answered, failure(...)
 * with the device's error otherwise. Run it through ControlPoint.execute.
 */
public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    @Override
    public void run() {
        Service service = actionInvocation.getAction() == null ? null
                : actionInvocation.getAction().getService();
        if (!(service instanceof RemoteService)) {
            actionInvocation.setFailure(new ActionException(401, "Invalid Action"));
            failure(actionInvocation, null);
            return;
        }
        try {
            ((RemoteService) service).getActionHandler().invoke(actionInvocation);
        } catch (ActionException e) {
            actionInvocation.setFailure(e);
        } catch (RuntimeException e) {
            actionInvocation.setFailure(new ActionException(501, "Action Failed: " + e));
        }
        if (actionInvocation.getFailure() != null) {
            failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"));
        } else {
            success(actionInvocation);
        }
    }

    private void failure(ActionInvocation invocation, UpnpResponse operation) {
        ActionException exception = invocation.getFailure();
        String message = "Error: " + exception.getMessage() + " (" + exception.getErrorCode() + ")";
        if (operation != null) {
            message = message + " (HTTP response was: " + operation.getResponseDetails() + ")";
        }
        failure(invocation, operation, message);
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
