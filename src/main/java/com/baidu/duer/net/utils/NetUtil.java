package com.baidu.duer.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.duer.net.result.ErrorResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络状态与异常到错误类型的映射。
 */
public class NetUtil {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False for a null context, no connectivity service or no connected active network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ErrorResult parseException(Exception e) {
        if (e == null) {
            return ErrorResult.TYPE_OTHER_EXCEPTION;
        }
        // The order matters: SocketTimeoutException is an IOException and must be matched before
        // the IOException case.
        if (e instanceof SocketTimeoutException) {
            return ErrorResult.TYPE_OUTOFTIME;
        }
        // ConnectException is a SocketException, so it has to be tested before the SocketException
        // case to map to TYPE_HTTP_ERROR.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return ErrorResult.TYPE_HTTP_ERROR;
        }
        if (e instanceof SocketException) {
            return ErrorResult.TYPE_SOCKET;
        }
        // FileNotFoundException is an IOException, so it comes before the general IO case.
        if (e instanceof FileNotFoundException) {
            return ErrorResult.TYPE_FILENOTFOUND;
        }
        if (e instanceof IOException) {
            return ErrorResult.TYPE_IO;
        }
        // Runtime exceptions from parsing or coding errors map to TYPE_RUN; anything else falls
        // through to TYPE_OTHER_EXCEPTION.
        if (e instanceof RuntimeException) {
            return ErrorResult.TYPE_RUN;
        }
        return ErrorResult.TYPE_OTHER_EXCEPTION;
    }

    public static ErrorResult toErrorResult(IOException e) {
        return parseException(e);
    }
}
