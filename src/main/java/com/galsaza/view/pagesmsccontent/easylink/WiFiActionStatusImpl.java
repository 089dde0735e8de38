package com.galsaza.view.pagesmsccontent.easylink;

/**
 * Easy link service status: a step is entered and left.
 */
public interface WiFiActionStatusImpl {

    default void onStepEnter() {
    }

    default void onStepExit() {
    }
}
