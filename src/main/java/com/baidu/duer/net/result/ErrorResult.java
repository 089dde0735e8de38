/*
 * Lists request outcomes, each with a numeric code and a Chinese message that are passed to
 * doError. TYPE_RIGHT, code 0, marks success.
 */
package com.baidu.duer.net.result;

public enum ErrorResult {

    /**
     * 正确识别
     */
    TYPE_RIGHT(0, "正确标识"),

    /**
     * Url地址不合法
     */
    TYPE_URL_INVALID(1, "url地址不合法"),


    /**
     * 请求参数为空
     */
    TYPE_PARAM_EMPTY(2, "参数为空"),

    /**
     * 网络未连接
     */
    TYPE_NET_NOT_CONNECT(3, "网络未连接"),

    /**
     * 服务器无响应或者其他Http错误
     */
    TYPE_HTTP_CODE(4, "服务器无响应或者其他Http错误"),

    /**
     * 文件读写错误
     */
    TYPE_IO(5, "文件读写错误"),

    /**
     * 运行时错误
     */
    TYPE_RUN(6, "运行时错误"),

    /**
     * 网络连接错误或者访问Host错误
     */
    TYPE_HTTP_ERROR(7, "网络连接错误或者访问Host错误"),

    /**
     * 解析错误
     */
    TYPE_PASE_ERROR(8, "解析错误"),

    /**
     * 文件没有找到
     */
    TYPE_FILENOTFOUND(9, "文件没有找到"),

    /**
     * 套接字异常
     */
    TYPE_SOCKET(16, "套接字异常"),

    /**
     * 内存溢出
     */
    TYPE_OUTOFMEMORTY(17, "内存溢出"),

    /**
     * 超时异常
     */
    TYPE_OUTOFTIME(18, "超时异常"),

    /**
     * 未知错误
     */
    TYPE_OTHER_EXCEPTION(19, "未知错误"),

    /**
     * 没有权限
     */
    TYPE_NET_STATUS_NOT_PERMISSION(20, "没有获取网络状态的权限");

    /**
     * Each constant fixes its own code and message here. NetRequest compares constants by
     * identity, not by code.
     */
    ErrorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The codes run from 0 to 9 and then jump to 16 through 20, so callers should not assume one
     * continuous range.
     */
    int code;
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
