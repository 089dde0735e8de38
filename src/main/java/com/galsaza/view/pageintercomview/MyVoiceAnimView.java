/*
 * Draws a row of vertical bars whose heights climb and fall in fixed steps, like a voice level
 * meter. startAnim starts a Timer that requests a redraw every refreshInterval ms. Each onDraw
 * advances preHeight and normal, which persist between frames so the wave keeps moving. stopAnim
 * cancels the timer and makes onDraw draw nothing.
 */
package com.galsaza.view.pageintercomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

import java.util.Timer;
import java.util.TimerTask;

public class MyVoiceAnimView extends View {

	private int lineColor = WAApplication.instance.getResources().getColor(R.color.blue);
	private Timer animTimer = null;
	private boolean bStartAnim = false;
	private int spaceWidth = 15;
	private int lineWidth = 15;

	private final int ABS_HEIGHT = 70;
	private int LINE_COUNT = 5;
	private final int WU_CHA = 10;
	private int preHeight = 0;

	private int refreshInterval = 280;
	// bars grow while true, shrink while false; kept across frames
	private boolean normal = true;

	public MyVoiceAnimView(Context context) {
		super(context);
	}

	public MyVoiceAnimView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public MyVoiceAnimView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// Attribute indexes 0, 1, 3 and 4 are read; spaceWidth is not, so it stays 15.
		TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.MyVoiceAnimView, defStyle, 0);
		// line color
		lineColor = typedArray.getColor(0, WAApplication.instance.getResources().getColor(R.color.blue));
		// line width
		lineWidth = typedArray.getInteger(1, 15);
		// line count
		LINE_COUNT = typedArray.getInteger(3, 5);
		// refresh interval
		refreshInterval = typedArray.getInt(4, 280);

		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = this.getHeight();
		// Bars fill the width, so 300 px with 15 px bars and 15 px gaps gives 10 bars.
		int lineCount = this.getWidth() / (lineWidth + spaceWidth);
		int minHeight = height - ABS_HEIGHT;
		// With LINE_COUNT 5 the step is 70 / 4 = 17 pixels; LINE_COUNT must be at least 2, or this
		// divides by zero.
		int addHeight = (height - minHeight) / (LINE_COUNT - 1);

		if (bStartAnim) {
			int left = 0;
			Paint p = new Paint();
			p.setColor(lineColor);
			for (int i = 0; i < lineCount; i++) {

				float x1 = left;
				float x2 = x1 + lineWidth;
				float top = 0;
				float bottom = 0;
				// Trace with height 100, minHeight 30 and step 17: the drawn heights are 30, 47,
				// 64, 81, 98. The next value, 115, exceeds 100, so it becomes 83 and the bars
				// shrink through 83, 66, 49, 32. The next value, 15, is below 30, so it becomes 47
				// and the bars grow again.
				if (preHeight > height) {
					preHeight = height - addHeight;
					normal = false;
				}
				if (preHeight < minHeight || (preHeight + WU_CHA) < minHeight) {
					preHeight = minHeight + addHeight;
					normal = true;
				}

				if (normal) {
					top = (height - preHeight) / 2;// 矩形左上角y坐标
					bottom = top + preHeight;// 矩形右下角y坐标
					preHeight += addHeight;
				} else {
					top = (height - preHeight) / 2;// 矩形左上角y坐标
					bottom = top + preHeight;
					preHeight -= addHeight;
				}

				left = left + lineWidth + spaceWidth;

				canvas.drawRect(x1, top, x2, bottom, p);
			}
		}
	}

	public void startAnim() {
		bStartAnim = true;
		// Starts the wave at the minimum height. Before layout getHeight is 0, so this is -70,
		// which the first onDraw raises to minHeight plus one step.
		preHeight = this.getHeight() - ABS_HEIGHT;
		// Cancelling the old timer first keeps a single timer posting redraws.
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
		animTimer = new Timer();
		animTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs off the UI thread, so postInvalidate is used to schedule the
				// redraw.
				MyVoiceAnimView.this.postInvalidate();
			}
		}, 0, refreshInterval);
	}

	public void stopAnim() {
		bStartAnim = false;
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
	}

}
