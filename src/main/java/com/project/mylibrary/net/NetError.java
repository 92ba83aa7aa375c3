/*
 * Wraps any throwable as a network error with the same message; of returns an existing NetError as
 * it is, so wrapping never nests.
 */
package com.project.mylibrary.net;

/**
 * 网络请求的错误，原因保存在 cause 中。
 */
public class NetError extends Exception {

    public NetError(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    static NetError of(Throwable e) {
        return e instanceof NetError ? (NetError) e : new NetError(e);
    }
}
