/*
 * Null-safe emptiness check that treats a null collection as empty.
 */
package com.renlalia.wanyoucloud.avutil.upnp.util;

import java.util.Collection;

public class ListUtils {
    public static boolean isEmpty(Collection list) {
        return list == null || list.size() == 0;
    }
}
