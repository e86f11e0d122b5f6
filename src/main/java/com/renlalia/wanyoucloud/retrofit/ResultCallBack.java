package com.renlalia.wanyoucloud.retrofit;

/**
 * Receives a request's outcome: the data string on success, a message and type on failure.
 */
public interface ResultCallBack {

    /**
     * 成功时
     *
     * @param data 返回的数据
     */
    void onSucess(String data);

    /**
     * 失败时
     */
    void onError(String mgs, int type);
}
