/*
 * Html.ImageGetter that reads each img source as a numeric drawable id and loads it through the
 * fragment's resources.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.graphics.drawable.Drawable;
import android.text.Html;

class HtmlImageGetter implements Html.ImageGetter {

    FragDirectSetup_Android_O fragment;


    @Override
    public Drawable getDrawable(String source) {
        // A non-numeric source throws NumberFormatException, and fragment must be assigned before
        // use.
        int drawableId = Integer.parseInt(source);
        Drawable d = fragment.getResources().getDrawable(drawableId);

        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        return d;
    }
}
