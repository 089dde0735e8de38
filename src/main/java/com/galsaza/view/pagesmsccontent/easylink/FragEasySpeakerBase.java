package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Shared base for the speaker setup pages shown after a link (zip code, Alexa language). It holds
 * the inflated root view and a main-thread handler; subclasses fill in the page steps.
 */
public class FragEasySpeakerBase extends Fragment {

    protected View rootView = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * These are empty hooks; a subclass overrides only the steps its page needs.
     */
    public void initViews() {
    }

    public void setItemClickListener() {
    }

    public void applyLayoutAndTheme() {
    }
}
