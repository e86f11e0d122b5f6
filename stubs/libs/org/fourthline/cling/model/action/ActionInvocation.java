/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.action;

import java.util.HashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.Service;

/** One call of an action: the input values sent, the output values answered, or the failure. */
public class ActionInvocation<S extends Service> {

    private final Action<S> action;
    private final Map<String, ActionArgumentValue> input = new HashMap<>();
    private final Map<String, ActionArgumentValue> output = new HashMap<>();
    private ActionException failure;

    public ActionInvocation(Action<S> action) {
        this.action = action;
    }

    public Action<S> getAction() {
        return action;
    }

    public void setInput(String argumentName, Object value) {
        input.put(argumentName, new ActionArgumentValue(value));
    }

    public ActionArgumentValue getInput(String argumentName) {
        return input.get(argumentName);
    }

    public void setOutput(String argumentName, Object value) {
        output.put(argumentName, new ActionArgumentValue(value));
    }

    public ActionArgumentValue getOutput(String argumentName) {
        return output.get(argumentName);
    }

    public ActionException getFailure() {
        return failure;
    }

    public void setFailure(ActionException failure) {
        this.failure = failure;
    }
}
