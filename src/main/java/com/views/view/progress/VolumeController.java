package com.views.view.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Turns the hardware volume keys into steps of the speaker volume (0..100): each press moves the
 * volume by STEP, reports it to the listener and shows a small panel with the level for a moment.
 * The panel comes from a layout holding a VolumeView with the given id.
 */
public class VolumeController {

	public interface OnMusicVolumeChanged {
		boolean onVolumeDown(int progress, int repeatCount);

		boolean onVolumeUp(int progress, int repeatCount);
	}

	/** Icon, label and a bar filled to the volume. */
	public static class VolumeView extends View {

		private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Drawable icon;
		private String label = "";
		private int progress;

		public VolumeView(Context context) {
			this(context, null);
		}

		public VolumeView(Context context, AttributeSet attrs) {
			super(context, attrs);
			float d = context.getResources().getDisplayMetrics().density;
			barPaint.setColor(Color.WHITE);
			trackPaint.setColor(Color.DKGRAY);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(14 * d);
			setBackgroundColor(0xCC000000);
			setMinimumWidth((int) (200 * d));
			setMinimumHeight((int) (48 * d));
		}

		public void setProgressColor(int color) {
			barPaint.setColor(color);
			invalidate();
		}

		public void setTextLing(String text) {
			label = text == null ? "" : text;
			invalidate();
		}

		public void setImageResource(int resId) {
			icon = getContext().getResources().getDrawable(resId);
			invalidate();
		}

		/**
		 * Only the controller sets the level, which it has already clamped to 0..100.
		 */
		void setProgress(int progress) {
			this.progress = progress;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			// The layout is in units of a quarter of the height. For example, h = 48 gives 12 px
			// of padding and a 24 px icon.
			int x = h / 4;
			if (icon != null) {
				icon.setBounds(x, h / 4, x + h / 2, h * 3 / 4);
				icon.draw(canvas);
				x += h / 2 + h / 4;
			}
			if (label.length() > 0) {
				canvas.drawText(label, x, h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
				x += (int) textPaint.measureText(label) + h / 4;
			}
			int end = w - h / 4;
			float top = h / 2f - h / 16f, bottom = h / 2f + h / 16f;
			canvas.drawRect(x, top, end, bottom, trackPaint);
			// The bar fill is proportional to the level out of 100.
			canvas.drawRect(x, top, x + (end - x) * progress / 100f, bottom, barPaint);
		}
	}

	/**
	 * Fifty presses take the volume from 0 to 100.
	 */
	public static final int STEP = 2;
	private static final long SHOW_MS = 1500;

	private final Activity activity;
	private OnMusicVolumeChanged listener;
	private View panel;
	private VolumeView volumeView;
	private PopupWindow popup;
	private int volume;
	/**
	 * This is reposted on every press, so the panel stays up until 1.5 s after the last press.
	 */
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			if (popup != null && popup.isShowing())
				popup.dismiss();
		}
	};

	public VolumeController(Activity activity) {
		this.activity = activity;
	}

	public void initView(int layoutId, int volumeViewId) {
		// The panel is inflated without a parent; the popup wraps it to its content size.
		panel = LayoutInflater.from(activity).inflate(layoutId, null);
		View v = panel.findViewById(volumeViewId);
		// If the id does not name a VolumeView, a new one is added to the panel, or it becomes the
		// panel.
		if (v instanceof VolumeView) {
			volumeView = (VolumeView) v;
		} else {
			volumeView = new VolumeView(activity);
			if (panel instanceof ViewGroup)
				((ViewGroup) panel).addView(volumeView);
			else
				panel = volumeView;
		}
		popup = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public VolumeView getVolumeView() {
		return volumeView;
	}

	public void setOnMusicVolumeChanged(OnMusicVolumeChanged listener) {
		this.listener = listener;
	}

	public void setVolume(int volume) {
		// Clamped to 0..100. For example, 99 + STEP gives 100.
		this.volume = Math.max(0, Math.min(100, volume));
		if (volumeView != null)
			volumeView.setProgress(this.volume);
	}

	/** Handles the volume keys; other keys are left to the caller (false). */
	public boolean onKeyDown(int keyCode, int repeatCount, KeyEvent event) {
		boolean up;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			up = true;
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			up = false;
		else
			return false;
		// The volume changes and the panel shows even without a listener. The key then counts as
		// handled.
		setVolume(volume + (up ? STEP : -STEP));
		show();
		if (listener == null)
			return true;
		// The listener gets the new, clamped volume, and its answer decides whether the key is
		// consumed.
		return up ? listener.onVolumeUp(volume, repeatCount) : listener.onVolumeDown(volume, repeatCount);
	}

	private void show() {
		// Skipped before initView, or when the activity is finishing.
		if (popup == null || activity.isFinishing())
			return;
		View anchor = activity.getWindow().getDecorView();
		// The popup shows only once the decor view is attached; otherwise only the hide timer is
		// posted.
		if (!popup.isShowing() && anchor.getWindowToken() != null)
			popup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight() / 6);
		// Removing the pending hide first restarts the timer instead of stacking runnables.
		anchor.removeCallbacks(hide);
		anchor.postDelayed(hide, SHOW_MS);
	}
}
