package com.baidu.duer.smartmate.proxy.filter;

/**
 * 把协议payload转换为对外消息的过滤器标记。
 */
public interface Filter {
}
