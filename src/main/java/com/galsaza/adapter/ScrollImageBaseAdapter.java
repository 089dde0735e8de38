package com.galsaza.adapter;

/**
 * Base of the list adapters whose row images load only while the list is not scrolling: the
 * page's scroll listener sets the flag, getView skips the load while it is set, and the rows that
 * scroll in are loaded by the listener instead.
 */
public abstract class ScrollImageBaseAdapter extends BaseImageAdapter {

    /**
     * Starts false, so rows bound before any scroll load their images at once.
     */
    private boolean scrolling = false;

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Image shown until a row's artwork loads, and when it fails.
     */
    public int getDefaultImageResId() {
        // Same as the placeholder unless a subclass overrides either method.
        return getPlaceholderResId();
    }
}
