/*
 * Builds a SpannableString in which part of a text gets a clickable span with its own color and
 * underline. Set the text and options first, then call applyHighlight; until then getSpannable
 * returns null.
 */
package com.galsaza.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import config.GlobalUIConfig;

public class StringSpannableUtils {
	private String text = "";
	private String highlightText = "";
	private int highlightColor = GlobalUIConfig.themeColor;
	private boolean underline = false;
	private float textSize = 0f; //不设置
	
	SpannableString spannable;
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setHighlight(String text, int highlightColor) {
		this.highlightText = text;
		this.highlightColor = highlightColor;
	}
	
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	
	public SpannableString getSpannable() {
		return spannable;
	}
	
	/**
	 * Empty text returns without building anything. An empty highlight, or one not found in the
	 * text, spans the whole text; otherwise only its first occurrence is spanned. Example: "Agree
	 * to Terms" with "Terms" spans 9 to 14.
	 */
	public void applyHighlight(final OnHighLightTextClickListener listener) {
		if (StringUtils.isEmpty(text))
			return;
		
		if (StringUtils.isEmpty(highlightText))
			highlightText = text;
		
		spannable = new SpannableString(text.toString());
		
		int s_index = text.indexOf(highlightText);
		int e_index;
		if (s_index >= 0) {
			e_index = s_index + highlightText.length();
		} else {
			s_index = 0;
			e_index = 0 + text.length();
		}
		
		ClickableSpan click_span = new ClickableSpan() {
		
			@Override
			public void updateDrawState(final TextPaint ds) { // 给文本中的某个字
																// 设置特殊效果,
																// 修改文本颜色及是否加入下划线
				super.updateDrawState(ds);
				// The color and underline fields are read each time the span is drawn, not copied
				// when it is created.
				ds.setColor(highlightColor);
				
				if (textSize != 0f)
					ds.setTextSize(textSize);
		
				ds.setUnderlineText(underline);
			}
		
			@Override
			public void onClick(View widget) {
				if (listener != null) {
					listener.onClick2();
				}
			}
		
		};
		
		spannable.setSpan(click_span, s_index, e_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	public interface OnHighLightTextClickListener {
		
		void onClick2();
	}
}
