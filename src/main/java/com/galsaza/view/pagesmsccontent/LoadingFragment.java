/*
 * Fragment base that places a subclass layout inside a loading layout and switches between a
 * progress area and that content. onCreateView inflates both layouts once and caches them; on
 * later calls it detaches the cached root from its old parent and returns it again. Each call then
 * runs initView, bindSlots and initUtils in that order, and initUtils applies the theme colors.
 * showContentView posts to a handler and makes either the content or the progress area visible.
 * update passes every message to the superclass and reacts to skin messages.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.IInitView;

import config.GlobalUIConfig;

import java.util.Observable;

public class LoadingFragment extends FragTabMoreDlgShower implements IInitView {
    private View contentView;
    private ViewGroup contentContainer;
    private View progressContainer;
    private TextView loadingView;
    /**
     * Created with the fragment, so posted visibility changes run on that thread's looper.
     */
    protected LoadingHandler uihd = new LoadingHandler();


    /**
     * The subclass layout, placed inside content_container.
     */
    protected View cview = null;


    /**
     * onCreateView inflates cview from this id, so a subclass returns a real layout resource here.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected int getLoadingLayoutId() {
        return R.layout.fragment_custom_progress;
    }

    @Override
    public boolean hasMoreDialog() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built once per fragment instance; when the fragment view is recreated, as
        // after a back stack return, the cached tree and its state are reused.
        if (contentView == null) {
            // Both layouts are inflated without a parent, so cview gets explicit MATCH_PARENT
            // params when it is added below.
            contentView = inflater.inflate(getLoadingLayoutId(), null);
            cview = inflater.inflate(getLayoutId(), null);
            progressContainer = contentView.findViewById(R.id.progress_container);
            loadingView = (TextView) contentView.findViewById(R.id.progress_text);
            contentContainer = (ViewGroup) contentView.findViewById(R.id.content_container);
            loadingView.setText(SkinResourcesUtils.resolveString("playview_Loading____"));
            // Any children the loading layout put in the container are removed, so cview is its
            // only child.
            contentContainer.removeAllViews();
            contentContainer.addView(cview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // A view can have only one parent; removing the cached root from the old container
            // lets the fragment manager attach it again without an IllegalStateException.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }

        // These hooks run on every onCreateView, including when the cached views are reused.
        initView();
        bindSlots();
        initUtils();
        return contentView;
    }

    @Override
    public void initView() {
    }

    @Override
    public void bindSlots() {
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    private void updateTheme() {

        if (loadingView != null)
            loadingView.setTextColor(GlobalUIConfig.textColor);

        if (contentView != null)
            contentView.setBackgroundColor(GlobalUIConfig.backgroundColor);

        if (progressContainer != null)
            progressContainer.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }

    /**
     * Passing true shows the content and hides the progress area; false does the reverse. Both
     * branches repaint the views with the current background color first.
     */
    protected void showContentView(final boolean visible) {

        uihd.post(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(GlobalUIConfig.backgroundColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    if (progressContainer != null) {
                        progressContainer.setBackgroundColor(GlobalUIConfig.backgroundColor);
                        progressContainer.setVisibility(View.GONE);
                    }

                    if (cview != null)
                        cview.setBackgroundColor(GlobalUIConfig.backgroundColor);

                    if (contentView != null)
                        contentView.setBackgroundColor(GlobalUIConfig.backgroundColor);

                } else {
                    if (progressContainer != null)
                        progressContainer.setBackgroundColor(GlobalUIConfig.backgroundColor);

                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(GlobalUIConfig.backgroundColor);
                        // The container is made visible and then set to GONE later in this same
                        // run, so the net result is progress visible and content gone.
                        contentContainer.setVisibility(View.VISIBLE);
                    }

                    if (cview != null)
                        cview.setBackgroundColor(GlobalUIConfig.backgroundColor);

                    if (contentView != null)
                        contentView.setBackgroundColor(GlobalUIConfig.backgroundColor);

                    if (loadingView != null) {
                        loadingView.setTextColor(GlobalUIConfig.textColor);
                    }
                    if (progressContainer != null) {
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    if (contentContainer != null) {
                        contentContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * The superclass handles the message first; skin change messages then also call
     * updateThemeWisound, which is empty here.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }

    /**
     * A static nested class, so the handler holds no reference to the fragment.
     */
    static class LoadingHandler extends Handler {
    }

    @Override
    public void updateThemeWisound() {

    }
}
