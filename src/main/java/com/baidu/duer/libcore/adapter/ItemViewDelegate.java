/*
 * Contract for one row kind: its layout, which items it handles, and binding.
 */
package com.baidu.duer.libcore.adapter;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(Object item, int position);

    void convert(ViewHolder holder, T item, int position);

}
