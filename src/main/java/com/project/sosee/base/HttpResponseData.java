package com.project.sosee.base;

/**
 * Answer envelope of every service: ret 200 means the request was taken, and then data.code 0
 * means success with the payload in data.info. Otherwise msg (ret != 200) or data.msg says why.
 */
public class HttpResponseData<T> {

    private int ret;
    private String msg;
    private Data<T> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data<T> getData() {
        return data;
    }

    public boolean isSuccess() {
        return ret == 200 && data.getCode() == 0;
    }

    /**
     * Why the server refused: data.msg when it took the request, msg when it did not.
     */
    public String getErrorMsg() {
        return ret == 200 ? data.getMsg() : msg;
    }

    public static class Data<T> {
        private int code;
        private String msg;
        private T info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public T getInfo() {
            return info;
        }
    }
}
