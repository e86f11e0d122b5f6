package cn.fentelin.unetworking.transport.model.bean;

import com.google.gson.JsonObject;

/**
 * Envelope of every JSON API reply: {"code":200,"data":{...}}. Only code 200 means the request was
 * handled; data is then parsed again into the bean of that call.
 */
public class BaseBean {

    private int code;
    private JsonObject data;

    public int getCode() {
        return code;
    }

    public JsonObject getData() {
        return data;
    }
}
