/*
 * Callback reporting whether a registration succeeded or failed.
 */
package com.renlalia.wanyoucloud.renlalia.transmit.model;

public interface ServiceRegisterListener {

    void onSuccess();
    void onFailed();
}
