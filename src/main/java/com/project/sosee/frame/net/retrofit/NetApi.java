/*
 * Lazily builds a single ConstantService proxy from BaseApi's Retrofit, using the production base
 * URL, and returns that same instance on every later call.
 */
package com.project.sosee.frame.net.retrofit;

import com.project.mylibrary.net.BaseApi;

/**
 * 接口配置管理
 */
public class NetApi {
     /**
      * 接口配置统一地址
      */

     public final static String API_MAIN_BASE_URL = "https://api.vendor.example/appapi/";//正式
     public final static String API_MAIN_NEW_URL = "https://api.vendor.example/apiv2/";//正式-v2

     public final static String API_MAIN_TEST_URL = "https://test.vendor.example/appapi/";//测试
     public final static String API_MAIN_TEST_NEW_URL = "https://test.vendor.example/apiv2/";//测试-v2


    private static ConstantService constantService;

    public static ConstantService getConstantService() {

        // Double-checked locking: the outer check skips the lock once the proxy exists, and the
        // inner check stops two threads that both saw null from building two proxies.
        if (constantService == null) {
            synchronized (NetApi.class) {
                if (constantService == null) {
                    constantService =
                            BaseApi.getInstance()
                                    .getRetrofit(API_MAIN_BASE_URL, true)
                                    .create(ConstantService.class);
                }
            }
        }
        return constantService;
    }
}
