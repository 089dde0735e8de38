package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 功能描述: 带泛型的回调接口
 */
@NotProguard
public interface IResponseWithParamCallback<T> {
    /**
     * 网络访问结果成功的回调。
     */
    void onSuccess(T t);

    /**
     * 网络访问结果失败的回调。
     */
    void onError(long msgId, String msg);
}
