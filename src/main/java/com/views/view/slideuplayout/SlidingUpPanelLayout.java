package com.views.view.slideuplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout with a panel that slides up over the content: child 0 is the content, child 1 the panel.
 * Collapsed, only panelHeight pixels of the panel show at the bottom; expanded, it covers the whole
 * layout. expandPanel and collapsePanel slide it, and so does a vertical drag while enabled; the
 * listener hears each step and the end state.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		/** slideOffset runs from 0 (collapsed) to 1 (expanded). */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);
	}

	/** Listener with empty bodies, to override only what is needed. */
	public static class SimplePanelSlideListener implements PanelSlideListener {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}

		@Override
		public void onPanelCollapsed(View panel) {
		}

		@Override
		public void onPanelExpanded(View panel) {
		}
	}

	private static final int DURATION = 300;

	private int panelHeight;
	private float slideOffset;
	private PanelSlideListener listener;
	private ValueAnimator animator;
	private final int touchSlop;
	private float downY, lastY;
	private boolean dragging, tracking;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPanelHeight(int height) {
		panelHeight = Math.max(0, height);
		requestLayout();
	}

	public void setPanelSlideListener(PanelSlideListener l) {
		listener = l;
	}

	public boolean isExpanded() {
		// The exact compare works because setOffset clamps to 1, so this holds after an expand
		// ends or a drag reaches the top.
		return slideOffset == 1f;
	}

	public boolean expandPanel() {
		return slideTo(1f);
	}

	public boolean collapsePanel() {
		return slideTo(0f);
	}

	private View panel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int range() {
		// At least 1 so the drag step never divides by zero. E.g. height 1000 and panelHeight 200
		// give 800, and a 40 px drag moves the offset by 0.05.
		return Math.max(1, getHeight() - panelHeight);
	}

	private boolean slideTo(final float target) {
		if (panel() == null)
			return false;
		// A cancelled animation never reaches settled, so only the last one reports the end state.
		if (animator != null)
			animator.cancel();
		animator = ValueAnimator.ofFloat(slideOffset, target);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOffset((Float) a.getAnimatedValue());
				if (a.getAnimatedFraction() >= 1f)
					settled();
			}
		});
		animator.start();
		return true;
	}

	private void setOffset(float offset) {
		slideOffset = Math.max(0f, Math.min(1f, offset));
		requestLayout();
		if (listener != null && panel() != null)
			listener.onPanelSlide(panel(), slideOffset);
	}

	private void settled() {
		animator = null;
		if (listener == null || panel() == null)
			return;
		if (slideOffset >= 1f)
			listener.onPanelExpanded(panel());
		else if (slideOffset <= 0f)
			listener.onPanelCollapsed(panel());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			// The content stops above the collapsed panel; the panel is as tall as the layout so
			// it can cover it.
			int ch = i == 0 ? h - panelHeight : h;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, ch), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		if (getChildCount() > 0) {
			View content = getChildAt(0);
			content.layout(0, 0, r - l, content.getMeasuredHeight());
		}
		View p = panel();
		if (p != null) {
			// E.g. h 1000 and panelHeight 200: offset 0 puts the top at 800, 0.5 at 400 and 1 at
			// 0.
			int top = h - panelHeight - (int) (slideOffset * (h - panelHeight));
			p.layout(0, top, r - l, top + p.getMeasuredHeight());
		}
	}

	private boolean overPanel(MotionEvent ev) {
		View p = panel();
		return p != null && ev.getY() >= p.getTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			tracking = isEnabled() && overPanel(ev);
		if (!tracking)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Children keep taps, and the layout takes the gesture only after it passes the touch
			// slop. lastY restarts there so the panel does not jump.
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				if (animator != null)
					animator.cancel();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled())
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			if (overPanel(ev) && animator != null)
				animator.cancel();
			return overPanel(ev);
		case MotionEvent.ACTION_MOVE:
			// Moving up lowers y and raises the offset.
			setOffset(slideOffset - (ev.getY() - lastY) / range());
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Snaps to the nearer end; exactly 0.5 collapses.
			slideTo(slideOffset > 0.5f ? 1f : 0f);
			return true;
		default:
			return true;
		}
	}
}
