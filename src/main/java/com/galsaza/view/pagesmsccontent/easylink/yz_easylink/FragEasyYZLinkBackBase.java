/*
 * Base fragment for the yz easylink steps, with empty goPrevious and goNext hooks for subclasses
 * to override. Two static click listeners forward a view click to their owner's hook.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.support.v4.app.Fragment;
import android.view.View;

public class FragEasyYZLinkBackBase extends Fragment implements IPrevOrNextListener {

    public FragEasyYZLinkBackBase() {
    }

    public void goPrevious() {
    }

    public void goNext() {

    }

    // Referenced classes of package com.galsaza.view.pagesmsccontent.easylink.yz_easylink:
    //            FragEasyYZLinkBackBase

    static class PreviousClickListener
        implements android.view.View.OnClickListener
    {

        /**
         * Has no constructor or setter here, so it must be assigned before the listener receives a
         * click.
         */
        FragEasyYZLinkBackBase owner;

        @Override
        public void onClick(View v)
        {
            owner.goPrevious();
        }
    }

    // Referenced classes of package com.galsaza.view.pagesmsccontent.easylink.yz_easylink:
    //            FragEasyYZLinkBackBase

    static class NextClickListener
        implements android.view.View.OnClickListener
    {

        /**
         * Must be set before use, in the same way as the previous listener's owner.
         */
        FragEasyYZLinkBackBase owner;

        @Override
        public void onClick(View v)
        {
            owner.goNext();
        }
    }
}
