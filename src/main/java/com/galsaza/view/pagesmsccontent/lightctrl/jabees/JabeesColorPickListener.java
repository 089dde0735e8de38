/*
 * Turns a touch on the bulb image into a color command. The pixel at the touch point is read from
 * the bulb bitmap, which is fetched once from the image view and cached on the fragment. The color
 * is sent only if the point lies inside a circle centered on the bitmap whose radius is half the
 * bitmap's width.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.utils.mcu.jabees.MCUThreadJabees;

class JabeesColorPickListener implements View.OnTouchListener {

    FragLightJabees fragment;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (fragment.bitmap == null) {
            BitmapDrawable bm = ((BitmapDrawable) fragment.imageBulb.getDrawable());
            fragment.bitmap = bm.getBitmap();
        }

        int picw = fragment.bitmap.getWidth();
        int pich = fragment.bitmap.getHeight();
        int color = 0;
        boolean isFind = false;
        for (int h = 0; h < pich; h++) {
            for (int w = 0; w < picw; w++) {
                // The scan finds the pixel only when the touch coordinates fall within the
                // bitmap's bounds.
                if (w == x && h == y) {
                    if (fragment.isInsideCircle(event.getX(), event.getY(), picw / 2, pich / 2, picw / 2)) {
                        color = fragment.bitmap.getPixel(w, h);
                        isFind = true;
                    }
                    break;
                }
            }
        }
        if (isFind) {
            // A fully transparent pixel (0) is turned into opaque white.
            if (color == 0) {
                color = 0xFFFFFFFF;
            }
            fragment.selectedColor = color;
            MCUThreadJabees thread = fragment.getMcuThread();
            if (thread != null) {
                thread.setRgb(fragment.selectedColor);
            }
        }

        return true;
    }
}
