/*
 * Network calls for user identity, OAuth setup and device lists. Most of them fill parameter maps
 * and hand off to BaseApi request helpers with a BaseParser naming the result type, and results go
 * to the caller's NetResultCallBack. The two device-list methods first join the ids into one
 * comma-separated client_id and report an empty id list as an error without sending anything.
 * requestUserId bypasses BaseApi, using its own OkHttp client and reading data.user_id from the
 * JSON reply.
 */
package com.baidu.duer.smartmate.user.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.out.bean.DeviceListBean;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.user.bean.DumiUserInfo;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UserApi extends BaseApi {
    /**
     * Sends no extra headers or parameters beyond what the request helper adds. The reply is
     * parsed into DumiUserInfo.
     */
    public void requestUserInfo(Context context, NetResultCallBack<DumiUserInfo> netResultCallBack) {
        HashMap<String, String> headers = new HashMap<String, String>();
        HashMap<String, String> params = new HashMap<String, String>();
        requestGetWithHeader(context, null, Config.USER_INFO_URL, params, headers, new BaseParser<DumiUserInfo>
                (DumiUserInfo.class), netResultCallBack);
    }
    public void requestWithCode(Context context, String address, String code, boolean isDebug, NetResultCallBack netResultCallBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = String.format(address + "?code=%s&debug=%d", code, isDebug ? 1 : 0);
        requestGet(context, null, url, params, new BaseParser<Object>
                (Object.class), netResultCallBack);
    }

    public void requestClientId(Context context, String clientId, NetResultCallBack netResultCallBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);
        // The client id is sent as a POST parameter, and the reply is parsed as a plain Object.
        requestPostWithStrParam(context, Config.CLIENT_ID_URL, params, new BaseParser<Object>
                (Object.class), netResultCallBack);
    }

    public void requestOAuthType(Context context, String type, NetResultCallBack<Object> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauth_type", type);
        requestGet(context, Config.OAUTH_TYPE_URL, params, new BaseParser<Object>(Object.class), callBack);
    }

    @Deprecated
    public void requestDeviceListJson(Context context, String[] deviceIds, NetResultCallBack<JsonObject> netResultCallBack) {
        // A null or empty id array is reported through doError with TYPE_PARAM_EMPTY and no
        // request is made. A null callback just returns.
        if (deviceIds == null || deviceIds.length == 0){
            if (netResultCallBack != null){
                netResultCallBack.doError(0, ErrorResult.TYPE_PARAM_EMPTY.getCode(), ErrorResult.TYPE_PARAM_EMPTY.getMessage());
            }
            return;
        }
        // Every id is followed by a comma and the last one is trimmed, so ["a","b"] becomes "a,b".
        StringBuffer buffer = new StringBuffer();
        for (String deviceId : deviceIds) {
            buffer.append(deviceId).append(",");
        }
        String clientId = buffer.toString();
        if (clientId.endsWith(",")) {
            clientId = clientId.substring(0, clientId.length() - 1);
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);

        requestGet(context, null, 0, "https://assistant.example/device/list?no_app=1", params, headers, new BaseParser<JsonObject>
                (JsonObject.class), false, netResultCallBack);
    }

    /**
     * A null or empty id array gets the same error-and-return path. Otherwise the ids are joined
     * as "a,b" and the reply is parsed into DeviceListBean.
     */
    public void requestDeviceList(Context context, String[] deviceIds, NetResultCallBack<DeviceListBean> netResultCallBack) {
        if (deviceIds == null || deviceIds.length == 0){
            if (netResultCallBack != null){
                netResultCallBack.doError(0, ErrorResult.TYPE_PARAM_EMPTY.getCode(), ErrorResult.TYPE_PARAM_EMPTY.getMessage());
            }
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (String deviceId : deviceIds) {
            buffer.append(deviceId).append(",");
        }
        String clientId = buffer.toString();
        if (clientId.endsWith(",")) {
            clientId = clientId.substring(0, clientId.length() - 1);
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);

        requestGet(context, null, 0, "https://assistant.example/device/list?no_app=1", params, headers, new BaseParser<DeviceListBean>
                (DeviceListBean.class), false, netResultCallBack);
    }

    public void requestUserId(String accessToken, final IResponseWithParamCallback<String> callback) {
        // Without a callback, no request is made.
        if (callback != null) {
            // A new client is built per call, with connection retries off and 5-second connect,
            // read and write timeouts.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(false);
            OkHttpClient okHttpClient = builder.connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(Config.USER_INFO_URL)
                    .addHeader("authorization", "Bearer " + accessToken)
                    .build();
            ConsoleLogger.logInfo(UserApi.class, "ServerStatus Request: "+ request.url().toString());
            // enqueue runs asynchronously, so both callbacks run on an OkHttp background thread,
            // not the caller's thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure reports 5004 with an empty message, the same as a parse
                    // failure, so the caller cannot tell them apart.
                    callback.onError(5004L, "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read whatever the HTTP status code. A reply without a data
                        // object holding user_id throws and ends up in onError.
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.getJSONObject("data");
                        String userId = data.getString("user_id");
                        callback.onSuccess(userId);
                    } catch (Exception e) {
                        callback.onError(5004L, "");
                    }
                }
            });
        }
    }
}
