package com.renlalia.wanyoucloud.retrofit.Utils;

import com.google.gson.JsonObject;

/**
 * The envelope of every JSON API reply: {"code":200, "message":"ok", "data":{...}}. Only code 200
 * is success; data is always an object.
 */
public class BaseResponse {

    private int code;
    private String message;
    private JsonObject data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getData() {
        return data;
    }
}
