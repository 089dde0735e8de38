/*
 * Base fragment that connects a pull-to-refresh container to its content view and colors both from
 * GlobalUIConfig. A subclass calls initPTRBox with its inflated root: that looks up refresh_view
 * and content_view, lets FragTabUtils theme the refresh layout, turns on smooth scrolling for
 * list-like content, and keeps the content as vptrList or vptrGrid depending on its actual class.
 * loadmoreCompleted forwards to the found box, and hideDialogDelayed closes the application
 * loading dialog one second later. The skin and observer callbacks have empty bodies here, so
 * subclasses override them.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.R;
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.app.WAApplication;

import config.GlobalUIConfig;

import java.util.Observable;
import java.util.Observer;

public class FragTabPTRBase extends Fragment implements ISkinUpdateWisound, Observer {

    /**
     * Each of these stays null until initPTRBox runs and finds a matching view, so every use below
     * checks for null first.
     */
    protected PullToRefreshLayout vptrBox = null;
    protected PullableListView vptrList = null;
    protected PullableGridView vptrGrid = null;

    protected View vptrView = null;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     */
    private Handler vptrHd = new Handler();

    protected void initPTRBox(View rootview) {
        // The cast assumes refresh_view is a PullToRefreshLayout; if the id is absent the result
        // is null and the later null checks skip it.
        vptrBox = (PullToRefreshLayout) rootview.findViewById(R.id.refresh_view);
        vptrView = rootview.findViewById(R.id.content_view);
        // The refresh layout is looked up again inside the helper, so the theme is applied even if
        // this fragment never uses vptrBox.
        FragTabUtils.applyRefreshTheme(rootview);

        if (vptrView != null) {
            // The AbsListView check covers both list and grid content, so both get the scrolling
            // cache and the smooth scrollbar.
            if (vptrView instanceof AbsListView) {
                AbsListView aLV = ((AbsListView) vptrView);
                aLV.setScrollingCacheEnabled(true);
                aLV.setSmoothScrollbarEnabled(true);
            }
        }

        // Must come after vptrView is assigned, since both getters test its runtime class and
        // return null on a mismatch.
        vptrList = getPullableListView();
        vptrGrid = getPullableGridView();


        // set theme
        if (vptrBox != null) {
            vptrBox.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }

        if (vptrList != null)
            vptrList.setBackgroundColor(GlobalUIConfig.backgroundColor);

        if (vptrGrid != null)
            vptrGrid.setBackgroundColor(GlobalUIConfig.backgroundColor);

    }

    private PullableListView getPullableListView() {
        if (vptrView instanceof PullableListView)
            return (PullableListView) vptrView;
        else
            return null;
    }

    private PullableGridView getPullableGridView() {
        if (vptrView instanceof PullableGridView)
            return (PullableGridView) vptrView;
        else
            return null;
    }

    /**
     * Finds the view carrying the tag, then searches that view's parent for id, so it can reach a
     * sibling image in the same row. It returns null when root or tag is null, when no view has
     * the tag, or when the view found by id is not an ImageView.
     */
    public static ImageView getDestImageView(View root, Object tagimg, int id) {
        ImageView ivFortuneCookie = null;
        if (root != null && tagimg != null) {
            View frogView = root.findViewWithTag(tagimg);
            if (frogView == null)
                return ivFortuneCookie;
            ViewGroup gv = null;

            gv = (ViewGroup) frogView.getParent();

            if (gv != null) {
                View cv = gv.findViewById(id);
                if (cv instanceof ImageView)
                    ivFortuneCookie = (ImageView) cv;

            }
        }

        return ivFortuneCookie;
    }

    /**
     * Tells the refresh layout that loading more has finished; it does nothing if initPTRBox found
     * no box.
     */
    protected void loadmoreCompleted() {
        if (vptrBox != null)
            vptrBox.loadmoreCompleted();
    }

    /**
     * Hides the global loading dialog 1000 ms later; getActivity() is read when the runnable runs,
     * not when this method is called.
     */
    protected void hideDialogDelayed() {
        vptrHd.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 1000);
    }

    public void updateThemeWisound() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

}
