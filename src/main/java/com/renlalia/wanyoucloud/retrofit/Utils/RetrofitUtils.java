package com.renlalia.wanyoucloud.retrofit.Utils;

import cn.fentelin.unetworking.transport.model.bean.CommonData;

import com.renlalia.wanyoucloud.retrofit.ApiUrl;
import com.zhy.http.okhttp.OkHttpUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the JSON API: Gson bodies, RxJava2 observables, base URL the server
 * address of CommonData (".../wanyoucloud/v3/index.php/" once signed in), through the app's
 * OkHttp client. Built on first use after reset(), so a new server address is taken up.
 */
public class RetrofitUtils {

    private static ApiUrl sApiUrl;

    public static synchronized ApiUrl getApiUrl() {
        if (sApiUrl == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(CommonData.getServerAddress())
                    .client(OkHttpUtils.getInstance().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            sApiUrl = retrofit.create(ApiUrl.class);
        }
        return sApiUrl;
    }

    public static synchronized void reset() {
        sApiUrl = null;
    }
}
