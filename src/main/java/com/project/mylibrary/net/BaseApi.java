/*
 * Builds the networking stack from the registered NetProvider. One OkHttpClient is built on first
 * use from the provider's settings and then shared by all Retrofit instances, one per base address
 * and Rx choice. Each request passes a first interceptor that rewrites its address through
 * toServer, then the provider's RequestHandler, then the provider's own interceptors. The static
 * transformers let callers convert stream errors to NetError and move work onto the io scheduler
 * with delivery on the Android main thread.
 */
package com.project.mylibrary.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.reactivestreams.Publisher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 管理：每个 baseUrl 一个 Retrofit，共用一个按 NetProvider 配置的 OkHttpClient。
 */
public class BaseApi {

    private static final String TAG = "BaseApi";

    /**
     * Used for both connect and read timeouts when the provider gives no positive value: 10000 ms,
     * i.e. 10 s.
     */
    private static final long DEFAULT_TIMEOUT_MILLS = 10000;

    /**
     * Read when the client is first built and again by ApiSubscriber on every error.
     */
    private static NetProvider sProvider;

    private static final BaseApi instance = new BaseApi();

    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    /**
     * Built once; later calls reuse it even if another provider is registered afterwards.
     */
    private OkHttpClient client;

    /**
     * Must run before the first getRetrofit or getClient call to affect the client; error handling
     * in ApiSubscriber picks up a later registration.
     */
    public static void registerProvider(NetProvider provider) {
        sProvider = provider;
    }

    static NetProvider getProvider() {
        return sProvider;
    }

    public static BaseApi getInstance() {
        return instance;
    }

    /**
     * @param useRx whether the Retrofit can return RxJava2 types (Call is always supported)
     */
    public synchronized Retrofit getRetrofit(String baseUrl, boolean useRx) {
        // The key is the base address followed by "true" or "false", so the same address gets
        // separate instances with and without the RxJava2 adapter.
        String key = baseUrl + useRx;
        Retrofit retrofit = retrofitMap.get(key);
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Call callbacks on the main thread (Retrofit does so only where it detects Android).
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // A new main-thread Handler per callback; the Runnable runs on the
                            // next pass of the main looper.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    });
            if (useRx) {
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            }
            retrofit = builder.build();
            retrofitMap.put(key, retrofit);
        }
        return retrofit;
    }

    public OkHttpClient getClient() {
        if (client != null) {
            return client;
        }
        // The provider and its handler and log setting are read once here and captured by the
        // interceptor, so each request uses the values from build time.
        final NetProvider provider = sProvider;
        final RequestHandler handler = provider != null ? provider.configHandler() : null;
        final boolean logEnable = provider != null && provider.configLogEnable();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added before the provider's interceptors, so it runs first: the rewritten, handled
        // request is what they see, and their response comes back through it.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Rewritten on every request because the property can change while the client and
                // Retrofits stay cached.
                request = request.newBuilder().url(toServer(request.url())).build();
                if (handler != null) {
                    request = handler.onBeforeRequest(request, chain);
                }
                Response response = chain.proceed(request);
                if (logEnable) {
                    // Logs the request as it left this interceptor; provider interceptors further
                    // down may still change it.
                    Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code());
                }
                return handler != null ? handler.onAfterRequest(response, chain) : response;
            }
        });
        // Only positive provider values replace the default. For example, connect 0 and read 30000
        // give a 10 s connect and a 30 s read timeout.
        long connectTimeout = DEFAULT_TIMEOUT_MILLS;
        long readTimeout = DEFAULT_TIMEOUT_MILLS;
        if (provider != null) {
            if (provider.configInterceptors() != null) {
                for (Interceptor interceptor : provider.configInterceptors()) {
                    builder.addInterceptor(interceptor);
                }
            }
            if (provider.configCookie() != null) {
                builder.cookieJar(provider.configCookie());
            }
            if (provider.configConnectTimeoutMills() > 0) {
                connectTimeout = provider.configConnectTimeoutMills();
            }
            if (provider.configReadTimeoutMills() > 0) {
                readTimeout = provider.configReadTimeoutMills();
            }
            // Called before the timeouts are set below, so any timeouts configHttps sets on the
            // builder are overwritten.
            provider.configHttps(builder);
        }
        client = builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        return client;
    }

    /**
     * When the system property sosee.server is set, gives the address on that scheme, host and
     * port, keeping path and query; else the address itself. Read at each request because the
     * Retrofits are cached.
     */
    public static HttpUrl toServer(HttpUrl url) {
        String server = System.getProperty("sosee.server");
        // An unset, empty or unparseable property leaves the address unchanged, since
        // HttpUrl.parse returns null for text it cannot parse.
        HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        // Only scheme, host and port change. For example, a property with scheme http and port
        // 8080 turns an https address on the default port into http on 8080, keeping path and
        // query.
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * Turns any error of the stream into a NetError.
     */
    public static <T> FlowableTransformer<T, T> getApiTransformer() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.onErrorResumeNext(new Function<Throwable, Publisher<T>>() {
                    @Override
                    public Publisher<T> apply(Throwable throwable) {
                        // NetError.of keeps an existing NetError unchanged, so the error reaching
                        // the subscriber is always a NetError, wrapped at most once.
                        return Flowable.error(NetError.of(throwable));
                    }
                });
            }
        };
    }

    /**
     * Subscribes on the io scheduler and delivers on the Android main thread.
     */
    public static <T> FlowableTransformer<T, T> getScheduler() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn puts the request on the io scheduler and observeOn delivers onNext
                // and onError on the main thread, so subscribers can touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
