package com.renlalia.wanyoucloud.renlalia.rxbus;

/**
 * The thread an RxBus subscriber method is called on.
 */
public enum ThreadMode {
    /** The main (UI) thread. */
    MAIN
}
