package com.renlalia.wanyoucloud.renlalia.application;

import android.annotation.SuppressLint;
import android.app.Application;

import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.retrofit.Utils.RetrofitUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The application: getThis() gives it to code that has no Context at hand. At start it sets up
 * the HTTP client from the stored "check identity" setting. The ObjectBox store is not opened
 * here; database.ObjectBox opens it on first use.
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;

    public static BaseApplication getThis() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        okhttpSet(Configurations.getCheckIdentify(this));
    }

    /**
     * Rebuilds the HTTP client every JSON and WebDAV call goes through. With checkIdentify the
     * server's HTTPS certificate and host name are verified as usual; without it the device's
     * certificate is accepted as it is (a device on the LAN usually has a self-signed one).
     */
    @SuppressLint("TrustAllX509TrustManager")
    public void okhttpSet(boolean checkIdentify) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!checkIdentify) {
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                        .hostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        OkHttpUtils.initClient(builder.build());
        RetrofitUtils.reset();
    }
}
