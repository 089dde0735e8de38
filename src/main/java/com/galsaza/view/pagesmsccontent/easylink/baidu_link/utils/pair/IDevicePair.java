/*
 * Contract for one pairing method; DevicePairWrapper calls devicePair once the device is locally
 * connected.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.pair;

import android.app.Activity;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.DuerDevice;

@NotProguard
public interface IDevicePair {

    void devicePair(Activity activity, DuerDevice duerDevice);
}
