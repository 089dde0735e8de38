/*
 * Configures Universal Image Loader display options that cache loaded bitmaps in memory and on
 * disk and honour EXIF orientation. It also supplies a loading listener that fades an image in
 * only the first time its URI completes loading. The listener keeps one list of already-animated
 * URIs, shared by every view it is attached to, so a later load of the same URI appears without
 * the fade.
 */
package com.baidu.duer.libcore.module.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageHelper {

    private static ImageHelper instance = null;

    public enum ImageType {
        Normal, Circle, RoundRectangle
    }

    private DisplayImageOptions displayOptions;
    protected AnimateFirstDisplayListener animateFirstListener;

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Synchronized because completion callbacks can come from many loads; entries are only
         * ever added, so each URI is animated at most once per listener.
         */
        final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(
                String imageUri,
                View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                // The cast means the listener may only be attached to ImageView targets. Invisible
                // views skip the animation and are not recorded, so they still fade in on a later
                // visible load.
                ImageView imageView = (ImageView) view;
                if (imageView.getVisibility() == View.VISIBLE) {
                    boolean firstDisplay = !displayedImageUris.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImageUris.add(imageUri);
                    }
                }
            }
        }
    }

    private ImageHelper() {
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        animateFirstListener = new AnimateFirstDisplayListener();
    }
}
