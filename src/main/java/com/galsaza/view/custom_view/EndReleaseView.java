/*
 * Draws one line of hint text, underlined and centered horizontally, near the top of the view.
 * Each setter stores its value and calls invalidate so the next onDraw uses it. onDraw configures
 * the shared Paint from those fields on every pass and resets it afterwards.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galsaza.R;

public class EndReleaseView extends View {
	private Paint paint = new Paint();
	/**
	 * With the empty default, nothing visible is drawn until setHintText is called; a null text
	 * would throw in getTextBounds.
	 */
	private String hintText = "";
	private int textSize = this.getResources().getDimensionPixelSize(
			R.dimen.font_16);
	/**
	 * This holds the resolved text color that onDraw applies to the paint.
	 */
	private int textColor = this.getResources().getColor(R.color.white);

	public EndReleaseView(Context context) {
		super(context);
	}
	public EndReleaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public EndReleaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获取视图的大小
		this.getHeight();
		int width = this.getWidth();
		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setDither(true);// 防抖动
		Rect rect = new Rect();
		// setFlags replaces every flag set so far, leaving only anti-alias and underline.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
		paint.getTextBounds(hintText, 0, hintText.length(), rect);
		// The centering uses integer math before the float conversion. For a 300 px view and text
		// 121 px wide, x = 179 / 2 = 89. The baseline y is the bounds height, so glyphs sit just
		// under the top edge.
		float x = (width - rect.width()) / 2;
		float y = (rect.height());
		canvas.drawText(hintText, x, y, paint);
		// The reset returns the paint to defaults so the next pass starts from a known state.
		paint.reset();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		invalidate();
	}

	public void setHintText(String text) {
		hintText = text;
		invalidate();
	}

	public void setTextSize(int size) {
		this.textSize = size;
		invalidate();
	}

}
