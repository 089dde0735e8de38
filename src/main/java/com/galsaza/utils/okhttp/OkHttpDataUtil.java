/*
 * Returns a new, mutable list of Param pairs on each call: a circular-redirects flag set to false,
 * Accept set to application/json, and Accept-Language set to HttpHeaderUtil.getLanguageTag().
 */
package com.galsaza.utils.okhttp;

import com.galsaza.utils.HttpHeaderUtil;

import java.util.ArrayList;
import java.util.List;

public class OkHttpDataUtil {


    public static List<OkHttpUtils.Param> defaultParams() {
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("http.protocol.allow-circular-redirects", "false"));
        params.add(new OkHttpUtils.Param("Accept", "application/json"));
        String loc = HttpHeaderUtil.getLanguageTag();
        params.add(new OkHttpUtils.Param("Accept-Language", loc));
        return params;
    }
}
