/*
 * Adapter base whose subclasses bind each row's holder through convert.
 */
package com.baidu.duer.libcore.adapter;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected abstract void convert(ViewHolder holder, T item, int position);
}
