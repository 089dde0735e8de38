/*
 * Single-object counterpart of the list response: Gson maps JSON "status" to code, while msg and
 * data keep their own names. getStatus builds a new Status from code and msg on every call.
 */
package com.baidu.duer.libcore.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 单个返回值实体类
 */

public class EntryResponse<T> implements IResponse<T>,Serializable {

    @SerializedName("status")
    private int code;

    private String msg;

    private T data;

    public void setData(T data) {
        this.data = data;
    }

    public void setStatus(Status status) {
        // A null status leaves the earlier code and msg untouched.
        if (status != null) {
            this.code = status.getCode();
            this.msg = status.getMsg();
        }
    }

    @Override
    public T getTarget() {
        return data;
    }

    @Override
    public void setTarget(T data) {
        setData(data);
    }

    @Override
    public Status getStatus() {
        return new Status(code, msg);
    }
}
