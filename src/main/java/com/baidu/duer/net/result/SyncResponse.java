/*
 * Holds the result of a blocking request: the raw or parsed data and a success flag.
 */
package com.baidu.duer.net.result;

/**
 * 功能描述:同步返回结果实体
 */
public class SyncResponse<T> {

    boolean success;

    T data;

    /**
     * 同步请求结果,是否成功
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 返回数据
     */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
