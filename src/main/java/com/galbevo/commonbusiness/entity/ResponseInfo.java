package com.galbevo.commonbusiness.entity;

/**
 * The server's answer to every request: a code, its message and the data. A Java class, since
 * callers read the result both as {@code isSuccessResult()} and as the property
 * {@code isSuccessResult}.
 */
public class ResponseInfo<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccessResult() {
        return code == SUCCESS;
    }
}
