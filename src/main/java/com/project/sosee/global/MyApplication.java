/*
 * Sets up process-wide services when the app starts. It stores the application context for static
 * access, installs the crash handler first, registers the network provider for BaseApi and points
 * Glide at BaseApi's OkHttp client. It then initializes BleManager and MMKV storage.
 */
package com.project.sosee.global;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.clj.fastble.BleManager;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.mylibrary.net.NetProvider;
import com.project.mylibrary.net.RequestHandler;
import com.tencent.mmkv.MMKV;

import java.io.InputStream;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getContext returns null if called earlier.
     */
    private static Context mContext;

    public static Context getContext(){
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        //Activity全局异常处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Installed before the other setup steps, so an exception they throw on the main thread
        // reaches the crash handler.
        crashHandler.init(mContext);

        // Every hook here returns a default: no interceptors, no cookie jar or request handler,
        // zero for both timeouts, and logging on. configHttps leaves the builder unchanged, and
        // handleError returns false for every error.
        BaseApi.registerProvider(new NetProvider() {

            @Override
            public Interceptor[] configInterceptors() {
                return new Interceptor[0];
            }

            @Override
            public CookieJar configCookie() {
                return null;
            }

            @Override
            public boolean configLogEnable() {
                return true;
            }

            @Override
            public RequestHandler configHandler() {
                return null;
            }

            @Override
            public long configConnectTimeoutMills() {
                return 0;
            }

            @Override
            public long configReadTimeoutMills() {
                return 0;
            }

            @Override
            public boolean handleError(NetError error) {
                return false;
            }

            @Override
            public void configHttps(OkHttpClient.Builder builder) {

            }
        });

        // Glide fetches with BaseApi's client, so its loads go through the setting sosee.server too.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(BaseApi.getInstance().getClient()));

        BleManager.getInstance().init(this);

        MMKV.initialize(this);

    }


}
