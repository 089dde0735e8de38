/*
 * Reveals the fragment's delayed image and fades it in with the anim_img_alpha animation, doing
 * the view work on the UI thread of the fragment's activity. The fragment field starts null, so it
 * must be set before run is called.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

class DelayedImageRunnable implements Runnable {
    FragAmazonAlexaLoginSuccess fragment = null;

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.delayedImage.setVisibility(View.VISIBLE);
                Animation alphaAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(),
                        R.anim.anim_img_alpha);
                fragment.delayedImage.startAnimation(alphaAnim);
            }
        });
    }

}
