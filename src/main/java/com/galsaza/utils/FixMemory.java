package com.galsaza.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Works around the InputMethodManager leak: it keeps the last focused view, and with it the
 * activity, after that activity is gone. The views it holds that belong to the given activity are
 * dropped.
 */
public class FixMemory {

    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};

    public static void clearInputMethodLeaks(Context activity) {
        if (activity == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        for (String name : FIELDS) {
            try {
                Field f = InputMethodManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object value = f.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity)
                    f.set(imm, null);
            } catch (Throwable t) {
                // field not on this Android version
            }
        }
    }

    public static void release(Context activity) {
        clearInputMethodLeaks(activity);
    }
}
