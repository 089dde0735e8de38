/*
 * Builds the third getting-started page: a title, a description formatted with the device title, a
 * cached background bitmap, two tappable images and four skinned background images. onCreateView
 * inflates the layout once per fragment instance. It then always runs bindViews, setClickListeners
 * and setupContent in that order, since the later two depend on the fields and the resources
 * object that bindViews sets. The static AppConfig.alternateTheme flag changes where the first
 * tappable image leads. It also restyles the page after the backgrounds are loaded. The background
 * bitmap comes from the same WAApplication cache the other pages use, under its own name.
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
import android.widget.ImageView;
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

public class FragFabriqEasyLinkStartedStep3 extends FragEasyLinkBackBase implements IInitView {

    /**
     * Reused across onCreateView calls, so the same view tree is rebound and reconfigured each
     * time.
     */
    private View rootView = null;
    private ImageView bgBitmapImage = null;
    private ImageView clickImage1 = null;
    private ImageView clickImage2 = null;
    private ImageView bgImage4 = null;
    private ImageView bgImage5 = null;
    private ImageView bgImage6 = null;
    private ImageView bgImage7 = null;
    private TextView titleText = null;
    private TextView descriptionText = null;
    /**
     * Filled by bindViews; loadBackgrounds and applyAlternateTheme read colors from it.
     */
    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_started3, null);
        }
        // Must run before the listener and background setup, which dereference the fields it
        // fills.
        bindViews();
        setClickListeners();
        setupContent();
        return rootView;
    }

    public void bindViews() {
        resources = WAApplication.instance.getResources();
        bgBitmapImage = (ImageView) rootView.findViewById(R.id.vimg1);
        clickImage1 = (ImageView) rootView.findViewById(R.id.vimg2);
        clickImage2 = (ImageView) rootView.findViewById(R.id.vimg3);
        bgImage4 = (ImageView) rootView.findViewById(R.id.vimg4);
        bgImage5 = (ImageView) rootView.findViewById(R.id.vimg5);
        bgImage6 = (ImageView) rootView.findViewById(R.id.vimg6);
        bgImage7 = (ImageView) rootView.findViewById(R.id.vimg7);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        titleText.setText(SkinResourcesUtils.resolveString("MULTIROOM CONNECTIVITY"));
        // Substitutes the resolved device title into the resolved template. The template should
        // hold at most one format specifier, since only one argument is passed.
        descriptionText.setText(String.format(SkinResourcesUtils.resolveString("Pair multiple %s speakers together for synchronized playback throughout your home."), SkinResourcesUtils.resolveString("title_dev_add")));
    }

    public void setClickListeners() {
        clickImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time. With the alternate theme the tap opens STEPLINK step 1,
                // otherwise step 2. Together with page one's link image, which jumps from step 1
                // to step 3 under that theme, step 2 is not reached from these buttons when the
                // flag is set. The cast requires the fragment to be attached to a
                // LinkDeviceAddActivity.
                if (AppConfig.alternateTheme)
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_1, true);
                else
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_2, true);
            }
        });
        // Opens STEPLINK step 4 under either theme.
        clickImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_4, true);
            }
        });
    }

    public void setupContent() {
        loadBackgrounds();
    }

    @TargetApi(16)
    private void loadBackgrounds() {
        // Returns early if called before the layout exists, since all view fields would still be
        // null.
        if (rootView == null) return;

        // Reuse the cached bitmap, decoding and caching it on first use
        Bitmap decodeBitmap = WAApplication.instance.getCachedBitmap("sourcemanage_alexa_007");
        // On a miss, the resource is decoded and cached under the same name, so a later creation
        // of this page skips the decode.
        if (decodeBitmap == null) {
            decodeBitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("sourcemanage_alexa_007"));
            WAApplication.instance.cacheBitmap("sourcemanage_alexa_007", decodeBitmap);
        }

        // Runs before the null check, so it may receive a null bitmap.
        BitmapUtil.fitImageView(bgBitmapImage, decodeBitmap, 0.5f);
        if (decodeBitmap != null) {
            bgBitmapImage.setImageBitmap(decodeBitmap);
        } else {
            // Replaces the layout's background with a transparent color when no bitmap is
            // available.
            bgBitmapImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Each button drawable gets bounds of its minimum width and height before it becomes a
        // background.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button11);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            clickImage1.setBackgroundDrawable(drawable);
        }
        drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button10);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            clickImage2.setBackgroundDrawable(drawable);
        }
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

        // On this page only bgImage6 gets the _002 drawable; the others get _003_default, with a
        // transparent fallback when the skin returns null.
        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_002");
        if (drawable != null)
            bgImage6.setBackgroundDrawable(drawable);
        else
            bgImage6.setBackgroundColor(resources.getColor(R.color.transparent));

        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
        if (drawable != null)
            bgImage7.setBackgroundDrawable(drawable);
        else
            bgImage7.setBackgroundColor(resources.getColor(R.color.transparent));

        // Runs after every background is set, so the theme's color and visibility changes are
        // applied last.
        if (AppConfig.alternateTheme)
            applyAlternateTheme();
    }

    /**
     * Hides bgImage5, sets a fixed light background on the page, and colors both text views with
     * the shared GlobalUIConfig.textColor. descriptionText is used without a null check, so
     * bindViews must have found it.
     */
    private void applyAlternateTheme() {
        bgImage5.setVisibility(View.GONE);
        rootView.setBackgroundColor(resources.getColor(R.color.color_f1f1f1));
        titleText.setTextColor(GlobalUIConfig.textColor);
        descriptionText.setTextColor(GlobalUIConfig.textColor);
    }

}
