/*
 * Holds a decoded list response: Gson fills code from the JSON "status" field and msg and data by
 * their own names. getStatus packs code and msg into a new Status on each call, and getTarget and
 * setTarget read and write the data list.
 */
package com.baidu.duer.libcore.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 列表返回值实体类
 */

public class EntryListResponse<T> implements IResponse<List<T>>, Serializable{

    @SerializedName("status")
    private int code;

    private String msg;

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setStatus(Status status) {
        // A null status is ignored, so the previous code and msg stay in place.
        if (status != null) {
            this.code = status.getCode();
            this.msg = status.getMsg();
        }
    }

    @Override
    public List<T> getTarget() {
        return data;
    }

    @Override
    public void setTarget(List<T> data) {
        setData(data);
    }

    @Override
    public Status getStatus() {
        return new Status(code, msg);
    }
}
