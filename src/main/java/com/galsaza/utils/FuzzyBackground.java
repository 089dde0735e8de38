package com.galsaza.utils;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * Tells the views that show the blurred now-playing background (FragMenuContentCT) about a new
 * background; observers receive a FuzzyBackgroundObject.
 */
public class FuzzyBackground extends Observable {

    private static FuzzyBackground instance;

    public enum FuzzyType {
        FULL_BACKGROUD
    }

    /** One background change: its kind and the (blurred) bitmap, null for the default image. */
    public static class FuzzyBackgroundObject {
        public FuzzyType type = FuzzyType.FULL_BACKGROUD;
        public Bitmap bitmap;
    }

    public static synchronized FuzzyBackground getInstance() {
        if (instance == null)
            instance = new FuzzyBackground();
        return instance;
    }
}
