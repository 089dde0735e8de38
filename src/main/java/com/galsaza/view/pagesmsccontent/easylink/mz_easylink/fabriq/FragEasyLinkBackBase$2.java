package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.view.View;

/**
 * Back button handler forwarding to the fragment's goBack.
 */
class FragEasyLinkBackBase$2 implements View.OnClickListener {
    FragEasyLinkBackBase fragment;

    @Override
    public void onClick(View v)
    {
        fragment.goBack();
    }
}
