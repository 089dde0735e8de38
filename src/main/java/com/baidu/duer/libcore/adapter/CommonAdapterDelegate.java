/*
 * Delegate that accepts every item at every position, reports one fixed layout id, and hands
 * binding to its adapter's convert; registered alone, it makes the adapter show a single row type.
 */
package com.baidu.duer.libcore.adapter;

class CommonAdapterDelegate implements ItemViewDelegate {
    CommonAdapter adapter;
    int layoutId;

    @Override
    public int getItemViewLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return true;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        adapter.convert(holder, item, position);
    }
}
