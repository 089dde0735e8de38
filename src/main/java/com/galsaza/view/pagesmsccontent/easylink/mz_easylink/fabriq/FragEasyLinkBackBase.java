/*
 * A base fragment for the easy-link screens. It gives empty navigation hooks and set-up steps for
 * each screen to override, keeps a step counter, and has small listener classes that connect views
 * to those hooks.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.WiFiActionStatusImpl;

public class FragEasyLinkBackBase extends Fragment implements WiFiActionStatusImpl, IPrevOrNextListener {

    /**
     * Static, so every screen reads and writes the same counter.
     */
    public static int currentStep = 0;

    // Jump processing function
    public void goBack() {
    }

    // Jump processing function
    public void onNext() {
    }

    public void onPrepare() {
    }

    public void loadAnimation() {
    }

    // Set-up steps of the screens; each screen overrides the ones it has
    public void initViews() {
    }

    public void setClickListeners() {
    }

    public void setupBackgrounds() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    static class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View view;

        @Override
        public void onGlobalLayout() {
            // Removes itself before doing the work, so the header is translated once, after the
            // first layout pass, when the view has its size.
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            LinkDeviceAddActivity.translateHeaderMenu(view);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        /**
         * Must be set before the view can be clicked, or onClick throws a NullPointerException.
         * The same applies to NextClickListener.
         */
        FragEasyLinkBackBase fragment;

        @Override
        public void onClick(View v)
        {
            fragment.goBack();
        }
    }

    static class NextClickListener implements View.OnClickListener {
        FragEasyLinkBackBase fragment;

        @Override
        public void onClick(View v)
        {
            fragment.onNext();
        }
    }
}
