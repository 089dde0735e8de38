/*
 * Builds the second getting-started page: a title, a description built from a format string with
 * the device title substituted, a feature line, a cached background bitmap, two tappable images
 * and four skinned background images. As on the other pages, onCreateView inflates once and then
 * runs bindViews, setClickListeners and setupContent in order, since the later two depend on
 * fields that bindViews sets. The first tappable image opens STEPLINK step 1 and the second opens
 * step 3. Unlike pages one and three, this page reads no AppConfig flag, so its targets and its
 * look are the same under either theme.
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

public class FragFabriqEasyLinkStartedStep2 extends FragEasyLinkBackBase implements IInitView {

    /**
     * Survives repeated onCreateView calls. The layout is inflated once and then reconfigured on
     * every call.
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
    private TextView featureText = null;
    /**
     * Set by bindViews and read by loadBackgrounds for the transparent fallbacks, so bindViews
     * must run first.
     */
    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_started2, null);
        }
        // Must precede the two calls after it, which use the fields it fills.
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
        featureText = (TextView) rootView.findViewById(R.id.vtxt3);
        titleText.setText(SkinResourcesUtils.resolveString("AMAZON ALEXA"));
        // The resolved template is filled with the resolved "title_dev_add" string through
        // String.format. Only one argument is supplied, so a template with a second specifier
        // would throw MissingFormatArgumentException, and a template without %s simply drops the
        // argument.
        descriptionText.setText(String.format(SkinResourcesUtils.resolveString("Amazon Alexa voice control is built into every %s speaker."), SkinResourcesUtils.resolveString("title_dev_add")));
        featureText.setText(SkinResourcesUtils.resolveString("Use it to control your music, access news and weather updates, and more."));
        // Forced visible on every bind, regardless of the layout's setting.
        bgImage6.setVisibility(View.VISIBLE);
    }

    public void setClickListeners() {
        // Both listeners cast the host activity to LinkDeviceAddActivity, so the fragment must be
        // attached to that activity when tapped.
        clickImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_1, true);
            }
        });
        clickImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_3, true);
            }
        });
    }

    public void setupContent() {
        loadBackgrounds();
    }

    @TargetApi(16)
    private void loadBackgrounds() {
        // Returns if the layout has not been inflated yet, because every view field would still be
        // null.
        if (rootView == null) return;

        // Reuse the cached bitmap, decoding and caching it on first use
        Bitmap decodeBitmap = WAApplication.instance.getCachedBitmap("sourcemanage_alexa_006");
        // A cache miss decodes the resource and caches it under the same name, so the next page
        // creation reuses the bitmap instead of decoding it again.
        if (decodeBitmap == null) {
            decodeBitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("sourcemanage_alexa_006"));
            WAApplication.instance.cacheBitmap("sourcemanage_alexa_006", decodeBitmap);
        }

        // Receives the bitmap before the null check, so it may be given null.
        BitmapUtil.fitImageView(bgBitmapImage, decodeBitmap, 0.5f);
        if (decodeBitmap != null) {
            bgBitmapImage.setImageBitmap(decodeBitmap);
        } else {
            // With no bitmap, a transparent color replaces any background the layout gave this
            // view.
            bgBitmapImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Sets each button drawable's bounds to its minimum size before assigning it. clickImage1
        // gets button11 and clickImage2 gets button10, the same assignment as on page three.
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
        // On this page only bgImage5 gets the _002 drawable; the other three get _003_default.
        // Each one falls back to a transparent color when the skin lookup returns null.
        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
        if (drawable != null)
            bgImage4.setBackgroundDrawable(drawable);
        else
            bgImage4.setBackgroundColor(resources.getColor(R.color.transparent));

        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_002");
        if (drawable != null)
            bgImage5.setBackgroundDrawable(drawable);
        else
            bgImage5.setBackgroundColor(resources.getColor(R.color.transparent));

        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
        if (drawable != null)
            bgImage6.setBackgroundDrawable(drawable);
        else
            bgImage6.setBackgroundColor(resources.getColor(R.color.transparent));

        // The last skinned image. Unlike pages one and three, no theme step follows, so these
        // backgrounds are final.
        drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
        if (drawable != null)
            bgImage7.setBackgroundDrawable(drawable);
        else
            bgImage7.setBackgroundColor(resources.getColor(R.color.transparent));
    }

}
