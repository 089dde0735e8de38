/*
 * Fetches a speaker's voice-service profile over its local HTTP API and hands it to a callback as
 * a DuerosProfileInfo. OkHttpUtils.get returns asynchronously. A reply that is usable but
 * incomplete still reports success with a partly filled profile, and transport failures or an
 * empty result report onFailure with code -300.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.action;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoDuAction {



    /***
     * 获取亚马逊的配置信息
     */
    public static void getProfile(final DeviceItem device, final IProfileInfoCallback callback) {
        // Issues a plain HTTP GET to the device's IP using the getAlexaProfile command, so the
        // device must be reachable on the local network.
        String url = String.format("http://%s/httpapi.asp?command=getAlexaProfile", device.ip);

        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) o;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = response.body;

                DuerosProfileInfo profile = new DuerosProfileInfo();

                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "XiaoDuAction getProfile   onSuccess");

                // userName always comes from the device's own name, even when the body yields no
                // other fields.
                profile.userName = device.deviceProperty.deviceName;

                // A null body skips parsing, and the profile then carries only
                // userName.
                if(body != null && !body.equals("unknown command") && !body.equals("Failed")){
                    try {
                        JSONObject json = new JSONObject(body);
                        // All three keys must be present, or none is copied. The JSON keys map to
                        // differently named profile fields: name to token, client_id to deviceId,
                        // client_secret to clientId.
                        if (json.has("name") && json.has("client_id") && json.has("client_secret")) {
                            profile.token = json.getString("name");
                            profile.deviceId = json.getString("client_id");
                            profile.clientId = json.getString("client_secret");
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged, and success is still reported with the
                        // partial profile.
                        e.printStackTrace();
                    }
                }

                if(callback != null){
                    callback.onSuccess(profile);
                }
            }

            @Override
            public void onError2(Exception e) {
                LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "XiaoDuAction getProfile   onFailure  : "+ e.getMessage());

                if(callback != null){
                    // Every failure path reports the fixed code -300 together with the original
                    // exception.
                    callback.onFailure(-300, e);
                }
            }
        });

    }


    /**
     * onSuccess receives a profile that may hold only userName. onFailure receives the code and
     * the cause.
     */
    public interface IProfileInfoCallback{
        void onSuccess(DuerosProfileInfo profile);
        void onFailure(int code, Exception e);
    }

}
