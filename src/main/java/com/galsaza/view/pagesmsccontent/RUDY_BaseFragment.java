package com.galsaza.view.pagesmsccontent;

/**
 * Base of the pager pages and of every tab fragment: the pull-to-refresh box of FragTabPTRBase
 * (vptrBox, vptrList, initPTRBox...), its observer and skin callbacks, and the view hooks that
 * subclasses fill (initView, bindSlots, initUtils), all empty here.
 */
public class RUDY_BaseFragment extends FragTabPTRBase {

    /**
     * Empty hooks; subclasses override only what they need, so calling one here does nothing.
     */
    public void initView() {
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    /** Whether the fragment offers the bottom "more" options dialog. */
    public boolean hasMoreDialog() {
        return false;
    }
}
