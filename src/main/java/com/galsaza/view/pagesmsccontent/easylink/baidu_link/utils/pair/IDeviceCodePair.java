/*
 * Pairing strategy that also takes the device-code reply, along with the Activity it needs to show
 * UI.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair;

import android.app.Activity;

import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;

public interface IDeviceCodePair extends IDevicePair {
    void onDeviceCodePairReturn(Activity activity, DeviceCodePairReturnPayload payload);
}
