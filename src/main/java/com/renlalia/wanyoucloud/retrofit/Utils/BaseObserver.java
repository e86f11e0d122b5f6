/*
 * Turns each BaseResponse into one of two abstract callbacks: a body code of exactly 200 passes
 * its JSON data to onSuccess, while any other code or a stream error goes to onFailure with a
 * message chosen by RxExceptionUtil.
 */
package com.renlalia.wanyoucloud.retrofit.Utils;

import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver implements Observer<BaseResponse> {
    private static final String TAG = BaseObserver.class.getSimpleName();

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse baseResponse) {
        int code = baseResponse.getCode();
        if (code == 200) {
            onSuccess(baseResponse.getData());
        } else {
            // The body's message becomes the exception, but the user text comes from the code's
            // range; for example, a code of 404 gives the 400–499 text.
            onFailure(new Exception(baseResponse.getMessage()), RxExceptionUtil.convertStatusCode(code));
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, RxExceptionUtil.exceptionHandler(e));
    }

    @Override
    public void onComplete() {

    }


    public abstract void onSuccess(JsonObject data);

    public abstract void onFailure(Throwable e, String errorMsg);


}
