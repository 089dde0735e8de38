/*
 * Shows the setup-mode screen that tells the user to hold the PAIR button, with a frame animation
 * taken from productFlags. Its Continue button leaves this page and opens the system Wi-Fi
 * settings. onCreateView calls loadProductList, setupListeners and setupContent in that order,
 * since each later call uses widgets bound in loadProductList, then applies the theme.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.AnimImageView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import java.util.List;

public class FragFabriqDirectSetup extends FragDirectLinkBase implements IInitView {
    private Resources resources;
    private ImageView wpsImage;
    private View rootView = null;
    private Button continueButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_setup, null);
        }
        resources = WAApplication.instance.getResources();
        loadProductList();
        setupListeners();
        setupContent();

        applyTheme(rootView);
        return rootView;
    }

    /**
     * Binds the widgets that setupListeners and updateHintText need, sets the header text, and
     * hides both header navigation arrows before starting the animation.
     */
    public void loadProductList() {
        titleText = (TextView) rootView.findViewById(R.id.txt_lable1);
        subtitleText = (TextView) rootView.findViewById(R.id.txt_lable2);
        wpsImage = (ImageView) rootView.findViewById(R.id.vimg_wps);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);

        continueButton.setText(SkinResourcesUtils.resolveString("CONTINUE"));
        setTitleText(rootView, SkinResourcesUtils.resolveString("SETUP"));
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        startWpsAnimation();
    }

    /**
     * A null or empty frame list, or a missing wpsImage, shows nothing. One frame is set as a
     * static image. Several frames go to an AnimImageView, and the detach listener stops it when
     * wpsImage leaves the window, so it does not keep running for a removed view.
     */
    private void startWpsAnimation() {
        List<Integer> frames = productFlags;

        if (null != frames && frames.size() > 0 && null != wpsImage) {
            if (frames.size() == 1) {
                wpsImage.setImageResource(frames.get(0));
            }
            else {
                final AnimImageView anim = new AnimImageView();
                anim.setViewAndFrames(wpsImage, frames);
                anim.start(true, 600);

                wpsImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v)
                    {
                        LogsUtil.logUi("AnimImageView", "onViewAttachedToWindow");
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v)
                    {
                        LogsUtil.logUi("AnimImageView", "onViewDetachedFromWindow");
                        anim.stop();
                    }
                });
            }
        }
    }

    public void setupListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPrevious pops this fragment before the Wi-Fi settings screen opens, so it is
                // no longer on the back stack when the user returns.
                onPrevious();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

            }
        });
    }

    /**
     * Null until loadProductList binds them, which is why updateHintText checks each one.
     */
    TextView titleText,subtitleText;

    public void setupContent() {
        updateHintText();
    }

    private void updateHintText() {
        if (titleText != null) {
            // replaceAll treats "Linkplay" as a pattern and swaps every match for deviceName; text
            // without a match is kept as it is.
            String t = SkinResourcesUtils.resolveString("Press and hold the PAIR button on your device as show below to enter into setup mode.").replaceAll("Linkplay", deviceName);
            titleText.setText(t);

        }

        if (subtitleText != null) {
            // The subtitle is hidden entirely rather than filled in.
            subtitleText.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // The base step runs first, then the activity's back stack is popped through FragTabUtils.
        FragTabUtils.popBackStack2(getActivity());
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    @Override
    protected boolean shouldTranslateHeader(){
        return false;
    }

}
