package com.baidu.duer.libcore.view.tab.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 标签行容器，按给定的样式属性创建。
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int defStyleAttr) {
        // No AttributeSet is passed, so only the style behind defStyleAttr applies.
        super(context, null, defStyleAttr);
    }
}
