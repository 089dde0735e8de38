/*
 * Abstract BaseAdapter parameterised by item type and helper type; it defines only a log tag.
 */
package com.galsaza.view.alarm.adapter;

import android.widget.BaseAdapter;

public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper> extends
		BaseAdapter {
	protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

}
