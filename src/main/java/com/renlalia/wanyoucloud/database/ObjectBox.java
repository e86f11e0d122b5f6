package com.renlalia.wanyoucloud.database;

import com.renlalia.wanyoucloud.data.MyObjectBox;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;

import io.objectbox.BoxStore;

/**
 * Holds the app's ObjectBox store (device history). The store is opened on the first get(), not
 * at application start, because its native library is not available on every platform.
 */
public class ObjectBox {
    private static BoxStore boxStore;

    public static synchronized BoxStore get() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(BaseApplication.getThis()).build();
        }
        return boxStore;
    }
}
