/*
 * Switches the host activity to the center page and calls showMenuPageAnimated(false). The
 * fragment must be attached to a MusicContentPagersActivity when this runs.
 */
package com.galsaza.view.pagesmsccontent;

class ShowCenterPageTask implements Runnable {
    FragMenuContentRT fragment;

    @Override
    public void run() {
        ((MusicContentPagersActivity) fragment.getActivity()).showCenterPage(true);
        ((MusicContentPagersActivity) fragment.getActivity()).showMenuPageAnimated(false);
    }

}
