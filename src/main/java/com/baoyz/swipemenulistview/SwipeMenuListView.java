package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left to show a menu made by the SwipeMenuCreator (one button per
 * SwipeMenuItem, at the right of the row). Tapping a button reports it and closes the row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returns true to keep the menu open. */
		boolean a(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		/** Swipe started on the row at position. */
		void a(int position);

		/** Swipe ended on the row at position. */
		void b(int position);
	}

	public interface OnMenuStateChangeListener {
		/** Menu opened. */
		void a(int position);

		/** Menu closed. */
		void b(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	private OnMenuStateChangeListener stateListener;
	private Row touchRow;
	private Row openRow;
	private float downX, downY, lastX;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		menuItemClickListener = l;
	}

	public void setOnSwipeListener(OnSwipeListener l) {
		swipeListener = l;
	}

	public void setOnMenuStateChangeListener(OnMenuStateChangeListener l) {
		stateListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every row is wrapped in a Row; a null adapter stays null.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** One row: the adapter's view with the menu buttons laid out just right of it. */
	private class Row extends FrameLayout {
		int position;
		View content;
		final LinearLayout menuView;
		SwipeMenu menu;
		int shift;

		Row(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
		}

		void bind(int position, View content, boolean swipeable) {
			this.position = position;
			// Views are re-added only when the content view changes. The menu is added after the
			// content, so it is drawn over it.
			if (this.content != content) {
				removeAllViews();
				this.content = content;
				addView(content);
				addView(menuView);
			}
			// The shift is reset and the menu rebuilt on every bind, so a recycled row always
			// shows closed with the current position's menu.
			shift = 0;
			menuView.removeAllViews();
			menu = null;
			// Without a creator, or when the row is not swipeable, menu stays null and range() is
			// 0, so the row cannot slide.
			if (swipeable && menuCreator != null) {
				menu = new SwipeMenu(getContext());
				menuCreator.createMenu(menu);
				for (int i = 0; i < menu.getMenuItems().size(); i++)
					menuView.addView(button(menu.getMenuItems().get(i), i));
			}
			requestLayout();
		}

		private View button(SwipeMenuItem item, final int index) {
			TextView b = new TextView(getContext());
			b.setGravity(Gravity.CENTER);
			b.setText(item.getTitle());
			b.setTextColor(item.getTitleColor());
			if (item.getTitleSize() > 0)
				b.setTextSize(item.getTitleSize());
			if (item.getBackground() != null)
				b.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != null)
				b.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
			b.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener the row always closes.
					boolean keep = menuItemClickListener != null && menuItemClickListener.a(position, menu, index);
					if (!keep)
						close();
				}
			});
			return b;
		}

		int range() {
			return menu == null ? 0 : menuView.getMeasuredWidth();
		}

		void setShift(int value) {
			// The shift is clamped to [-range, 0]. With range 240, -300 becomes -240 and 50
			// becomes 0.
			shift = Math.max(-range(), Math.min(0, value));
			requestLayout();
		}

		boolean isOpen() {
			// The non-zero check keeps a row with an empty menu, where range is 0, from counting
			// as open.
			return shift != 0 && shift == -range();
		}

		void open() {
			setShift(-range());
			// The previous open row is not closed here; the next ACTION_DOWN on another row does
			// that.
			openRow = this;
			if (stateListener != null)
				stateListener.a(position);
		}

		void close() {
			// The close callback fires only if the row was actually shifted.
			boolean was = shift != 0;
			setShift(0);
			if (openRow == this)
				openRow = null;
			if (was && stateListener != null)
				stateListener.b(position);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int h = content == null ? 0 : content.getMeasuredHeight();
			// The menu gets an unspecified width so buttons take their own widths, and exactly the
			// content's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l;
			if (content != null)
				content.layout(shift, 0, shift + w, content.getMeasuredHeight());
			// With w 1080, shift -240 and menu width 240, the content spans -240..840 and the menu
			// 840..1080.
			menuView.layout(w + shift, 0, w + shift + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
	}

	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			// The inner adapter gets its own earlier view back as convertView, not the Row.
			View content = inner.getView(position, row.content, parent);
			// Adapters that are not a BaseSwipListAdapter make every row swipeable.
			boolean swipeable = !(inner instanceof BaseSwipListAdapter) || ((BaseSwipListAdapter) inner).isSwipeEnabled(position);
			row.bind(position, content, swipeable);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}
	}

	private Row rowAt(float x, float y) {
		int pos = pointToPosition((int) x, (int) y);
		if (pos == INVALID_POSITION)
			return null;
		// Child indexes count from the first visible position.
		View v = getChildAt(pos - getFirstVisiblePosition());
		return v instanceof Row ? (Row) v : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchRow = rowAt(ev.getX(), ev.getY());
			// Touching anywhere but the open row closes it, and intercepting consumes the gesture
			// so the touch does not reach what lies beneath.
			if (openRow != null && openRow != touchRow) {
				openRow.close();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			// A swipe starts on a row with a menu once the finger moves more than 8 dp sideways
			// (24 px at density 3) and more than twice as far as vertically.
			if (touchRow != null && touchRow.menu != null && Math.abs(dx) > 8 * getResources().getDisplayMetrics().density
					&& Math.abs(dx) > 2 * Math.abs(dy)) {
				swiping = true;
				// lastX is reset so the slop distance does not make the row jump.
				lastX = ev.getX();
				if (swipeListener != null)
					swipeListener.a(touchRow.position);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a swipe the list handles the touch as usual.
		if (!swiping || touchRow == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			touchRow.setShift(touchRow.shift + (int) (ev.getX() - lastX));
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// The row snaps open past half its range: with range 240, a shift of -130 opens it and
			// -110 closes it.
			if (-touchRow.shift > touchRow.range() / 2)
				touchRow.open();
			else
				touchRow.close();
			if (swipeListener != null)
				swipeListener.b(touchRow.position);
			return true;
		default:
			// Other actions are consumed while a swipe is in progress.
			return true;
		}
	}
}
