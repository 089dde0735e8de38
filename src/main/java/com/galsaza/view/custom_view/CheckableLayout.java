/*
 * A RelativeLayout that stores a checked flag and, on each setChecked call, replaces its
 * background with a new rounded rectangle whose fill depends on that flag and on the global style
 * switches. toggle goes through setChecked, so flipping the state also rebuilds the background,
 * while isChecked only reads the flag. Until setChecked is first called, the layout keeps whatever
 * background it was inflated with.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class CheckableLayout extends RelativeLayout implements Checkable {
	private boolean mChecked;
	public CheckableLayout(Context context) {
		super(context);
	}
	
	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		int checkedColor = GlobalUIConfig.themeColor;
		int uncheckedBacgroundColor = getResources().getColor(R.color.color_10ffffff);
		// Both drawables are built on every call with the same corner radius, and only the one
		// matching checked is applied.
		GradientDrawable selectedIcon = new GradientDrawable();
		GradientDrawable unSelectedIcon = new GradientDrawable();	
		selectedIcon.setCornerRadius(getResources().getDimension(R.dimen.width_3));
		unSelectedIcon.setCornerRadius(getResources().getDimension(R.dimen.width_3));
		
		// The style flags are tested in order, so light style wins over translucent and
		// translucent wins over custom. With none set, the checked fill is the theme color and the
		// unchecked fill is color_10ffffff. Translucent style changes only the checked color,
		// which leaves both states with the color_10ffffff fill.
		if (AppConfig.isLightStyle) {
			checkedColor = GlobalUIConfig.highlightColor;
			uncheckedBacgroundColor = WAApplication.instance.getResources().getColor(R.color.color_e9f6fc);
		}else if (AppConfig.isTranslucentStyle) {
			checkedColor = getResources().getColor(R.color.color_10ffffff);
		}else if (GlobalConstant.isCustomStyle) {
			checkedColor = GlobalUIConfig.highlightColor;
			uncheckedBacgroundColor = GlobalUIConfig.lightBgColor;
		}
		selectedIcon.setColor(checkedColor);
		unSelectedIcon.setColor(uncheckedBacgroundColor);
		Drawable background = checked ? selectedIcon : unSelectedIcon;
		setBackground(background);
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	public void toggle() {
		setChecked(!mChecked);
	}
}
