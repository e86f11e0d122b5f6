package cn.fentelin.unetworking.transport.util;

public class StringUtil {

    /**
     * Removes every leading repetition of prefix: trimStart("//a/b", "/") gives "a/b".
     */
    public static String trimStart(String str, String prefix) {
        if (str == null || prefix == null || prefix.isEmpty()) {
            return str;
        }
        while (str.startsWith(prefix)) {
            str = str.substring(prefix.length());
        }
        return str;
    }

    /**
     * Removes every trailing repetition of suffix: trimEnd("a/b//", "/") gives "a/b".
     */
    public static String trimEnd(String str, String suffix) {
        if (str == null || suffix == null || suffix.isEmpty()) {
            return str;
        }
        while (str.endsWith(suffix)) {
            str = str.substring(0, str.length() - suffix.length());
        }
        return str;
    }
}
