/*
 * Displays loaded images as bitmaps in an ImageView and changes the view's scale type by load
 * phase. Placeholder and error drawables are shown center-cropped, and a delivered bitmap is
 * stretched with FIT_XY. Each callback checks the current scale type first, so the view is only
 * changed when the mode differs. The callbacks then leave drawable handling to the Glide base
 * class.
 */
package com.galsaza.adapter.rhapsody;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

public class MyBitmapImageViewTarget extends ImageViewTarget {
    public MyBitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Object resource) {
        ((ImageView)view).setImageBitmap((Bitmap) resource);
    }

    @Override
    public void onResourceReady(Object resource, GlideAnimation animation) {
        super.onResourceReady(resource, animation);
        // A null resource leaves the scale type as it was, for example still CENTER_CROP from the
        // placeholder.
        if(resource != null
                && view != null
                && view instanceof ImageView
                && ((ImageView)view).getScaleType() != ImageView.ScaleType.FIT_XY){
            ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        super.onResourceReady(resource, animation);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Switches only when an error drawable will actually be shown; without one, the previous
        // scale type is kept.
        if(view != null
                && view instanceof ImageView
                && errorDrawable != null
                && ((ImageView)view).getScaleType() != ImageView.ScaleType.CENTER_CROP){
            ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.onLoadFailed(e, errorDrawable);

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Center-crop is applied before the base class shows the placeholder, so the placeholder
        // fills the view.
        if(placeholder != null
                && view != null
                && view instanceof ImageView
                && ((ImageView)view).getScaleType() != ImageView.ScaleType.CENTER_CROP){
            ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if(placeholder != null
                && view != null
                && view instanceof ImageView
                && ((ImageView)view).getScaleType() != ImageView.ScaleType.CENTER_CROP){
            ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.onLoadCleared(placeholder);
    }
}
