/*
 * Provides a base fragment whose back, next and three set-up hooks do nothing until a screen
 * overrides them. Two nested click listeners forward a click to onBack or onNext of the fragment
 * held in their field.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.IPrevOrNextListener;

public class FragGlobalBackBase extends Fragment implements IPrevOrNextListener {
    /**
     * No-op by default; FragAudioPlayTimer overrides it to close the hosting activity.
     */
    public void onBack() {

    }

    @Override
    public void onNext() {

    }

    // Set-up steps of the screens; each screen overrides the ones it has
    public void initView() {
    }

    public void bindSlots() {
    }

    public void initData() {
    }

    /**
     * The fragment field must be set before any click, since onClick calls it directly.
     */
    static class BackClickListener
      implements android.view.View.OnClickListener
    {

        FragGlobalBackBase fragment;

        public void onClick(View view)
        {
            fragment.onBack();
        }
    }

    /**
     * Like BackClickListener, it needs its fragment field set before a click and forwards to
     * onNext.
     */
    static class NextClickListener
      implements android.view.View.OnClickListener
    {

        FragGlobalBackBase fragment;

        public void onClick(View view)
        {
            fragment.onNext();
        }
    }
}
