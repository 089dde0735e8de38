package com.baidu.duer.libcore.api;

/**
 * 接口返回值的包装：状态和目标数据。
 */
public interface IResponse<T> {
    T getTarget();

    void setTarget(T target);

    /**
     * Check the status before using the target; code 0 means success.
     */
    Status getStatus();
}
