package cn.fentelin.unetworking.transport.data;

import android.text.TextUtils;

/**
 * Sign-in of one server: anonymous, or a user name with its password.
 */
public class AccountInfo {

    private final boolean anonymous;
    private final String user;
    private final String password;

    public AccountInfo(boolean anonymous, String user, String password) {
        this.anonymous = anonymous;
        this.user = user;
        this.password = password;
    }

    /**
     * An anonymous account is always valid; otherwise a user name is required.
     */
    public boolean isValid() {
        return anonymous || !TextUtils.isEmpty(user);
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Two anonymous accounts are equal; otherwise user and password must both match.
     */
    public boolean equals(AccountInfo other) {
        if (other == null || other.anonymous != anonymous) {
            return false;
        }
        if (anonymous) {
            return true;
        }
        return TextUtils.equals(user, other.user) && TextUtils.equals(password, other.password);
    }
}
