/*
 * Holds item-view delegates keyed by view type in a sparse array, picks the type for an item by
 * asking each delegate in turn, and looks a delegate up again by that type.
 */
package com.baidu.duer.libcore.adapter;

import android.support.v4.util.SparseArrayCompat;

public class ItemViewDelegateManager<T> {
    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat();

    public int getItemViewDelegateCount() {
        return this.delegates.size();
    }

    public int getItemViewType(T item, int position) {
        // Scans from the highest index down, so when several delegates accept an item the one at
        // the last index wins; the value returned is that entry's key, not its index.
        for (int index = this.delegates.size() - 1; index >= 0; --index) {
            ItemViewDelegate delegate = (ItemViewDelegate) this.delegates.valueAt(index);
            if (delegate.isForViewType(item, position)) {
                return this.delegates.keyAt(index);
            }
        }
        // Every item must be accepted by some delegate; with an empty array this always throws.
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(ViewHolder holder, T item, int position, ItemViewDelegate delegate) {
        delegate.convert(holder, item, position);
    }

    public ItemViewDelegate getItemViewDelegate(int viewType) {
        return this.delegates.get(viewType);
    }
}
