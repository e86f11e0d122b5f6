/*
 * Gives the whole app one Gson, held by a singleton created on first use.
 */
package cn.fentelin.unetworking.transport.util;

import com.google.gson.Gson;

/**
 * One Gson shared by the app.
 */
public class GsonUtils {

    private static volatile GsonUtils instance;

    private final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static GsonUtils getInstance() {
        // Double-checked locking: the volatile field and the second null check make concurrent
        // first calls create a single instance.
        if (instance == null) {
            synchronized (GsonUtils.class) {
                if (instance == null) {
                    instance = new GsonUtils();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
