/*
 * Clickable text span that opens the system Wi-Fi settings through its owner fragment and draws
 * the link underlined in a fixed color resource.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

class WifiSettingsSpan extends ClickableSpan {

	/**
	 * Must be set before any click, since onClick starts the activity through it.
	 */
	FragEasyLinkNoWifi owner;
	@Override
	public void onClick(View v) {
		owner.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		super.updateDrawState(paint);

		paint.setColor(WAApplication.instance.getResources().getColor(
				R.color.color_2151af));
		paint.setUnderlineText(true);
	}
}
