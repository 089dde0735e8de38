package com.galsaza.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters whose rows load images.
 */
public abstract class ImageLoader_BaseAdapter extends BaseAdapter {
}
