/*
 * An OkHttp callback that only logs the outcome of a send request under RemoteDlpClient's log tag.
 * It closes the response body so the connection is released.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Send指令result callback
 */
class SendToServerLogCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + response.toString());
        response.body().close();
    }
}
