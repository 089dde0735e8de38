package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

/**
 * The back and next buttons of a step.
 */
public interface IPrevOrNextListener {

    void onPrevClick();

    void onNextClick();
}
