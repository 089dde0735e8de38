package com.actionbarsherlock.internal.nineoldandroids.view;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;

/**
 * A static class for allowing compatibility across devices when animating.
 * On Honeycomb devices and up, these operations use native framework APIs, while
 * they use properties on {@link AnimatorProxy} for older devices.
 */
public final class ViewHelper {

    // This class is never instantiated.
    private ViewHelper() {}

    /**
     * Each setter sends the call to AnimatorProxy when the platform needs the proxy, and otherwise
     * to the native View property.
     */
    public static void setPivotX(View view, float pivotX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setPivotX(pivotX);
        } else {
            // The native calls sit in a separate inner class, so older devices never resolve View
            // methods they lack.
            Honeycomb.setPivotX(view, pivotX);
        }
    }

    public static void setPivotY(View view, float pivotY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setPivotY(pivotY);
        } else {
            Honeycomb.setPivotY(view, pivotY);
        }
    }

    /**
     * A positive value moves the view down from its layout position, in pixels.
     */
    public static void setTranslationY(View view, float translationY) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationY(translationY);
        } else {
            Honeycomb.setTranslationY(view, translationY);
        }
    }

    /**
     * Honeycomb properties.
     */
    private static final class Honeycomb {

        static void setPivotX(View view, float pivotX) {
            view.setPivotX(pivotX);
        }

        static void setPivotY(View view, float pivotY) {
            view.setPivotY(pivotY);
        }

        static void setTranslationY(View view, float translationY) {
            view.setTranslationY(translationY);
        }
    }

}
