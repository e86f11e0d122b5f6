package com.renlalia.wanyoucloud.renlalia.util;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;

/**
 * Short toast with the application context; shown through ToastTool.
 */
public class ToastUtil {

    public static void showIsShort(String msg) {
        ToastTool.shortShow(msg, BaseApplication.getThis(), true);
    }
}
