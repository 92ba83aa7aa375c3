/*
 * Subscriber that turns every stream error into a NetError and routes it. The registered
 * NetProvider's handleError sees the error first, and onFail runs only when no provider is
 * registered or the provider reports it unhandled.
 */
package com.project.mylibrary.net;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * 请求结果的订阅者：错误转为 NetError，先交给 NetProvider.handleError，未处理的再交给 onFail。
 */
public abstract class ApiSubscriber<T> extends ResourceSubscriber<T> {

    @Override
    public void onError(Throwable e) {
        // NetError.of keeps an existing NetError as it is, so errors already converted by
        // getApiTransformer are not wrapped twice.
        NetError error = NetError.of(e);
        NetProvider provider = BaseApi.getProvider();
        if (provider == null || !provider.handleError(error)) {
            onFail(error);
        }
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onFail(NetError error);
}
