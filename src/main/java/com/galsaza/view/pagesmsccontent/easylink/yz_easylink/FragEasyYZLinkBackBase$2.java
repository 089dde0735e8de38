package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.view.View;

// Referenced classes of package com.galsaza.view.pagesmsccontent.easylink.yz_easylink:
//            FragEasyYZLinkBackBase

class FragEasyYZLinkBackBase$2
    implements android.view.View.OnClickListener
{

    /**
     * Must be set before a click arrives; the click is forwarded to owner.goNext().
     */
    FragEasyYZLinkBackBase owner;

    @Override
    public void onClick(View v)
    {
        owner.goNext();
    }
}
