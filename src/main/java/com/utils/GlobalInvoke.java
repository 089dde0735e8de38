package com.utils;

import android.content.Context;

/**
 * Holds one shared Context in a static field; it stays null until some caller assigns it.
 */
public class GlobalInvoke {
    /**
     * Application context shared across the app.
     */
	public static Context appContext=null;
}
