/*
 * Parses a device's JSON response into a psk and securemode pair and reports it through
 * ISlavePwdRequest. Mode "0" reports an empty psk, and mode "1" reports the psk field. Any other
 * mode, a missing field, an empty body or a parse error falls through to one final report of
 * whatever was read so far. A null item or a transport error goes to onFailure instead, and the
 * callback field must be set before the response arrives.
 */
package com.galsaza.action;

import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import org.json.JSONObject;

final class SlavePwdCallback extends IOkHttpRequestCallback {
    DeviceDebugAction.ISlavePwdRequest callback;
    @Override
    public void onSuccess2(Object item) {
        super.onSuccess2(item);
        if (item == null) {
            onError2(new Exception("err"));
        } else {
            OkHttpResponseItem res = (OkHttpResponseItem) item;
            if (res == null) {
                onError2(new Exception("err"));
            } else {
                // These defaults are what the fall-through reports. For example, the body
                // {"securemode":"2","psk":"x"} yields ("", "2"), because psk is read only in mode
                // 1.
                String psk = "";
                String securemode = "";
                if (res.body != null && res.body.length() > 0) {
                    try {
                        JSONObject obj = new JSONObject(res.body);
                        if (obj.has("securemode")) {
                            securemode = obj.getString("securemode");
                        }

                        // open mode: no password
                        if (securemode.equals("0")) {
                            psk = "";
                            if (callback != null) {
                                callback.onPasswordReceived(psk, securemode);
                            }
                            // Returning here keeps the final onPasswordReceived call below from
                            // firing a second time.
                            return;
                        }

                        // encrypted mode: report the psk
                        if (securemode.equals("1")) {
                            // In mode 1 a missing psk key still reports success, with an empty
                            // psk.
                            if (obj.has("psk")) {
                                psk = obj.getString("psk");
                            }
                            if (callback != null) {
                                callback.onPasswordReceived(psk, securemode);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed and is not sent to onFailure, so the
                        // caller still receives onPasswordReceived with the values read before the
                        // error.
                        e.printStackTrace();
                    }
                }

                // This call is reached for an empty or null body, an unrecognized mode, or a
                // caught exception. Each of these is reported as a normal result, not as a
                // failure.
                if (callback != null) {
                    callback.onPasswordReceived(psk, securemode);
                }
            }
        }
    }

    @Override
    public void onError2(Exception error2) {
        super.onError2(error2);
        if (callback != null) {
            callback.onFailure(error2);
        }
    }
}
