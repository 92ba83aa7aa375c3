/*
 * Hooks BaseApi's first interceptor calls around each request.
 */
package com.project.mylibrary.net;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求前后的处理，返回的 Request/Response 代替原来的继续使用。
 */
public interface RequestHandler {

    /**
     * Called after the address rewrite and before the request proceeds; the returned request is
     * the one sent.
     */
    Request onBeforeRequest(Request request, Interceptor.Chain chain);

    Response onAfterRequest(Response response, Interceptor.Chain chain);
}
