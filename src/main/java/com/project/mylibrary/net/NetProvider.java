package com.project.mylibrary.net;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 网络配置，由 Application 通过 BaseApi.registerProvider 注册。
 */
public interface NetProvider {

    Interceptor[] configInterceptors();

    CookieJar configCookie();

    boolean configLogEnable();

    RequestHandler configHandler();

    /**
     * 0 means the BaseApi default.
     */
    long configConnectTimeoutMills();

    long configReadTimeoutMills();

    /**
     * Returns true when the error has been handled, so ApiSubscriber.onFail is not called.
     */
    boolean handleError(NetError error);

    void configHttps(OkHttpClient.Builder builder);
}
