package com.brivivel.android.lib.common.authentication;

import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;

/**
 * User name and password sent as HTTP Basic authentication on every request of a client.
 */
public class OwnCloudCredentials {

    private final String mUsername;
    private final String mPassword;

    public OwnCloudCredentials(String username, String password) {
        mUsername = username != null ? username : "";
        mPassword = password != null ? password : "";
    }

    /**
     * Value of the Authorization header; the user and password are encoded as UTF-8.
     */
    public String getHeaderAuth() {
        return Credentials.basic(mUsername, mPassword, StandardCharsets.UTF_8);
    }
}
