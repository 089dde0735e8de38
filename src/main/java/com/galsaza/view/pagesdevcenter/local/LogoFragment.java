/*
 * Builds an about page: the view tree from frag_logo is inflated once, kept in rootView and
 * detached from its old parent when the fragment is shown again. initViews looks up the child
 * views, fills the contact lines and version text through SkinResourcesUtils.resolveString, and
 * sets which version views are visible from GlobalConstant flags. setListeners then wires back
 * navigation, and initSkin colors the page from GlobalUIConfig, with AppConfig style flags
 * overriding the base colors. onCreateView calls these three in that order, because the later two
 * use fields that initViews assigns.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

public class LogoFragment extends Fragment implements IInitView {
    /**
     * Cached across onCreateView calls, so later calls reuse the same inflated hierarchy and its
     * state; it is null only before the first creation.
     */
    private View rootView;
    private View header;
    private TextView appVersion;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private TextView descriptionView;

    private TextView authorView;
    private TextView websiteView;
    private TextView versionNoteView;
    private Button upgradeButton;

    /**
     * Assigned in initViews and read by the white-page branch of applySkinByMode, so initViews has
     * to run before the skin is applied.
     */
    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent, so the returned root is the layout's own top view and
            // nothing is attached yet.
            rootView = inflater.inflate(R.layout.frag_logo, null);
        } else {
            // A view can have only one parent, and adding the cached tree to a new container while
            // it is still attached to the old one throws IllegalStateException, so it is detached
            // first.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        // The order matters: setListeners dereferences upgradeButton, and initSkin uses header,
        // appVersion and backButton, all of which initViews assigns.
        initViews();
        setListeners();
        initSkin();
        return rootView;
    }

    /**
     * Contact lines, looked up and filled once in initViews from fixed literals.
     */
    TextView companyName;
    TextView addressLine;
    TextView cityLine;
    TextView countryText;
    TextView phoneText;
    TextView faxText;
    TextView emailText;
    TextView websiteText;
    TextView dunsText;


    public void initViews() {
        // Kept for applySkinByMode, which reads a color resource from it.
        resources = WAApplication.instance.getResources();

        companyName = (TextView) rootView.findViewById(R.id.vtxt1);
        addressLine = (TextView) rootView.findViewById(R.id.vtxt2);
        cityLine = (TextView) rootView.findViewById(R.id.vtxt3);
        countryText = (TextView) rootView.findViewById(R.id.vtxt4);
        phoneText = (TextView) rootView.findViewById(R.id.vtxt5);
        faxText = (TextView) rootView.findViewById(R.id.vtxt6);
        emailText = (TextView) rootView.findViewById(R.id.vtxt7);
        websiteText = (TextView) rootView.findViewById(R.id.vtxt8);
        dunsText = (TextView) rootView.findViewById(R.id.vtxt9);

        // Each contact view is null-checked because findViewById returns null when the layout has
        // no view with that id. Each literal still passes through resolveString, like the
        // key-based labels further down.
        if (companyName != null)
            companyName.setText(SkinResourcesUtils.resolveString("Example Sound GmbH"));

        if (addressLine != null)
            addressLine.setText(SkinResourcesUtils.resolveString("Examplestreet 1"));

        if (cityLine != null)
            cityLine.setText(SkinResourcesUtils.resolveString("D-00000 Exampletown"));

        if (countryText != null)
            countryText.setText(SkinResourcesUtils.resolveString("Germany"));

        if (phoneText != null)
            phoneText.setText(SkinResourcesUtils.resolveString("+49 (0)000 / 000 00-0"));

        if (faxText != null)
            faxText.setText(SkinResourcesUtils.resolveString("+49 (0)000 / 000 00-1"));

        if (emailText != null)
            emailText.setText(SkinResourcesUtils.resolveString("info@sound.example"));

        if (websiteText != null)
            websiteText.setText(SkinResourcesUtils.resolveString("www.sound.example"));

        if (dunsText != null)
            dunsText.setText(SkinResourcesUtils.resolveString("D-U-N-S\u00ae number 000000000"));

        header = rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        descriptionView = (TextView) rootView.findViewById(R.id.vdescrip);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's layout space in the header, whereas the description below
        // uses GONE and gives up its space.
        moreButton.setVisibility(View.INVISIBLE);
        if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
        }
        authorView = (TextView) rootView.findViewById(R.id.txt_author);
        websiteView = (TextView) rootView.findViewById(R.id.txt_website);

        appVersion = (TextView) rootView.findViewById(R.id.app_version);
        versionNoteView = (TextView) rootView.findViewById(R.id.app_version_note);
        upgradeButton = (Button) rootView.findViewById(R.id.btn_upgrade);
        upgradeButton.setText(SkinResourcesUtils.resolveString("devicelist_Upgrade"));
        String versionName = WAApplication.instance.getVersionName();
        // The label and version are joined with a colon and no space: a resolved label "Ver" and
        // version name "2.1" give "Ver:2.1".
        appVersion.setText(SkinResourcesUtils.resolveString("setting_Ver") + ":" + versionName);
        appVersion.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(SkinResourcesUtils.resolveString("setting_About").toUpperCase());
        upgradeButton.setText(SkinResourcesUtils.resolveString("devicelist_Upgrade"));

        // With showVersionInfo off, the note and the button are both hidden. With it on, the note
        // shows and the button shows only when showUpgradeButton is also set. Hidden views use
        // INVISIBLE, so the layout does not shift between these cases.
        if (!GlobalConstant.showVersionInfo) {
            versionNoteView.setVisibility(View.INVISIBLE);
            upgradeButton.setVisibility(View.INVISIBLE);
        } else {
            versionNoteView.setVisibility(View.VISIBLE);
            if (GlobalConstant.showUpgradeButton) {
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                upgradeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setListeners() {
        // Consume touches so they don't pass through to the views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The listener is attached through a fresh lookup of vback rather than the backButton
        // field. A click pops the back stack of the hosting activity through
        // FragTabUtils.popBackStack2.
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                }
            }

        });

        new BaseAdapter() {

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int pos,
                                View view, ViewGroup parent) {
                TextView tvName;
                if (view == null) {
                    view =
                            LayoutInflater.from(getActivity())
                                    .inflate(
                                            R.layout.item_logo_menu_setting, null);
                    tvName = (TextView) view.findViewById(R.id.vitem);
                    view.setTag(tvName);
                } else {
                    tvName = (TextView) view.getTag();
                }

                tvName.setText(SkinResourcesUtils.resolveString("setting_Disclaimer_and_privacy_information"));

                return view;
            }

        };
    }

    @Override
    public void initSkin() {
        applySkinByMode();
    }

    private void applyBaseSkin() {
        // Base colors come from GlobalUIConfig. header and titleView are null-checked, but
        // appVersion and backButton are expected to exist.
        rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

        if (header != null) {
            header.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }

        if (titleView != null) {
            titleView.setTextColor(GlobalUIConfig.headerTextColor);
        }

        appVersion.setTextColor(GlobalUIConfig.primaryTextColor);

        // The back icon is wrapped and tinted with a two-color state list built from
        // headerTextColor and headerTextHighlightColor. The button's text uses the same list, so
        // icon and text change color together. If either the wrapped drawable or the list is null,
        // the layout's own styling stays in place.
        Drawable drawableNormal = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable tempDrawable = SkinResourcesUtils.wrapDrawable(drawableNormal);
        ColorStateList colorStateListN = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerTextHighlightColor);
        if (colorStateListN != null && tempDrawable != null) {
            Drawable tempDrawable1 = SkinResourcesUtils.tintDrawableWithList(tempDrawable, colorStateListN);
            backButton.setTextColor(colorStateListN);
            backButton.setBackground(tempDrawable1);
        }
    }

    /**
     * The base skin runs first. whitePageStyle is checked before themedPageStyle, so it wins when
     * both flags are set. When neither is set, only the base colors remain.
     */
    private void applySkinByMode() {
        applyBaseSkin();
        if (AppConfig.whitePageStyle) {
            if (header != null) {
                header.setBackgroundColor(GlobalUIConfig.themeColor);
            }

            appVersion.setTextColor(GlobalUIConfig.whitePageTextColor);
            // Uses the resources field captured in initViews, not a fresh lookup.
            rootView.setBackgroundColor(resources.getColor(R.color.white));
        } else if (AppConfig.themedPageStyle) {
            if (header != null) {
                header.setBackgroundColor(GlobalUIConfig.themeColor);
            }
            appVersion.setTextColor(GlobalUIConfig.themedPageTextColor);
            rootView.setBackgroundColor(GlobalUIConfig.themedPageBackgroundColor);
        }
    }

    /**
     * Two-row adapter: row 0 shows the resolved "setting_IMPRESSUM_001" text and row 1 the
     * "setting_DECLARATION_001" text. getView inflates through fragment.getActivity(), so the
     * fragment field must be assigned before any row is built. Every row reports item id 0.
     */
    class MusicManAdater extends BaseAdapter {

        LogoFragment fragment;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            TextView tvName;
            if (view == null) {
                view =
                        LayoutInflater.from(fragment.getActivity())
                                .inflate(
                                        R.layout.item_about_dec_impr,
                                        null);
                tvName = (TextView) view.findViewById(R.id.tvName);
                // The text color is set only when a row is first inflated; recycled rows keep the
                // color they already have.
                tvName.setTextColor(GlobalUIConfig.primaryTextColor);
                view.setTag(tvName);
            } else {
                tvName = (TextView) view.getTag();
            }

            if (pos == 0) {
                tvName.setText(SkinResourcesUtils
                        .resolveString("setting_IMPRESSUM_001"));
            } else if (pos == 1) {
                tvName.setText(SkinResourcesUtils
                        .resolveString("setting_DECLARATION_001"));
            }
            return view;
        }

    }

}
