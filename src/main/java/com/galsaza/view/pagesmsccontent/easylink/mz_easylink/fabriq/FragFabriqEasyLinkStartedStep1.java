/*
 * Builds the first page of a getting-started sequence: a title, a description, a large cached
 * background bitmap, one tappable link image and four skinned background images. onCreateView
 * inflates the layout only once per fragment instance. It then runs bindViews, setClickListeners
 * and setupContent in that order, because the later two read the view fields and the resources
 * field that bindViews assigns. The background bitmap is shared with other pages through a cache
 * on the WAApplication singleton. The static AppConfig.alternateTheme flag restyles the page and
 * also decides which STEPLINK step the link image opens.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragFabriqEasyLinkStartedStep1 extends FragEasyLinkBackBase implements IInitView {

    /**
     * Kept across onCreateView calls. The layout is inflated once, and each later call rebinds and
     * reconfigures the same view tree.
     */
    private View rootView = null;
    private ImageView linkImage = null;
    private ImageView bgImage2 = null;
    private ImageView bgImage3 = null;
    private ImageView bgImage4 = null;
    private ImageView bgImage5 = null;
    private ImageView bgBitmapImage = null;
    private TextView titleText = null;
    private TextView descriptionText = null;
    /**
     * Assigned in bindViews and read for colors by loadBackgrounds and applyAlternateTheme, so it
     * stays null until bindViews has run.
     */
    private Resources resources = null;
    private Button firstButton = null;
    private Button secondButton = null;
    private RelativeLayout contentLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_started1, null);
        }
        // Must come first, because the listener and background setup below dereference the fields
        // it assigns.
        bindViews();
        setClickListeners();
        setupContent();
        return rootView;
    }

    public void bindViews() {
        // Taken from the WAApplication singleton, not from the host activity.
        resources = WAApplication.instance.getResources();

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        linkImage = (ImageView) rootView.findViewById(R.id.vimg1);
        bgImage2 = (ImageView) rootView.findViewById(R.id.vimg2);
        bgImage3 = (ImageView) rootView.findViewById(R.id.vimg3);
        bgImage4 = (ImageView) rootView.findViewById(R.id.vimg4);
        bgImage5 = (ImageView) rootView.findViewById(R.id.vimg5);
        bgBitmapImage = (ImageView) rootView.findViewById(R.id.vimg6);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        titleText.setText(SkinResourcesUtils.resolveString("GETTING STARTED"));
        descriptionText.setText(SkinResourcesUtils.resolveString("Please take a moment to discover the awesome features of your speaker! Swipe to learn more."));
        // Forced visible every time the views are bound, whatever visibility the layout declares.
        bgImage4.setVisibility(View.VISIBLE);
    }

    public void setClickListeners() {
        linkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the image is tapped, not when the page is built. With the
                // alternate theme the tap jumps to STEPLINK step 3, otherwise to step 2. The cast
                // requires the fragment to be attached to a LinkDeviceAddActivity.
                if (AppConfig.alternateTheme)
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_3, true);
                else
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_2, true);
            }
        });
    }

    public void setupContent() {
        loadBackgrounds();
    }

    @TargetApi(16)
    private void loadBackgrounds() {
        // Returns before touching any view if called before onCreateView has inflated the layout,
        // since every view field would still be null.
        if (rootView == null) return;

        // Reuse the cached bitmap, decoding and caching it on first use
        Bitmap decodeBitmap = WAApplication.instance.getCachedBitmap("sourcemanage_alexa_001r");
        // On a cache miss, decodes the drawable whose id is resolved from the same name and stores
        // the result under that name. A later creation of this page, even in a new fragment
        // instance, then reuses it instead of decoding again.
        if (decodeBitmap == null) {
            decodeBitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("sourcemanage_alexa_001r"));
            WAApplication.instance.cacheBitmap("sourcemanage_alexa_001r", decodeBitmap);
        }
        // Called before the null check below, so it receives the bitmap even when decoding
        // produced null.
        BitmapUtil.fitImageView(bgBitmapImage, decodeBitmap, 0.5f);

        // When the bitmap is null, the image view keeps whatever the layout gave it. Unlike the
        // other two pages, no transparent fallback is applied here.
        if (decodeBitmap != null) {
            bgBitmapImage.setImageBitmap(decodeBitmap);
        }
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button10);
        if (drawable != null) {
            // Sets the drawable's bounds to its minimum width and height before it becomes the
            // link image's background.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            linkImage.setBackgroundDrawable(drawable);
        }

        // On this page only bgImage2 gets the _002 drawable; the other three get _003_default.
        // Each image falls back to a transparent background color, replacing the layout's
        // background, when the skin returns no drawable.
        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_002");
        if (drawable != null)
            bgImage2.setBackgroundDrawable(drawable);
        else
            bgImage2.setBackgroundColor(resources.getColor(R.color.transparent));

        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
        if (drawable != null)
            bgImage3.setBackgroundDrawable(drawable);
        else
            bgImage3.setBackgroundColor(resources.getColor(R.color.transparent));

        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
        if (drawable != null)
            bgImage4.setBackgroundDrawable(drawable);
        else
            bgImage4.setBackgroundColor(resources.getColor(R.color.transparent));

        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
        if (drawable != null)
            bgImage5.setBackgroundDrawable(drawable);
        else
            bgImage5.setBackgroundColor(resources.getColor(R.color.transparent));

        // Applied after all backgrounds are set, so its color and visibility changes are the last
        // ones made.
        if (AppConfig.alternateTheme)
            applyAlternateTheme();
    }

    /**
     * Recolors the title and description with the shared GlobalUIConfig.textColor, gives the whole
     * page a fixed light background, and hides bgImage5, so only three of the skinned images
     * remain.
     */
    private void applyAlternateTheme() {
        titleText.setTextColor(GlobalUIConfig.textColor);
        rootView.setBackgroundColor(resources.getColor(R.color.color_f1f1f1));
        bgImage5.setVisibility(View.GONE);
        if (descriptionText != null)
            descriptionText.setTextColor(GlobalUIConfig.textColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
