package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place. A FloatViewManager (normally a
 * DragSortController, which is also set as the touch listener) starts a drag with startDrag; the
 * row then floats under the finger as the manager's view, the drag listener hears each new target
 * position and the drop listener the final one. Positions exclude header rows.
 */
public class DragSortListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface FloatViewManager {
		/** The view that floats while the item at position is dragged, or null for no drag. */
		View onCreateFloatView(int position);

		/** Called when the drag ends with the view that onCreateFloatView gave. */
		void onDestroyFloatView(View floatView);
	}

	private DragListener dragListener;
	private DropListener dropListener;
	private FloatViewManager floatViewManager;
	private OnTouchListener touchHook;
	private boolean dragEnabled = true;
	private boolean switchItemNow = true;

	private View mFloatView;
	private final Point mFloatLoc = new Point();
	private int mFloatViewHeight;
	private View hiddenRow;
	private int srcPos = -1;
	private int toPos = -1;
	private int deltaX, deltaY;
	private boolean cancelSent;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		if (!enabled)
			cancelDrag();
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/** When true, rows between the source and the target make room while dragging. */
	public void setSwitchItemNow(boolean now) {
		switchItemNow = now;
	}

	public View getmFloatView() {
		return mFloatView;
	}

	public Point getmFloatLoc() {
		return mFloatLoc;
	}

	public int getmFloatViewHeight() {
		return mFloatViewHeight;
	}

	/** The touch listener sees every touch on the list, before its rows do. */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		touchHook = l;
	}

	/**
	 * Starts dragging the item at position; deltaX/deltaY are where the finger is inside the row.
	 */
	public boolean startDrag(int position, int deltaX, int deltaY) {
		// Only one drag at a time; a second call while a float view exists returns false.
		if (!dragEnabled || mFloatView != null || floatViewManager == null || position < 0)
			return false;
		View v = floatViewManager.onCreateFloatView(position);
		if (v == null)
			return false;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to the list width and the
		// view's natural height.
		int w = lp != null && lp.width > 0 ? lp.width : getWidth();
		int h = lp != null && lp.height > 0 ? lp.height : MeasureSpec.UNSPECIFIED;
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				h == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
						: MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		// The float view is never added as a child, so it is laid out here and drawn by
		// dispatchDraw.
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		mFloatView = v;
		mFloatViewHeight = v.getMeasuredHeight();
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		srcPos = toPos = position;
		// E.g. position 5, 2 headers and first visible 3 give child 4. This is null when the row
		// is off screen, and then mFloatLoc keeps its old value until the first move.
		hiddenRow = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (hiddenRow != null) {
			mFloatLoc.set(hiddenRow.getLeft(), hiddenRow.getTop());
			hiddenRow.setVisibility(View.INVISIBLE);
		}
		cancelSent = false;
		invalidate();
		return true;
	}

	public void cancelDrag() {
		endDrag(false);
	}

	private void endDrag(boolean drop) {
		if (mFloatView == null)
			return;
		if (hiddenRow != null)
			hiddenRow.setVisibility(View.VISIBLE);
		hiddenRow = null;
		// State is cleared before the callbacks, so a callback that starts or cancels a drag finds
		// none in progress.
		int from = srcPos, to = toPos;
		View v = mFloatView;
		mFloatView = null;
		srcPos = toPos = -1;
		if (drop && dropListener != null && from >= 0 && to >= 0)
			dropListener.drop(from, to);
		if (floatViewManager != null)
			floatViewManager.onDestroyFloatView(v);
		invalidate();
	}

	/** Lets a controller remove the item at position (see onRemove). */
	public void removeItem(int position) {
		cancelDrag();
		onRemove(position);
	}

	/** Hook for lists that take away items; this one keeps them. */
	protected void onRemove(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Its return value is ignored, so the controller keeps seeing events during a drag.
		if (touchHook != null)
			touchHook.onTouch(this, ev);
		if (mFloatView == null)
			return super.dispatchTouchEvent(ev);
		// Rows get one cancel per drag so presses and long presses stop; after it no event reaches
		// them until the drag ends.
		if (!cancelSent) {
			cancelSent = true;
			MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveFloat((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Sets the target at the release point before the drop.
			moveFloat((int) ev.getX(), (int) ev.getY());
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		default:
			break;
		}
		return true;
	}

	private void moveFloat(int x, int y) {
		mFloatLoc.set(0, y - deltaY);
		// Probing the centre makes the target depend only on y.
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos != INVALID_POSITION) {
			pos -= getHeaderViewsCount();
			int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
			// Headers and footers are never targets, and the listener hears only changes.
			if (pos >= 0 && pos < count && pos != toPos) {
				toPos = pos;
				if (dragListener != null)
					dragListener.drag(srcPos, toPos);
			}
		}
		// keep scrolling while the row is held near the top or bottom edge
		int edge = getHeight() / 8;
		// E.g. a height of 800 gives a 100 px band at each end.
		if (y < edge)
			smoothScrollBy(-mFloatViewHeight / 2, 50);
		else if (y > getHeight() - edge)
			smoothScrollBy(mFloatViewHeight / 2, 50);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			if (switchItemNow && hiddenRow != null && toPos != srcPos) {
				// the gap follows the target: the row slot under the float stays empty
				hiddenRow.setVisibility(View.INVISIBLE);
			}
			// The float is drawn after the rows so it lies on top of them.
			canvas.save();
			canvas.translate(mFloatLoc.x, mFloatLoc.y);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
