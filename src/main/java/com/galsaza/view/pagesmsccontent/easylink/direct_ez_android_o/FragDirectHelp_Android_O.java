/*
 * Shows the help page for the direct-connect flow, with one main paragraph built from a localized
 * string and a tappable hint that opens the feedback screen. The paragraph is adjusted before
 * display: the placeholder device brand becomes the selected product's name, blank lines become
 * HTML breaks, and the setup URL is coloured with the highlight colour. Back pops the fragment
 * back stack, and Next is hidden and does nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.MixTextImg;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

/**
 * Android O Direct Link help page.
 *
 * Shows troubleshooting hints for the direct Wi-Fi connect flow on Android O+.
 */
public class FragDirectHelp_Android_O extends FragDirectLinkBase implements IInitView {

    private TextView hintText6;
    private View rootView = null;
    private TextView mainText;
    private TextView subText;
    private TextView hintText1;
    private TextView hintText2;
    private TextView hintText3;
    private TextView hintText4;
    private TextView hintText5;
    private Resources resources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inflation is cached. View lookup, listeners and styling run again on every
        // `onCreateView`, which also picks up any change to the shared `deviceName`.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_help_android_o, null);
        }
        resources = WAApplication.instance.getResources();
        initView();
        setListeners();
        initStyle();
        setupNavigation(rootView);
        return rootView;
    }

    public void initView() {
        mainText = rootView.findViewById(R.id.vtxt1);
        subText = rootView.findViewById(R.id.vtxt2);
        hintText1 = rootView.findViewById(R.id.vtxt_hint1);
        hintText2 = rootView.findViewById(R.id.vtxt_hint2);
        hintText3 = rootView.findViewById(R.id.vtxt_hint3);
        hintText4 = rootView.findViewById(R.id.vtxt_hint4);
        hintText5 = rootView.findViewById(R.id.vtxt_hint5);
        hintText6 = rootView.findViewById(R.id.vtxt_hint6);

        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Help").toUpperCase());
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);

        setHelpText();
    }

    /**
     * Edits the string step by step before parsing it as HTML. `Html.fromHtml` drops plain
     * newlines, so paragraph breaks must become `<br>` tags, and the URL gets a `font` tag in the
     * highlight colour as a hex string.
     */
    private void setHelpText() {
        String str1 = SkinResourcesUtils.resolveString("adddevice_Before_setting_up_the_speaker__please_be_sure_the_router_is_running_on_a_2_4_GHz_Wi_Fi_band_network_");
        // `deviceName` is the static value the base class sets from the selected product's SSID
        // field, so the text names the chosen product.
        str1 = str1.replaceAll("Linkplay", deviceName);
        str1 = str1.replaceAll("\n\n", "<br><br>");
        str1 = str1.replaceAll("http://10.10.10.254", "<font color=" + MixTextImg.toHexColorString(GlobalUIConfig.highlightTextColor) + ">http://10.10.10.254</font>");

        mainText.setText(Html.fromHtml(str1));
    }

    public void setListeners() {
        // The feedback link is wired only if the layout has the sixth hint view.
        if (hintText6 != null) {
            hintText6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FragDirectHelp_Android_O.this.getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    public void initStyle() {
        applyColors();
    }

    private void applyColors() {
        applyTheme(rootView);
        mainText.setTextColor(GlobalUIConfig.mainTextColor);
    }

    /**
     * Going back pops this help page off the fragment stack rather than finishing the activity.
     */
    @Override
    public void onPrevious() {
        super.onPrevious();
        if (getActivity() != null) {
            FragTabUtils.popBackStack2(getActivity());
        }
    }

    @Override
    public void onNext() {
        // No next button on help page
    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }
}
