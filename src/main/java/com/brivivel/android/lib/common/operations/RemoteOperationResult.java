/*
 * Builds the outcome an operation returns from one of three sources: a bare result code, a thrown
 * exception, or an executed HTTP method. Only the method constructors record an HTTP status; the
 * others leave it at -1. Data is attached afterwards with setData, so it stays null until a caller
 * sets it.
 */
package com.brivivel.android.lib.common.operations;

import com.brivivel.android.lib.common.http.HttpBaseMethod;

/**
 * Outcome of a remote operation: success flag, result code, HTTP status (-1 when no response came)
 * and the data it read.
 */
public class RemoteOperationResult<T> {

    public enum ResultCode {
        OK,
        OPERATION_CANCELLED,
        FORBIDDEN,
        FILE_NOT_FOUND,
        INVALID_OVERWRITE,
        UNHANDLED_HTTP_CODE,
        UNKNOWN_ERROR
    }

    private boolean mSuccess;
    private ResultCode mCode;
    private int mHttpCode = -1;
    private T mData;

    public RemoteOperationResult(ResultCode code) {
        mCode = code;
        // Success follows from the code alone: only OK counts.
        mSuccess = code == ResultCode.OK;
    }

    public RemoteOperationResult(Exception e) {
        // An OperationCancelledException maps to OPERATION_CANCELLED; every other exception maps
        // to UNKNOWN_ERROR.
        mCode = e instanceof OperationCancelledException
                ? ResultCode.OPERATION_CANCELLED : ResultCode.UNKNOWN_ERROR;
        mSuccess = false;
    }

    /**
     * Success is any 2xx status of the method.
     */
    public RemoteOperationResult(HttpBaseMethod method) {
        // For example, 204 gives OK and 302 gives UNHANDLED_HTTP_CODE.
        this(method.getStatusCode() >= 200 && method.getStatusCode() < 300, method);
    }

    public RemoteOperationResult(boolean success, HttpBaseMethod method) {
        mSuccess = success;
        mHttpCode = method.getStatusCode();
        // The caller's flag decides success, not the status. For a failure, 403 and 404 get their
        // own codes, and any other status becomes UNHANDLED_HTTP_CODE, even a 200 passed with the
        // flag false.
        if (success) {
            mCode = ResultCode.OK;
        } else if (mHttpCode == 403) {
            mCode = ResultCode.FORBIDDEN;
        } else if (mHttpCode == 404) {
            mCode = ResultCode.FILE_NOT_FOUND;
        } else {
            mCode = ResultCode.UNHANDLED_HTTP_CODE;
        }
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public ResultCode getCode() {
        return mCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }
}
