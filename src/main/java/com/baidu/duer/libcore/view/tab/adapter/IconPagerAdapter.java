package com.baidu.duer.libcore.view.tab.adapter;

/**
 * 带图标的标签数据源。
 */
public interface IconPagerAdapter {
    /**
     * 0 means no icon.
     */
    int getIconResId(int index);

    /**
     * Indices given to getIconResId run from 0 to getCount() - 1.
     */
    int getCount();
}
