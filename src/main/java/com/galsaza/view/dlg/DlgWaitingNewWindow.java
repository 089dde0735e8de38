/*
 * Shows a waiting dialog with a spinning loading icon and a styled label that back presses and
 * outside taps cannot close. onCreate inflates the layout, binds the icon and label and, when skin
 * loading is on, swaps in a tinted loading image. show applies the text and colour stored by
 * setLabelAndColor and starts the rotation, and dismiss stops it. The label therefore has to be
 * set before show for it to appear.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.GlobalUIConfig;

/**
 * 功能：等待Dialog
 **/
public class DlgWaitingNewWindow extends Dialog {
    Context context;
    ImageView loadingIcon;
    TextView label;
    private int defaultColor = GlobalUIConfig.primaryColor;
    Resources resources = WAApplication.instance.getResources();
    /**
     * Stays empty until setLabelAndColor is called; the colour defaults come from GlobalUIConfig.
     */
    private String text = "";
    private int textColor = GlobalUIConfig.textColor;

    public DlgWaitingNewWindow(Context ctx, int theme) {
        super(ctx, theme);
        this.context = ctx;
    }

    public void setLabelAndColor(String text, int textColor) {
        this.text = text;
        this.textColor = textColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_waiting_new_window);
        setCanceledOnTouchOutside(false);
        bindViews();
        setupHook();
        initLoading();
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so label and loadingIcon are bound before
        // they are used below.
        super.show();
        applyLabel();
        startRotation();
    }

    private void applyLabel() {
        if (label != null) {
            FontUtil.setTextWithStyle(label, text, 0);
            label.setTextColor(textColor);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopRotation();
    }

    private void startRotation() {
        // Pivot type 1 (relative to self) at 0.5 on both axes turns the icon around its own
        // centre.
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotateAnim.setRepeatMode(-1);
        // One full turn every 2500 ms at constant speed, repeated for as long as the animation
        // runs.
        rotateAnim.setRepeatCount(Integer.MAX_VALUE);
        rotateAnim.setDuration(2500);
        rotateAnim.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnim);
    }

    private void stopRotation() {
        // Guards against a dismiss that comes before onCreate has bound the icon or started the
        // animation.
        if (loadingIcon != null && loadingIcon.getAnimation() != null) {
            loadingIcon.clearAnimation();
        }
    }

    private void bindViews() {
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        label = (TextView) findViewById(R.id.tv_label1);
    }

    private void setupHook() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the dialog stays until it is dismissed in
            // code.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initLoading() {
        loadLoadingImage();
    }

    private void loadLoadingImage() {
        // With the flag off, the image from the layout is kept.
        if (AppConfig.skinLoadingEnabled) {
            Drawable loadingDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "setup_loading");
            loadingDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, loadingDrawable, GlobalUIConfig.tintColor);
            // If no drawable comes back, the current image is kept.
            if (loadingDrawable != null && loadingIcon != null) {
                loadingIcon.setImageDrawable(loadingDrawable);
            }
        }
    }
}
