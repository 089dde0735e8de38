/*
 * Wraps an AdapterView item-click listener and passes each item click on, with its parent, view,
 * position and id unchanged, only when ClickUtil.isFastClick() returns false.
 */
package com.baidu.duer.libcore.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.duer.libcore.util.ClickUtil;

class BaseViewHolderItemClickListener implements AdapterView.OnItemClickListener {
    AdapterView.OnItemClickListener listener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!ClickUtil.isFastClick()) {
            listener.onItemClick(parent, view, position, id);
        }
    }
}
