/*
 * Help page that asks the user to charge and power on the speaker, with a SEARCH AGAIN button that
 * sends LinkDeviceAddActivity back to the device search step. The texts are resolved through
 * SkinResourcesUtils when the views are bound. The power image comes from a skin drawable. The
 * light image depends on the model stored in FragEasyLinkBackBase.currentStep: the _004 bitmap for
 * 1 and the _004_1 bitmap for 2. Both bitmaps are loaded through the application cache and evicted
 * in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

public class FragFabriqDirectHelp extends FragEasyLinkBackBase implements IInitView {
    private View rootView = null;
    private ImageView imageView1 = null;
    private ImageView imageView2 = null;
    private ImageView imageView3 = null;
    private ImageView imageView4 = null;
    private Button searchAgainButton = null;
    /**
     * Set in initViews, which must run before loadImages, because loadImages reads it for the
     * transparent fallback colour.
     */
    private Resources resources = null;
    TextView titleText, step1Text, step2Text, step3Text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and kept, while the views, listeners and images are set
        // again on each onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_help, null);
        }
        initViews();
        setListeners();
        initData();
        return rootView;
    }


    public void initViews() {
        resources = WAApplication.instance.getResources();
        // ImageViews
        imageView1 = (ImageView) rootView.findViewById(R.id.vimg1);
        imageView2 = (ImageView) rootView.findViewById(R.id.vimg2);
        imageView3 = (ImageView) rootView.findViewById(R.id.vimg3);
        imageView4 = (ImageView) rootView.findViewById(R.id.vimg4);

        // Buttons
        searchAgainButton = (Button) rootView.findViewById(R.id.vbtn1);

        // TextView
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        step1Text = (TextView) rootView.findViewById(R.id.vtxt2);
        step2Text = (TextView) rootView.findViewById(R.id.vtxt3);
        step3Text = (TextView) rootView.findViewById(R.id.vtxt4);

        // The four text views are null-checked before use, but the button is not, so vbtn1 must
        // exist in the layout.
        if (titleText != null) {
            titleText.setText(SkinResourcesUtils.resolveString("CHARGE YOUR \n SPEAKER"));
        }
        if (step1Text != null) {
            step1Text.setText(SkinResourcesUtils.resolveString("if necessary plug in your speaker to charge it up."));
        }
        if (step2Text != null) {
            step2Text.setText(SkinResourcesUtils.resolveString("POWER ON"));
        }
        if (step3Text != null) {
            step3Text.setText(SkinResourcesUtils.resolveString("Press and hold the power button for 3 seconds until you see the light begin to flash."));
        }
        searchAgainButton.setText(SkinResourcesUtils.resolveString("SEARCH AGAIN"));
    }

    public void setListeners() {
        // The cast requires the host to be LinkDeviceAddActivity; the search step is opened with
        // the extra argument false.
        searchAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            }
        });
    }

    public void initData() {
        loadImages();
    }

    @Override
    public void goBack() {
        // Both paths just return, so this override does no navigation.
        if (getActivity() == null)
            return;
    }

    private void loadImages() {
        // Guards against a call before the layout is inflated.
        if (rootView != null) {
            Drawable drawPower;

            drawPower = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_help_fabriq_003");
            if (drawPower != null) {
                imageView2.setImageDrawable(drawPower);
            } else {
                imageView2.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // image depends on the selected speaker model
            Bitmap lightBit = null;
            // A currentStep other than 1 or 2 leaves lightBit null, so imageView4 gets only the
            // transparent background.
            if (FragEasyLinkBackBase.currentStep == 1) {
                lightBit = WAApplication.instance.getCachedBitmap("launchflow_help_fabriq_004");
                if (lightBit == null) {
                    lightBit = BitmapUtil.decodeResource(
                            WAApplication.instance.getResources(),
                            SkinResourcesID.getDrawableId("launchflow_help_fabriq_004"));
                    // A freshly decoded bitmap is cached so a return to this page skips decoding
                    // until onDestroy evicts it.
                    WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004", lightBit);
                }
            } else if (FragEasyLinkBackBase.currentStep == 2) {
                lightBit = WAApplication.instance.getCachedBitmap("launchflow_help_fabriq_004_1");
                if (lightBit == null) {
                    lightBit = BitmapUtil.decodeResource(
                            WAApplication.instance.getResources(),
                            SkinResourcesID.getDrawableId("launchflow_help_fabriq_004_1"));
                    WAApplication.instance.cacheBitmap("launchflow_help_fabriq_004_1", lightBit);
                }
            }
            if (lightBit != null) {
                imageView4.setImageBitmap(lightBit);
            } else {
                imageView4.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both model variants are evicted whichever was shown, so the next visit decodes its image
        // again.
        WAApplication.instance.removeCachedBitmap("launchflow_help_fabriq_004");
        WAApplication.instance.removeCachedBitmap("launchflow_help_fabriq_004_1");
    }

}
