/*
 * Sends a click on to the fragment's changePlayMode with the enabled flag, device item and image
 * view set when this listener was built; the clicked view itself is not used.
 */
package com.galsaza.view.pagesmsccenter;

import android.view.View;
import android.widget.ImageView;

import com.galsaza.model.DeviceItem;

class PlayModeClickListener implements View.OnClickListener
{
    boolean val$enabled;
    DeviceItem val$ite;
    ImageView val$iv;
    PlayControlFragment this$0;

    PlayModeClickListener(PlayControlFragment fragment, boolean enabled, DeviceItem ite, ImageView iv)
    {
        this.this$0 = fragment;
        this.val$enabled = enabled;
        this.val$ite = ite;
        this.val$iv = iv;
    }

    @Override
    public void onClick(View view)
    {
        this.this$0.changePlayMode(this.val$enabled, this.val$ite, this.val$iv);
    }
}
