package com.views.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: a column of texts with offset blank rows above and below, so that
 * 2 * offset + 1 rows show and the middle one is the selection. Scrolling snaps to a row and
 * reports it; the middle row is drawn in the selected colour.
 */
public class WheelView extends ScrollView {

	public static class OnWheelViewListener {
		/** index is the position in the list given to setItems. */
		public void onSelected(int selectedIndex, String selectedItem) {
		}
	}

	public interface OnWheelViewSizeChanged {
		/** The lines above and below the selected row, in this view's coordinates. */
		void onSizeChanged(Rect focusRectTop, Rect focusRectBottom);
	}

	public static class WheelViewUtils {
		public static int dip2px(Context context, float dp) {
			// Adding 0.5 before truncating rounds to the nearest pixel. 15 dp at density 1.5 is
			// 22.5, which gives 23.
			return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}

	private final LinearLayout column;
	private final List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private int selected;
	private int textColor = Color.GRAY;
	private int selectedTextColor = Color.BLACK;
	private OnWheelViewListener listener;
	private OnWheelViewSizeChanged sizeListener;

	private final Runnable settle = new Runnable() {
		private int lastY = -1;

		@Override
		public void run() {
			// Polls every 50 ms until the scroll position is the same on two runs in a row, which
			// means a fling has stopped. Only then does it snap.
			int y = getScrollY();
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			// Guards the division below.
			if (itemHeight == 0)
				return;
			// Snaps to the nearest row. With itemHeight 120, scrollY 190 gives 190 / 120 = 1.58,
			// so index 2, and the wheel scrolls to 240.
			int index = Math.round((float) y / itemHeight);
			smoothScrollTo(0, index * itemHeight);
			// This is the only call with notify set, so the listener hears a selection only after
			// the wheel has come to rest.
			select(index, true);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column);
		itemHeight = WheelViewUtils.dip2px(context, 40);
	}

	public void setOffset(int offset) {
		this.offset = Math.max(0, offset);
		rebuild();
	}

	public void setItems(List<String> list) {
		items.clear();
		if (list != null)
			items.addAll(list);
		rebuild();
	}

	public void setTextColor(int color) {
		textColor = color;
		recolor();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		recolor();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	public void setOnWheelViewSizeChanged(OnWheelViewSizeChanged listener) {
		this.sizeListener = listener;
	}

	/** Scrolls to the item at position (in the list given to setItems). */
	public void setSeletion(final int position) {
		// With no items the bounds cross: min(-1, position) is then raised to 0 by max.
		selected = Math.max(0, Math.min(items.size() - 1, position));
		recolor();
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after the pending layout. Before that the column may have no
				// height, and ScrollView would clamp the scroll to 0.
				scrollTo(0, selected * itemHeight);
			}
		});
	}

	private void rebuild() {
		column.removeAllViews();
		for (int i = 0; i < offset; i++)
			column.addView(row(""));
		for (String s : items)
			column.addView(row(s));
		for (int i = 0; i < offset; i++)
			column.addView(row(""));
		recolor();
		requestLayout();
	}

	private TextView row(String text) {
		TextView t = new TextView(getContext());
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		return t;
	}

	private void recolor() {
		for (int i = 0; i < column.getChildCount(); i++)
			((TextView) column.getChildAt(i)).setTextColor(i == selected + offset ? selectedTextColor : textColor);
	}

	private void select(int index, boolean notify) {
		if (items.isEmpty())
			return;
		index = Math.max(0, Math.min(items.size() - 1, index));
		selected = index;
		recolor();
		if (notify && listener != null)
			listener.onSelected(index, items.get(index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to 2 * offset + 1 rows whatever the parent asks. Offset 1 and
		// itemHeight 120 give 360 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (2 * offset + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener != null) {
			// Zero-height rects on the top and bottom edges of the middle row. Offset 1 and
			// itemHeight 120 put them at y 120 and 240.
			int top = offset * itemHeight, bottom = (offset + 1) * itemHeight;
			sizeListener.onSizeChanged(new Rect(0, top, w, top), new Rect(0, bottom, w, bottom));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight > 0) {
			// While scrolling, the colouring follows the row under the middle without notifying
			// the listener.
			int index = Math.round((float) t / itemHeight);
			if (index != selected && index >= 0 && index < items.size()) {
				selected = index;
				recolor();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean r = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Removing the callback first keeps a single pending poll when touches end in quick
			// succession.
			removeCallbacks(settle);
			postDelayed(settle, 50);
		}
		return r;
	}
}
