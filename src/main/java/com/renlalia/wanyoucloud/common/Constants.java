/*
 * Integer codes for a point's state: normal, selected or wrong.
 */
package com.renlalia.wanyoucloud.common;

public class Constants {
    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;
}
