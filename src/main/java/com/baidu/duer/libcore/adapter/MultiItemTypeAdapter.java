/*
 * ListView adapter over a list of items that resolves each position's view type through the
 * delegate manager, inflates or reuses the row view with a ViewHolder, and lets the matching
 * delegate bind it. getItemViewType stores the type it computes in a field that getView then
 * reads, so getView depends on getItemViewType having run for the same position just before it.
 */
package com.baidu.duer.libcore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MultiItemTypeAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    private ItemViewDelegateManager delegateManager;
    /**
     * Last type computed by getItemViewType; getView reads it to choose the delegate.
     */
    private int viewType;

    private boolean hasDelegates() {
        return delegateManager != null && delegateManager.getItemViewDelegateCount() > 0;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Without delegates this falls back to BaseAdapter's single view type.
        return hasDelegates() ? delegateManager.getItemViewDelegateCount() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts from BaseAdapter's default of 0, replaced by the matching delegate's key when
        // delegates exist.
        int type = super.getItemViewType(position);
        if (hasDelegates()) {
            viewType = delegateManager.getItemViewType(data.get(position), position);
            type = viewType;
        }
        return type;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate delegate = delegateManager.getItemViewDelegate(viewType);
        int layoutId = delegate.getItemViewLayoutId();
        ViewHolder viewHolder = null;
        // New row: inflate without attaching, since the ListView adds it itself; the ViewHolder
        // constructor tags the view with the holder, so a later reuse can fetch it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(context, convertView, parent, position);
            viewHolder.layoutId = layoutId;
            onViewCreated(viewHolder, viewHolder.getConvertView());
        } else {
            // Recycled row: the tag set in the ViewHolder constructor yields the holder, whose
            // position is updated before binding.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
            onViewReused(viewHolder, viewHolder.getConvertView());
        }

        convert(viewHolder, getItem(position), position, delegate);
        return viewHolder.getConvertView();
    }

    protected void convert(ViewHolder holder, T item, int position, ItemViewDelegate delegate) {
        delegateManager.convert(holder, item, position, delegate);
    }

    protected void onViewReused(ViewHolder holder, View convertView) {
    }

    public void onViewCreated(ViewHolder holder, View convertView) {

    }
}
