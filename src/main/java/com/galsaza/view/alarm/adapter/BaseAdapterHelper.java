/*
 * Empty helper type, marked for API level 11, bounding BaseQuickAdapter's second type parameter.
 */
package com.galsaza.view.alarm.adapter;

import android.annotation.TargetApi;

@TargetApi(11)
public class BaseAdapterHelper {
}
