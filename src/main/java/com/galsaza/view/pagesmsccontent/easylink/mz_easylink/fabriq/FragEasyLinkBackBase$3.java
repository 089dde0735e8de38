package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.view.View;

/**
 * Next button handler forwarding to the fragment's onNext.
 */
class FragEasyLinkBackBase$3 implements View.OnClickListener {
    FragEasyLinkBackBase fragment;

    @Override
    public void onClick(View v)
    {
        fragment.onNext();
    }
}
