/*
 * A Glide bitmap callback that draws a loaded bitmap blurred into imageView with FIT_XY scaling
 * and ignores load errors. imageView must be assigned before loading finishes.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.utils.glide.BitmapLoadingListener;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;

class ImageViewLoadingListener implements BitmapLoadingListener {
    ImageView imageView;

    @Override
    public void onSuccess(Bitmap bitmap) {
        TtpodDetailsHeaderUtils.setBlurredImage(imageView, bitmap, ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onError() {

    }
}
