package cn.fentelin.unetworking.transport.util;

import cn.fentelin.unetworking.transport.data.SmartPath;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The folder last listed in each space, keyed by the space id as text.
 */
public class SmartPathUtil {

    private static volatile SmartPathUtil instance;

    private final ConcurrentHashMap<String, SmartPath> smartPaths = new ConcurrentHashMap<>();

    private SmartPathUtil() {
    }

    public static SmartPathUtil getInstance() {
        if (instance == null) {
            synchronized (SmartPathUtil.class) {
                if (instance == null) {
                    instance = new SmartPathUtil();
                }
            }
        }
        return instance;
    }

    public void setSmartPath(String key, SmartPath smartPath) {
        if (smartPath == null) {
            smartPaths.remove(key);
        } else {
            smartPaths.put(key, smartPath);
        }
    }

    /**
     * Null when nothing was recorded for the key.
     */
    public SmartPath getSmartPath(String key) {
        return smartPaths.get(key);
    }
}
