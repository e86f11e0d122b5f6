/*
 * Builds Basic credentials from a user name and password; null parts become empty.
 */
package com.brivivel.android.lib.common.authentication;

public class OwnCloudCredentialsFactory {

    public static OwnCloudCredentials newBasicCredentials(String username, String password) {
        return new OwnCloudCredentials(username, password);
    }
}
