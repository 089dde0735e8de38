/*
 * Lets a request run either asynchronously with a callback or blocking with a returned result.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;

public interface RequestInter {

    /**
     * 执行请求
     */
    void execute(NetResultCallBack callBack);

    /**
     * 同步请求
     */
    SyncResponse executeSync();

}
