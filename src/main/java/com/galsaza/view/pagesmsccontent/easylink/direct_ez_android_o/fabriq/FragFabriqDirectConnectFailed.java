/*
 * Error screen shown after a direct speaker connection fails. It builds a message that highlights
 * the phone's current SSID and the speaker's name, and embeds a tappable "Wi-Fi Settings" link
 * that opens the system Wi-Fi settings. It also offers Help (pushes FragDirectHelp_Android_O),
 * Retry (pushes a new FragFabriqDirectStep2) and Cancel (returnToSearch). The firstResume flag
 * makes onResume skip the first resume. On later resumes, such as returning from Wi-Fi settings,
 * it moves to LINK_DIRECT_RESEARCH if a device is selected and the phone is now joined to the
 * selected AP's SSID. Back and next do nothing here.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectHelp_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import config.GlobalUIConfig;

public class FragFabriqDirectConnectFailed extends FragDirectLinkBase implements IInitView {

    private View rootView = null;

    private ImageView image1, image2;
    private TextView titleText, subText, helpLink;
    private TextView retryText, cancelText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_failed, null);
        }

        initViews();
        setListeners();
        initData();
        // Navigation is set up after the views are built; the prev and next arrows are hidden, so
        // leaving this screen goes through retry, cancel or help.
        setupNavigation(rootView);
        setTitleShown(rootView, true);
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("CONNECTION FAILED"));

        return rootView;
    }

    public void initViews() {

        image1 = (ImageView) rootView.findViewById(R.id.vimg1);
        image2 = (ImageView) rootView.findViewById(R.id.vimg2);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subText = (TextView) rootView.findViewById(R.id.vtxt2);
        helpLink = (TextView) rootView.findViewById(R.id.vtxt_help);
        retryText = (TextView) rootView.findViewById(R.id.tv_retry);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);

        helpLink.setText(SkinResourcesUtils.resolveString("adddevice_Help"));
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing;
        // that is why the next line turns anti-aliasing back on.
        helpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpLink.getPaint().setAntiAlias(true);
        retryText.setText(SkinResourcesUtils.resolveString("RETRY"));
        cancelText.setText(SkinResourcesUtils.resolveString("CANCEL SETUP"));

        setFailureMessage();

    }

    private void setFailureMessage() {
        // The scan item keeps its SSID as hex, so it is converted to text here. With no scan item
        // the speaker name is the empty string.
        String speakerName = LinkDeviceAddActivity.selectedApScanItem == null ? "" : ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
        String connectedSSID = WifiResultsUtil.getConnectionInfo().getSSID();
        connectedSSID = WAApplication.stripQuotes(connectedSSID);
        // A stripped SSID equal to the literal "0x" is shown as "unkown" instead.
        if (connectedSSID.equals("0x"))
            connectedSSID = "unkown";
        String formatN = SkinResourcesUtils.resolveString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g");
        String s_wifi_settings = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings");
        // The Wi-Fi settings label is inserted first through the format string; XXXX and YYYY are
        // then replaced literally, so "$" or "\" in the SSID or speaker name is kept as is.
        String formatted = String.format(formatN, s_wifi_settings);
        formatted = formatted.replace("XXXX", connectedSSID).replace("YYYY", speakerName);

        // The speaker name is searched from the SSID's position onward, and lastIndexOf catches a
        // second mention. For "on HomeNet ... to Spk ... Spk", spkr is the first "Spk" after
        // "HomeNet" and spkr2 is the last one. With a single mention, spkr and spkr2 are equal and
        // that range gets two identical spans.
        int ssid = formatted.indexOf(connectedSSID);
        int spkr = formatted.indexOf(speakerName, ssid);
        int spkr2 = formatted.lastIndexOf(speakerName);
        int wifiSettingsIdx = formatted.indexOf(s_wifi_settings);

        SpannableString spsTips = new SpannableString(formatted);
        // The checks use > 0, so a match at index 0 is left unstyled. A -1 (not found) skips the
        // span.
        if (ssid > 0) {
            // The SSID and speaker-name spans only recolour the text without an underline; their
            // empty onClick means tapping them does nothing.
            ClickableSpan tconSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.linkTextColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            };
            spsTips.setSpan(tconSpan, ssid, ssid + connectedSSID.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spkr > 0) {
            ClickableSpan tconSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.linkTextColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            };
            spsTips.setSpan(tconSpan, spkr, spkr + speakerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spkr2 > 0) {
            ClickableSpan tconSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.linkTextColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            };
            spsTips.setSpan(tconSpan, spkr2, spkr2 + speakerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (wifiSettingsIdx > 0) {
            // Unlike the other spans, this one is underlined and opens the system Wi-Fi settings
            // screen through the "android.settings.WIFI_SETTINGS" action.
            ClickableSpan tconSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(GlobalUIConfig.linkTextColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(wifiSettingsIntent);
                }
            };
            spsTips.setSpan(tconSpan, wifiSettingsIdx, wifiSettingsIdx + s_wifi_settings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        titleText.setText(spsTips);
        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight stops a coloured box from flashing over the tapped span.
        titleText.setHighlightColor(Color.TRANSPARENT);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());

        String tip1Text = SkinResourcesUtils.resolveString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
        subText.setText(tip1Text);

    }

    public void setListeners() {
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag means the next onResume, when coming back from the help page,
                // counts as a first resume and does not jump to the research step.
                firstResume = false;
                // Like onResume, this allows selectedDevice to be null.
                LogsUtil.log("DIRECT-LINK", "ip:" + (WAApplication.instance.selectedDevice == null ? null : WAApplication.instance.selectedDevice.ip));
                FragDirectHelp_Android_O f = new FragDirectHelp_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Retry starts over from a fresh FragFabriqDirectStep2, added with the
                    // back-stack flag set.
                    FragFabriqDirectStep2 f2 = new FragFabriqDirectStep2();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(f2, true);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    returnToSearch();
                }
            }
        });
    }

    public void initData() {
        applyImages();
    }

    private void applyImages() {
        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addfail_fabriq_001");
        // When a skinned image is missing, the ImageView gets a transparent background instead of
        // a drawable.
        if (d != null) {
            image1.setImageDrawable(d);
        } else {
            image1.setBackgroundColor(Color.TRANSPARENT);
        }
        Drawable d2 = null;
        // The second image depends on the shared FragEasyLinkBackBase.currentStep: step 1 and step
        // 2 pick different pictures, and any other value leaves d2 null.
        if (FragEasyLinkBackBase.currentStep == 1) {
            d2 = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
        } else if (FragEasyLinkBackBase.currentStep == 2) {
            d2 = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
        }
        if (d2 != null) {
            image2.setImageDrawable(d2);
        } else {
            image2.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Left empty without calling super, so back and next events have no effect on this screen.
     */
    @Override
    public void onPrevious() {
    }

    @Override
    public void onNext() {
    }

    /**
     * False until the first onResume after creation, or after help is tapped; it is true on every
     * later resume.
     */
    boolean firstResume = false;

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The first resume is the initial display and is only recorded, never checked.
            if (!firstResume) {
                firstResume = true;
            } else {
                if (WAApplication.instance.selectedDevice != null) {
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        final String lastConnSSID = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
                        final String connectedSSID = WifiResultsUtil.getConnectionInfo().getSSID();
                        final String str = WAApplication.stripQuotes(connectedSSID);
                        // Both sides are plain SSID text: the hex SSID is decoded and the current
                        // SSID has its quotes stripped. A match moves on to re-searching for the
                        // device; a mismatch is only logged and the screen stays.
                        if (lastConnSSID.equals(str)) {
                            LogsUtil.log("DIRECT-LINK", " FragFabriqDirectConnectFailed onResume connected to " + lastConnSSID + " ready to research...");
                            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_RESEARCH);
                        } else {
                            LogsUtil.log("DIRECT-LINK", " FragFabriqDirectConnectFailed onResume connected to " + str);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.log("DIRECT-LINK", " FragFabriqDirectConnectFailed onDestroyView");
    }
}
