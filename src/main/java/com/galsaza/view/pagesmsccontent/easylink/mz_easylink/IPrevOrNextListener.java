package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/**
 * A set-up step that reacts to the back and next buttons (or gestures); both do nothing unless
 * overridden.
 */
public interface IPrevOrNextListener {

    default void onPrevious() {
    }

    default void onNext() {
    }
}
