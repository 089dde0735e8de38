/*
 * Abstract BaseQuickAdapter that fixes the helper type to BaseAdapterHelper and leaves the item
 * type open.
 */
package com.galsaza.view.alarm.adapter;

public abstract class QuickAdapter<T> extends
		BaseQuickAdapter<T, BaseAdapterHelper> {
}
