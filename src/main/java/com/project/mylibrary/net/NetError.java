package com.project.mylibrary.net;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * 网络请求的错误：无连接、响应错误（HTTP 状态码或解析失败）、其他。
 */
public class NetError extends Exception {

    public static final int NoConnectError = 1;
    public static final int ParseError = 2;
    public static final int OtherError = 3;

    private final int type;

    public NetError(Throwable cause, int type) {
        super(cause.getMessage(), cause);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    static NetError of(Throwable e) {
        if (e instanceof NetError) {
            return (NetError) e;
        }
        // MalformedJsonException is an IOException, so the parse check comes first.
        if (e instanceof JsonParseException || e instanceof MalformedJsonException || e instanceof HttpException) {
            return new NetError(e, ParseError);
        }
        if (e instanceof IOException) {
            return new NetError(e, NoConnectError);
        }
        return new NetError(e, OtherError);
    }
}
