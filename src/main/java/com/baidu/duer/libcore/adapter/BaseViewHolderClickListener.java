/*
 * Wraps a click listener and forwards each click only when ClickUtil.isFastClick() returns false,
 * so rapid repeat clicks are dropped.
 */
package com.baidu.duer.libcore.adapter;

import android.view.View;

import com.baidu.duer.libcore.util.ClickUtil;

class BaseViewHolderClickListener implements View.OnClickListener {
    View.OnClickListener listener;

    @Override
    public void onClick(View v) {
        if (!ClickUtil.isFastClick()) {
            listener.onClick(v);
        }
    }
}
