/*
 * Adds shared helpers for the radio screens on top of FragTabBackBase: a static fragment-replace
 * routine with slide animations, a hook that runs when a forward enter animation ends, toggling of
 * an empty view, and loading indicators that close themselves after a delay. One Handler serves
 * the timed loading helpers, and onPause clears it, so a pending auto-close is dropped when the
 * fragment pauses. Image loading through GlideMgtUtil is resumed in onResume and cancelled in
 * onPause. The resources field is filled once in onCreate from the application.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

public class FragTabRadioNetBase extends FragTabBackBase {
    /**
     * Holds the simple name of the runtime subclass, not of this base class, because getClass is
     * resolved on the actual instance.
     */
    protected final String tag = FragTabRadioNetBase.this.getClass().getSimpleName();

    /**
     * Delayed runnables that close the loading indicator are posted here, and onPause removes all
     * of them at once.
     */
    protected Handler handler = new Handler();

    @Override
    public void initPageView(View v) {
        super.initPageView(v);

    }

    protected Resources resources;

    /**
     * Returns without doing anything when fa is null. It uses commitAllowingStateLoss so the
     * commit does not throw after the activity has saved its state, but a transaction committed
     * then can be lost if the activity is later restored.
     */
    public static void replaceFragment(FragmentActivity fa, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = null;
        if (fa != null) {
            fragmentManager = fa.getSupportFragmentManager();
        } else {
            return;
        }
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The four resources are enter, exit, pop-enter and pop-exit. A forward replace slides
            // in with frag_left_in, and popping the back stack uses frag_right_in and
            // frag_right_out. They must be set before replace to apply to it.
            transaction.setCustomAnimations(R.anim.frag_left_in,
                    R.anim.frag_left_out,
                    R.anim.frag_right_in,
                    R.anim.frag_right_out
            );
            if (transaction != null) {
                transaction.replace(containerId, fragment);
                if (addToBackStack) {
                    // The back-stack entry has a null name, so it can only be popped by position,
                    // not looked up by name.
                    transaction.addToBackStack(null);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation = null;
        if (nextAnim == 0) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (enter && animation != null && nextAnim == R.anim.frag_left_in) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onEnterAnimationEnd();
                    }


                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
        return animation;
    }

    /**
     * 进入动画结束时回调，子类可覆盖
     */
    protected void onEnterAnimationEnd() {

    }

    /**
     * 显示或隐藏空视图
     *
     * @param v         传递进来一个父视图来展示控制
     * @param isVisible 是否需要显示？
     * @param showemtpy 展示什么字符串
     */
    protected void showEmptyView3(View v, boolean isVisible, String showemtpy) {
        // Nothing happens if the view has no emtpy_layout. The text is only overwritten when
        // showemtpy is non-empty, so passing null or "" still toggles visibility but keeps the
        // previous message.
        RelativeLayout vlayoutLoadFailed = (RelativeLayout) v.findViewById(R.id.emtpy_layout);
        if (vlayoutLoadFailed != null) {
            if (isVisible) {
                vlayoutLoadFailed.setVisibility(View.VISIBLE);
            } else {
                vlayoutLoadFailed.setVisibility(View.GONE);
            }
            TextView vemtpy = (TextView) v.findViewById(R.id.emtpy_textview);
            if (vemtpy != null) {
                if (!StringUtils.isEmpty(showemtpy)) {
                    vemtpy.setText(showemtpy);
                }
            }
        }

    }

    /**
     * 显示加载框，并在指定时间后自动关闭
     */
    protected void showLoadingDialog(String strTitle, boolean isShow, long milliseconds) {
        // With isShow true, the indicator is shown and a hide is scheduled after milliseconds. If
        // onPause runs first, that scheduled hide is removed along with every other pending
        // callback. With isShow false, the indicator is hidden right away.
        if (isShow) {
            WAApplication.instance.showLoading(getActivity(), true, strTitle);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, milliseconds);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only set when still null, so a value already present is kept.
        if (resources == null) {
            resources = WAApplication.instance.getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    boolean resumed = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Lets image requests continue, after onPause cancelled them.
        GlideMgtUtil.resumeAllTasks(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending runnable and message on this handler, including any
        // scheduled close of the loading indicator.
        handler.removeCallbacksAndMessages(null);
        GlideMgtUtil.cancelAllTasks(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dlgSongOptions is dismissed here if it is still showing, so it is not left open after
        // the fragment is destroyed.
        if(dlgSongOptions!=null&&dlgSongOptions.isShowing()){
            dlgSongOptions.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The cast requires the host to be a MusicContentPagersActivity. The menu page is always
     * shown. Only when cancelable is true does the loading indicator appear, and it closes after a
     * fixed 4000 ms unless onPause clears the handler first.
     */
    protected void showMusicLoading(boolean cancelable) {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        if (cancelable) {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 4000);
        }
    }
}
