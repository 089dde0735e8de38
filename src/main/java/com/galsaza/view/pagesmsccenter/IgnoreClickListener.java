/*
 * A click listener that does nothing when its view is clicked.
 */
package com.galsaza.view.pagesmsccenter;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
    }
}
