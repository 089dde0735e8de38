/*
 * Abstract swipe-list adapter base that adds no members of its own.
 */
package com.galsaza.adapter;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

public abstract class BaseImageSwipeAdapter extends BaseSwipeAdapter {
}
