/*
 * Fills in the statistics parameters that the base API adds to request parameter maps: the app
 * version, the operating system and, in debug builds, a mode flag.
 */
package com.baidu.duer.smartmate.base.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.util.DuUtils;

import java.util.Map;

/**
 * 接口的基类
 */

public abstract class DuerBaseApi extends BaseApi {

    /**
     * 加入统计所需的参数
     */
    @Override
    protected void addParamsForStatics(Context context, Map<String, String> params) {
        // A null map is skipped, so nothing is added and no exception is thrown.
        if (params != null) {
            // The installed package's version name is used only when the host package name matches
            // this one; in any other host app, the version from Config is sent instead.
            if ("com.baidu.duer.smartmate".equals(MobileUtils.getPackageName(context))) {
                params.put("app_version", MobileUtils.getVersionName(context));
            } else {
                params.put("app_version", Config.getAppVersion());
            }
            params.put("operation_system", "android");
            if (DuUtils.isDebug()) {
                params.put("mode", "debug");
            }
        }
    }
}
