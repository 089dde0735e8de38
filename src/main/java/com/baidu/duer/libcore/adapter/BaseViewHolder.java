/*
 * Abstract base that keeps the row view handed to its constructor.
 */
package com.baidu.duer.libcore.adapter;

import android.view.View;

public abstract class BaseViewHolder {
    View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
