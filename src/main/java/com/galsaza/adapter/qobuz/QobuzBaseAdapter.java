/*
 * Gives every adapter in this package one helper that loads a row image by URL, with a shared
 * default picture used as both placeholder and error image.
 */
package com.galsaza.adapter.qobuz;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;

/**
 * Base of all Qobuz Adapter
 */
public abstract class QobuzBaseAdapter extends BaseImageAdapter {

    /**
     * Does nothing if the fragment has no activity, for example after detaching. Otherwise it
     * copies GlideMgtUtil.defConfig, turns on full disk caching, sets DEFAULT_IMAGE for the
     * placeholder and error states, and loads the URL into the view.
     */
    protected void loadImage(Fragment fragment, ImageView imageView, String url) {
        if (fragment.getActivity() != null) {
            ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(QobuzBaseItem.DEFAULT_IMAGE)
                    .setErrorResId(QobuzBaseItem.DEFAULT_IMAGE)
                    .build();
            GlideMgtUtil.loadStringRes(fragment.getActivity(), imageView, url, imageLoadConfig, null);
        }
    }

}
