package com.baidu.duer.libcore.view.tab.adapter;

/**
 * TabStaticIndicator 的数据源：标题个数、标题和当前选中项。
 */
public abstract class TabIndicatorAdapter {
    /**
     * Starts at 0 and is not checked against getCount().
     */
    private int currentIndex;

    public abstract int getCount();

    public abstract CharSequence getTitle(int position);

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
