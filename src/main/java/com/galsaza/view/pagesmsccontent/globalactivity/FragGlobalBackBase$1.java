package com.galsaza.view.pagesmsccontent.globalactivity;

import android.view.View;

class FragGlobalBackBase$1
  implements android.view.View.OnClickListener
{

    FragGlobalBackBase fragment;

    /**
     * Forwards a click to the fragment's onBack hook. fragment must be set first.
     */
    public void onClick(View view)
    {
        fragment.onBack();
    }
}
