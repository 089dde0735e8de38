package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.galsaza.R;

/**
 * Base adapter for adapter with image binder
 */
public abstract class BaseImageAdapter extends BaseAdapter {

    /**
     * Image shown until an item's artwork loads. Subclasses may return another resource.
     */
    protected int getPlaceholderResId() {

        return R.drawable.global_images;
    }

}
