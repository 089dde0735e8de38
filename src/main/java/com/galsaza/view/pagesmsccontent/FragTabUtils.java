/*
 * Static helpers for support-library fragment transactions and for theming the pull-to-refresh
 * layout. replaceFragment and addFragment each build one transaction, optionally record it on the
 * back stack, and commit it with state loss allowed; the open and pop variants forward to them or
 * to popBackStack2. switchFragment keeps one static currentFragment shared by all callers, hides
 * it and shows or adds the new target. clearBackStack empties the back stack, first one entry at a
 * time and then with a single inclusive pop if anything is left.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.R;

import config.GlobalUIConfig;

public class FragTabUtils {

    /**
     * Static and shared by every activity; switchFragment compares against it and hides it, and it
     * starts as a new Fragment that no manager holds.
     */
    static Fragment currentFragment = new Fragment();

    /**
     * The replace removes whatever fragments are in frameLayoutID and adds pDst there; each null
     * check stops the call quietly instead of throwing.
     */
    public static void replaceFragment(FragmentActivity pfActivity, int frameLayoutID, Fragment pDst, boolean pAddBackStack) {

        if (pfActivity == null)
            return;
        FragmentManager fm = pfActivity.getSupportFragmentManager();

        if (fm == null)
            return;

        FragmentTransaction ft = fm.beginTransaction();

        if (ft == null)
            return;

        ft.replace(frameLayoutID, pDst);
        // With a back stack entry, Back or popBackStack2 reverses this transaction.
        if (pAddBackStack == true)
            ft.addToBackStack(null);
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but the change can be
        // lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public static void addFragment(FragmentActivity pfActivity, int frameLayoutID, Fragment pDst, boolean pAddBackStack) {
        if (pfActivity == null)
            return;
        FragmentManager fm = pfActivity.getSupportFragmentManager();

        if (fm == null)
            return;

        FragmentTransaction ft = fm.beginTransaction();

        if (ft == null)
            return;

        // Unlike replace, add leaves existing fragments in the container, and pDst is drawn over
        // them.
        ft.add(frameLayoutID, pDst);
        if (pAddBackStack == true)
            ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public static void popBackStack2(FragmentActivity pfActivity) {
        if (pfActivity == null)
            return;

        FragmentManager fm = pfActivity.getSupportFragmentManager();

        if (fm == null)
            return;

        // The pop is asynchronous and does nothing when the back stack is empty.
        fm.popBackStack();

    }

    public static void detachFragment(FragmentActivity pfActivity, Fragment pSrc) {

    }

    /** The forms the screens also call these by: hide/hold = detachFragment, open = addFragment, popBack/goBack/popBackStack = popBackStack2. */
    public static void hideFragment(FragmentActivity pfActivity, Fragment pSrc) {
        detachFragment(pfActivity, pSrc);
    }

    public static void holdActivity(FragmentActivity pfActivity, Fragment pSrc) {
        detachFragment(pfActivity, pSrc);
    }

    public static void openFragment(FragmentActivity pfActivity, int frameLayoutID, Fragment pDst, boolean pAddBackStack) {
        addFragment(pfActivity, frameLayoutID, pDst, pAddBackStack);
    }

    public static void popBack(FragmentActivity pfActivity) {
        popBackStack2(pfActivity);
    }

    public static void goBack(FragmentActivity pfActivity) {
        popBackStack2(pfActivity);
    }

    public static void popBackStack(FragmentActivity pfActivity) {
        popBackStack2(pfActivity);
    }

    public static void releaseActivity(FragmentActivity pfActivity) {

    }

    public static void reset() {

    }

    /**
     * Synchronized on the FragTabUtils class; pfActivity must not be null here, since it is used
     * without a check.
     */
    public static synchronized void clearBackStack(FragmentActivity pfActivity) {
        FragmentManager fm = pfActivity.getSupportFragmentManager();
        if (fm == null)
            return;

        // popBackStackImmediate pops one entry at once, so the count drops on each pass: with 3
        // entries the loop runs three times and ends at 0. An exception stops the loop.
        while (fm != null && fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        // Only reached if the first loop stopped early; it schedules one asynchronous pop of all
        // entries and breaks, because the count would not change until that pop runs.
        while (fm != null && fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public static void resetMenuContent(FragmentActivity pfActivity) {
        FragMenuContentCT.clearFragmentContainer(pfActivity);
    }

    /**
     * Does nothing for a null root or a layout without refresh_view; the cast assumes refresh_view
     * is a PullToRefreshLayout.
     */
    public static void applyRefreshTheme(View rootView) {
        if (rootView == null)
            return;
        View vr = rootView.findViewById(R.id.refresh_view);

        if (vr != null) {
            PullToRefreshLayout vptrBox = (PullToRefreshLayout) vr;
            int ccolor = GlobalUIConfig.backgroundColor;
            int ccolor1 = GlobalUIConfig.textColor;
            vptrBox.setLoadStateTextViewColor(ccolor1);
            vptrBox.setRefreshStateTextViewColor(ccolor1);
            // Each view gets its own ColorDrawable built from the same background color.
            vptrBox.setLoadmoreViewBackground(new ColorDrawable(ccolor));
            vptrBox.setRefreshingViewBackground(new ColorDrawable(ccolor));
            vptrBox.requestLayout();
        }
    }

    /**
     * Returns early when the target is null, the activity is null, or the target is already
     * current, so repeated calls with the same fragment add nothing.
     */
    public static void switchFragment(FragmentActivity pfActivity, Fragment to, int frameLayoutID) {

        if (to == null || pfActivity == null || to == currentFragment) {
            return;
        }

        FragmentManager fm = pfActivity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        if (transaction == null) {
            return;
        }

        transaction.hide(currentFragment);
        // currentFragment changes before the commit runs, so a second call with the same target is
        // filtered even while the first transaction is pending.
        currentFragment = to;
        // A fragment already added is only shown, keeping its view; otherwise it is added to
        // frameLayoutID. Unlike the other helpers, commit() throws if the activity state was
        // already saved.
        if (to.isAdded()) {
            transaction.show(to).commit();
        } else {
            transaction.add(frameLayoutID, to).show(to).commit();
        }

    }

}
