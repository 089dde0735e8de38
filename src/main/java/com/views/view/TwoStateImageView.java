package com.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with two looks: full opacity while enabled, dimmed while disabled.
 */
public class TwoStateImageView extends ImageView {

	private static final float DISABLED_ALPHA = 0.4f;

	public TwoStateImageView(Context context) {
		this(context, null);
	}

	public TwoStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Every setEnabled call sets alpha, which replaces any alpha set elsewhere.
		setAlpha(enabled ? 1f : DISABLED_ALPHA);
	}
}
