package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.support.v4.app.Fragment;

/**
 * Base for the yz add-device pages. Subclasses override goPrevious and goNext; here both do
 * nothing.
 */
public class FragEasyYZLinkBackBase extends Fragment implements IPrevOrNextListener {

    public FragEasyYZLinkBackBase() {
    }

    public void goPrevious() {
    }

    public void goNext() {

    }

}
