/*
 * Row holder created once per inflated view; it records the row's position and layout id and
 * stores itself as the view's tag, so the adapter can recover it when the view is recycled.
 */
package com.baidu.duer.libcore.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.duer.libcore.module.image.ImageOptions;

public class ViewHolder extends BaseViewHolder {
    protected int position;
    protected int layoutId;

    private View itemView2;
    private Context context;
    private SparseArray<View> views;

    private ImageOptions imageOptions = null;
    private ImageOptions errorImageOptions = null;

    public ViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(itemView);
        this.context = context;
        itemView2 = itemView;
        this.position = position;
        views = new SparseArray();
        // The adapter's reuse branch casts getTag() back to ViewHolder, so this tag must stay set.
        itemView2.setTag(this);
    }

    public View getConvertView() {
        return itemView2;
    }

}
