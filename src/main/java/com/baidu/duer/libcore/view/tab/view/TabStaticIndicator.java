/*
 * Shows a horizontally scrolling strip of tabs built from a TabIndicatorAdapter, each tab a text
 * view over a thin underline, and keeps the selected tab marked and scrolled to the centre.
 * setAdapter or notifyDataSetChanged rebuilds every tab from the adapter's titles and optional
 * icons. setCurrentItem then marks one container selected, and animateToTab posts a runnable that
 * smooth-scrolls it to the middle. The selected index is held both here and in the adapter, and
 * the click listener compares the adapter's old index with the tapped one to tell a reselect from
 * a new selection. onMeasure sets a per-tab width cap that TabView reads while measuring.
 */
package com.baidu.duer.libcore.view.tab.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.duer.libcore.R;
import com.baidu.duer.libcore.view.tab.adapter.IconPagerAdapter;
import com.baidu.duer.libcore.view.tab.adapter.TabIndicatorAdapter;

/**
 * Horizontally scrollable row of tabs, each with a title and an underline indicator.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class TabStaticIndicator extends HorizontalScrollView {
    /**
     * Used in place of a null title so every tab gets non-null text.
     */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * Called from the click listener only when the tapped tab already matched the adapter's
     * current index.
     */
    public interface OnTabReselectedListener {
        /**
         * Callback when a tab that is already selected is chosen again by the user.
         * Some applications may use this action to return to the top level of a category.
         *
         * @param position Position of the reselected tab.
         */
        public void onTabReselected(int position);
    }

    /**
     * Pending scroll runnable; non-null from the time animateToTab posts it until it runs.
     */
    private Runnable mTabSelector;
    private OnTabReselectedListener mTabReselectedListener;
    private TabIndicatorAdapter mAdapter;
    /**
     * Row holding one container per tab, in adapter order, which setCurrentItem and animateToTab
     * rely on when indexing children.
     */
    private final IcsLinearLayout mTabLayout;
    /**
     * Width cap in pixels for a TabView, set in onMeasure; -1 means no cap.
     */
    private int mMaxTabWidth;
    private int mSelectedTabIndex;
    /**
     * Underline size shared by every tab, filled lazily by getLineLayoutParams.
     */
    LinearLayout.LayoutParams lineLayoutParams;
    int padding;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @TargetApi(Build.VERSION_CODES.DONUT)
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // Read before setCurrentItem overwrites the adapter's index, so a tap on the current
            // tab can be recognised as a reselect.
            final int oldSelected = mAdapter.getCurrentIndex();
            final int newSelected = tabView.getIndex();
            setCurrentItem(newSelected);
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    public TabStaticIndicator(Context context) {
        this(context, null);
    }

    public TabStaticIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 22dp converted to pixels for the current density; at density 2.0 this gives 44, applied
        // left and right of each tab.
        padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22.0f, getResources().getDisplayMetrics());
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        // The row is added at wrap-content width; with fillViewport on it stretches to the scroll
        // view's width.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        // With an exact width the row is stretched so weighted tabs share the full width;
        // otherwise it wraps and scrolls.
        setFillViewport(lockedExpanded);
        final int childCount = mTabLayout.getChildCount();
        // Caps a tab at 40% of the width with three or more tabs and at half with two; a 1000px
        // width gives 400 or 500. One tab or an unspecified width leaves no cap.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            mMaxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // A width change under an exact spec moves tab positions, so the selected tab is centred
        // again.
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(mSelectedTabIndex);
        }
    }

    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        // Posting defers the offset until after layout, when the tab's left and width are known;
        // the earlier pending runnable was removed so only the latest selection scrolls.
        mTabSelector = new Runnable() {
            @Override
            public void run() {
                // Puts the tab's centre at the view's centre: left 600, tab width 200 and view
                // width 1000 give 600 - 400 = 200.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Cleared so onAttachedToWindow does not post a scroll that already ran.
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            // Re-post the selector we saved
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The callback is removed but the reference kept, so a later attach posts it again.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    /**
     * 添加TAB项
     *
     * @param index    索引
     * @param text     名称
     * @param iconRes  图标
     */
    private void addTab(int index, CharSequence text, int iconRes) {
        // setCurrentItem sets the selected state on this container, which Android passes down to
        // the text and underline inside it.
        final LinearLayout tabLinearLayout = new LinearLayout(getContext());
        tabLinearLayout.setOrientation(LinearLayout.VERTICAL);
        tabLinearLayout.setBackgroundColor(getResources().getColor(R.color.vpi_light_gray));
        tabLinearLayout.setPadding(padding, 0, padding, 0);

        final TabView tabView = new TabView(getContext());
        // This stored index, not the child position, is what the click listener passes to
        // setCurrentItem.
        tabView.mIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);
        tabView.setText(text);
        // A resource id of 0 means no icon.
        if (iconRes != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        tabLinearLayout.addView(tabView);

        View lineView = new View(getContext());
        lineView.setBackgroundResource(R.drawable.du_tab_lineindicator);
        tabLinearLayout.addView(lineView, getLineLayoutParams());

        // Zero width with weight 1 gives each tab an equal share of the row when it is stretched.
        mTabLayout.addView(tabLinearLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * 设置适配器
     *
     * @param adapter 适配器
     */
    public void setAdapter(TabIndicatorAdapter adapter) {
        // Setting the same adapter again does nothing; replacing an adapter with null throws.
        if (mAdapter != adapter) {
            if (adapter == null) {
                throw new IllegalStateException("TabIndicatorAdapter does not have instance.");
            }
            // adapter was changed
            mAdapter = adapter;
            notifyDataSetChanged();
        }
    }

    /**
     * 数据源发生改变后，重建并更新视图
     */
    @TargetApi(4)
    public void notifyDataSetChanged() {
        // Expects an adapter to be set; every tab is discarded and rebuilt from it.
        mTabLayout.removeAllViews();
        IconPagerAdapter iconAdapter = null;
        // Icons are read only when the adapter also implements IconPagerAdapter.
        if (mAdapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) mAdapter;
        }
        final int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = mAdapter.getTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }
            addTab(i, title, iconResId);
        }
        // Keeps the selection in range after the list shrinks: index 5 with 3 tabs becomes 2, and
        // with no tabs it becomes -1 so nothing is selected.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    /**
     * 手动改变ViewPager 中选中item 时，改变下划线位置
     *
     * @param selectedIndex 选中项
     */
    public void setCurrentItem(int selectedIndex) {
        // Nothing happens before an adapter is set.
        if (mAdapter == null) {
            return;
        }
        mSelectedTabIndex = selectedIndex;
        mAdapter.setCurrentIndex(selectedIndex);
        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == selectedIndex);
            child.setSelected(isSelected);
            // Only the selected tab scrolls into view; an index outside the tab range marks
            // nothing and scrolls nothing.
            if (isSelected) {
                animateToTab(selectedIndex);
            }
        }
    }

    /**
     * 得到标签下划线
     *
     * @return LinearLayout.LayoutParams
     */
    private LinearLayout.LayoutParams getLineLayoutParams() {
        if (lineLayoutParams == null && mAdapter != null) {
            // Underline width is half an equal share of the screen width: 1080 px and 4 tabs give
            // 135 px; height is 2dp. Built once, then reused on later rebuilds.
            int textWidth = getResources().getDisplayMetrics().widthPixels / mAdapter.getCount() / 2;
            lineLayoutParams = new LinearLayout.LayoutParams(textWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics()));
            lineLayoutParams.gravity = Gravity.CENTER;
        }
        return lineLayoutParams;
    }

    /**
     * Tab label whose width is limited by the cap set in the outer onMeasure.
     */
    private class TabView extends TextView {
        private int mIndex;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Re-measure if we went beyond our maximum size.
            if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
                // Measured again at exactly the cap, so a long title is narrowed to it instead of
                // widening the tab.
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }
    }

}
