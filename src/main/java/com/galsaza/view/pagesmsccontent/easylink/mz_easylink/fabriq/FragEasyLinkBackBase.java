package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.support.v4.app.Fragment;

import com.galsaza.view.pagesmsccontent.easylink.WiFiActionStatusImpl;

/**
 * Base for easy-link steps; subclasses override the empty hooks they need.
 */
public class FragEasyLinkBackBase extends Fragment implements WiFiActionStatusImpl, IPrevOrNextListener {

    /**
     * Static, so the value is shared by all fragments in the process.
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
}
