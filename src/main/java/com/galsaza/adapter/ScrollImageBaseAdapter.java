package com.galsaza.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters whose rows show images.
 */
public abstract class ScrollImageBaseAdapter extends BaseAdapter {
}
