package com.views.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Touch listener and float view maker for a DragSortListView: finds the row (and its drag handle,
 * if the row has one) under the finger and starts the drag on touch down (mode 0), on the first move
 * (mode 1) or on a long press (mode 2). A fling across a row removes it when removing is on, and a
 * single tap is told to the menu slide listener. The default float view is a snapshot of the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/**
	 * Values for setDragInitMode.
	 */
	public static final int ON_DOWN = 0;
	public static final int ON_DRAG = 1;
	public static final int ON_LONG_PRESS = 2;
	/**
	 * Values for setRemoveMode. They reuse 0 and 1 but are read from a separate field.
	 */
	public static final int CLICK_REMOVE = 0;
	public static final int FLING_REMOVE = 1;

	public interface OnMenuSlideListener {
		/** A single tap on the row at position (list position, headers included). */
		void onSingleTap(int position);

		/** A sideways fling on the row at position that did not remove it. */
		void onFling(int position);
	}

	private final DragSortListView dslv;
	private final GestureDetector detector;
	private int dragHandleId;
	private int flingHandleId;
	private int clickRemoveId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode = FLING_REMOVE;
	private int backgroundColor = Color.BLACK;
	private OnMenuSlideListener menuSlideListener;
	private int hitPos = -1;
	private int offsetX, offsetY;
	private boolean started;
	private Bitmap floatBitmap;

	public DragSortController(DragSortListView dslv) {
		this.dslv = dslv;
		detector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (dragInitMode == ON_DOWN)
					tryStart();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// In ON_DRAG mode a drag starts only on a scroll at least as vertical as
				// horizontal, which leaves sideways moves free for flings.
				if (dragInitMode == ON_DRAG && Math.abs(dy) >= Math.abs(dx))
					tryStart();
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (dragInitMode == ON_LONG_PRESS)
					tryStart();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A fling counts only if its horizontal speed is at least twice the vertical
				// speed, and never once a drag has started. vx 800 with vy 300 counts; vx 500 with
				// vy 300 does not.
				if (e1 == null || started || Math.abs(vx) < 2 * Math.abs(vy))
					return false;
				int pos = dslv.pointToPosition((int) e1.getX(), (int) e1.getY());
				if (pos == DragSortListView.INVALID_POSITION)
					return false;
				if (removeEnabled && removeMode == FLING_REMOVE) {
					// Header and footer rows are never removed.
					if (pos < dslv.getHeaderViewsCount() || pos >= dslv.getCount() - dslv.getFooterViewsCount())
						return false;
					// removeItem takes a position without headers.
					dslv.removeItem(pos - dslv.getHeaderViewsCount());
				} else if (menuSlideListener != null)
					menuSlideListener.onFling(pos);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int pos = dslv.pointToPosition((int) e.getX(), (int) e.getY());
				if (pos == DragSortListView.INVALID_POSITION)
					return false;
				// Tap removal needs the tap to land inside the clickRemoveId view. Other taps go
				// to the listener.
				if (removeEnabled && removeMode == CLICK_REMOVE && clickRemoveId != 0
						&& hitView(pos, clickRemoveId, (int) e.getX(), (int) e.getY())) {
					dslv.removeItem(pos - dslv.getHeaderViewsCount());
					return true;
				}
				if (menuSlideListener != null)
					menuSlideListener.onSingleTap(pos);
				return false;
			}
		});
	}

	/** Drag handle id: when a row holds a view with it, drags start only on that view. */
	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	/** Fling handle id (kept for the caller; flings are taken anywhere on the row). */
	public void setFlingHandleId(int id) {
		flingHandleId = id;
	}

	/** Id of the view inside a row that removes the row when tapped (CLICK_REMOVE). */
	public void setClickRemoveId(int id) {
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean removeEnabled) {
		this.removeEnabled = removeEnabled;
	}

	public void setSortEnabled(boolean sortEnabled) {
		this.sortEnabled = sortEnabled;
	}

	public void setDragInitMode(int dragInitMode) {
		this.dragInitMode = dragInitMode;
	}

	public void setRemoveMode(int removeMode) {
		this.removeMode = removeMode;
	}

	/** Background colour of the default float view. */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setOnMenuSlideListener(OnMenuSlideListener l) {
		menuSlideListener = l;
	}

	/** Starts dragging the item at position (headers excluded); overridden to veto drags. */
	public boolean startDrag(int position, int deltaX, int deltaY) {
		started = dslv.startDrag(position, deltaX, deltaY);
		return started;
	}

	@Override
	public View onCreateFloatView(int position) {
		// position excludes headers. With 1 header and first visible 2, position 3 is child 3 + 1
		// - 2 = 2.
		View row = dslv.getChildAt(position + dslv.getHeaderViewsCount() - dslv.getFirstVisiblePosition());
		// An off-screen row, or one not laid out yet, gives no float view.
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0)
			return null;
		// Unpressed first, so the snapshot does not show the pressed state.
		row.setPressed(false);
		floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new android.graphics.Canvas(floatBitmap));
		ImageView iv = new ImageView(dslv.getContext());
		iv.setBackgroundColor(backgroundColor);
		iv.setImageBitmap(floatBitmap);
		iv.setLayoutParams(new ViewGroup.LayoutParams(row.getWidth(), row.getHeight()));
		return iv;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		if (floatView instanceof ImageView)
			((ImageView) floatView).setImageDrawable(null);
		// The bitmap is recycled only after the image view has let go of it.
		if (floatBitmap != null) {
			floatBitmap.recycle();
			floatBitmap = null;
		}
	}

	private boolean hitView(int listPos, int id, int x, int y) {
		View row = dslv.getChildAt(listPos - dslv.getFirstVisiblePosition());
		View v = row == null ? null : row.findViewById(id);
		if (v == null)
			return false;
		int[] rowLoc = new int[2], vLoc = new int[2];
		row.getLocationOnScreen(rowLoc);
		v.getLocationOnScreen(vLoc);
		// x and y are list coordinates. Subtracting the row's left and the handle's offset in the
		// row gives a point relative to the handle. With x 120, row left 0 and the handle at 100,
		// rx is 20, inside a 40-wide handle.
		int rx = x - row.getLeft() - (vLoc[0] - rowLoc[0]);
		int ry = y - row.getTop() - (vLoc[1] - rowLoc[1]);
		return rx >= 0 && ry >= 0 && rx < v.getWidth() && ry < v.getHeight();
	}

	private void tryStart() {
		// Only one drag per gesture. hitPos is -1 when the down missed a row or the handle.
		if (!sortEnabled || started || hitPos < 0 || !dslv.isDragEnabled())
			return;
		startDrag(hitPos - dslv.getHeaderViewsCount(), offsetX, offsetY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The hit is recorded before the detector sees the down, because ON_DOWN mode starts
			// the drag inside detector.onTouchEvent.
			started = false;
			hitPos = -1;
			int x = (int) ev.getX(), y = (int) ev.getY();
			int pos = dslv.pointToPosition(x, y);
			int headers = dslv.getHeaderViewsCount();
			int count = dslv.getCount() - dslv.getFooterViewsCount();
			if (pos != DragSortListView.INVALID_POSITION && pos >= headers && pos < count) {
				View row = dslv.getChildAt(pos - dslv.getFirstVisiblePosition());
				// If the row holds the drag handle view, drags start only on it. Rows without one
				// can be dragged from anywhere.
				boolean hasHandle = dragHandleId != 0 && row != null && row.findViewById(dragHandleId) != null;
				if (!hasHandle || hitView(pos, dragHandleId, x, y)) {
					hitPos = pos;
					offsetX = row == null ? 0 : x - row.getLeft();
					offsetY = row == null ? 0 : y - row.getTop();
				}
			}
		}
		detector.onTouchEvent(ev);
		// Cleared after the detector has seen the up or cancel, so no later callback can start a
		// drag from this gesture.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
			hitPos = -1;
		// Returns false so the list still gets every event for scrolling and clicks.
		return false;
	}
}
