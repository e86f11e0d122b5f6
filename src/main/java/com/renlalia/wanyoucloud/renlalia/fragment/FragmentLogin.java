/*
 * Base for login screens that build a remote server entry: getServerEntity disables input, then
 * runs the subclass steps in order (argument check, server creation, uniqueness check),
 * re-enabling input and returning null at the first failure. On success input stays disabled, so
 * re-enabling is left to the caller. setLoggedInServer switches to replacing an account that is
 * already logged in.
 */
package com.renlalia.wanyoucloud.renlalia.fragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

public abstract class FragmentLogin extends Fragment {
    protected boolean isSwitchAccount = false;
    protected CommonProtocolServer oldServer;

    protected abstract void initView();

    protected abstract boolean checkArguments();

    protected abstract AbsRemoteServer prepareServer();

    protected abstract boolean checkServerNotAdded(AbsRemoteServer server);

    public abstract void disableInput();

    public abstract void enableInput();

    public abstract void setAddressAndProtocol(String address, int protocol);

    public AbsRemoteServer getServerEntity() {
        disableInput();

        // check the validity of all arguments
        if (!checkArguments()) {
            enableInput();
            return null;
        }

        // prepare the AbsRemoteServer instance
        AbsRemoteServer server = prepareServer();
        if (server == null) {
            // Only a null server gets a toast here; the two check steps show nothing of their own
            // in this class.
            Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
            enableInput();
            return null;
        }

        // check whether the new server is unique
        if (!checkServerNotAdded(server)) {
            enableInput();
            return null;
        }

        return server;
    }

    /**
     * 覆盖之前已登录的账户
     */
    public void setLoggedInServer(AbsRemoteServer oldAccount) {
        // Throws ClassCastException unless the account is a CommonProtocolServer; nothing here
        // clears the flag or the old server afterwards.
        this.oldServer = (CommonProtocolServer) oldAccount;
        isSwitchAccount = true;
    }
}
