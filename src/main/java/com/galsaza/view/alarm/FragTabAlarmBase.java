package com.galsaza.view.alarm;

import android.view.View;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * 闹钟页面基类: the alarm pages are tab fragments of AlarmSettingMainActivity.
 */
public class FragTabAlarmBase extends FragTabBackBase {

    /**
     * Puts the given text in the page's empty-list label, when the page has one.
     */
    public void setEmptyText(View page, String text) {
        // No page means nothing to label.
        if (page == null) {
            return;
        }
        // A page without this label, or with a non-TextView under that id, is left unchanged.
        View v = page.findViewById(R.id.emtpy_textview);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
