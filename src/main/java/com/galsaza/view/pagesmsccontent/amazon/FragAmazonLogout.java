/*
 * Shows the page for a device that is already signed in to its voice assistant link. It fills in
 * the device name, four example-request lines, a status sentence and a tappable "learn more" line,
 * then themes them and wires four click targets. onCreateView runs initView, bindSlots and
 * initUtils in that order, and initUtils calls updateUi. updateUi picks the tip wording and the
 * button layout from AlexaUtils.getAlexaType on the device. Sign-out goes through a confirmation
 * dialog and then a logout request; on success this page is replaced with FragAmazonAlexaReadyInfo
 * and the back stack is cleared. setDataInfo must be called before the view is created, because
 * initView, updateUi and the click handlers all read dataInfo.deviceItem.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringSpannableUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.NIheartRadioDialogUtils;

import config.AppConfig;
import config.GlobalUIConfig;

/**
 * Holds the view references found on each onCreateView, plus dataInfo, which the caller sets and
 * which is passed on unchanged to the voice, settings and ready-info pages this page opens.
 */
public class FragAmazonLogout extends FragAmazonBase implements IInitView {

    private ImageView logoImage;
    private TextView statusText = null;
    private TextView tipText1;
    private TextView tipText2;
    private TextView tipText3;
    private TextView tipText4;
    private TextView learnMoreText;
    private Button signOutButton;
    private Button inAppButton;
    private View rootView = null;
    private ImageView backIcon;
    private ImageView settingsIcon;
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. It carries both the 20-second loading timeout and the fragment swap after a
     * successful logout.
     */
    private Handler handler = new Handler();
    private TextView deviceNameText = null;
    /**
     * Read by initView, the click listener, openVoiceFragment, performSignOut and updateUi without
     * a null check in most of them, so it has to be set before onCreateView runs.
     */
    DataInfo dataInfo = null;
    /**
     * Only read through getEnabled, whose value openVoiceFragment forwards as the voice page's
     * setFromEasyLink flag.
     */
    private boolean enabled = false;

    /**
     * Call before the fragment's view is created; the layout code reads this value during
     * onCreateView.
     */
    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated tree is kept in rootView, so a later onCreateView returns the same views
        // instead of inflating again. Inflating with a null parent means the root element's own
        // layout attributes are not applied against a container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_logout, null);
        }

        // initView must come first, because bindSlots and updateUi use the fields it looks up. All
        // three rerun on every onCreateView, even when rootView was reused.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        // The layout's "prev" button acts as the in-app voice button and its "next" button acts as
        // sign-out.
        inAppButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        signOutButton = (Button) rootView.findViewById(R.id.vbtn_next);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        backIcon = (ImageView) rootView.findViewById(R.id.alexa_back);
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        logoImage = (ImageView) rootView.findViewById(R.id.vimg1);
        statusText = (TextView) rootView.findViewById(R.id.vtxt);
        tipText1 = (TextView) rootView.findViewById(R.id.vtxt1);
        tipText2 = (TextView) rootView.findViewById(R.id.vtxt2);
        tipText3 = (TextView) rootView.findViewById(R.id.vtxt3);
        tipText4 = (TextView) rootView.findViewById(R.id.vtxt4);
        learnMoreText = (TextView) rootView.findViewById(R.id.tv_learnMore);
        initPageView(rootView);
        // The label prefers the device name and falls back to ssidName when the name is empty. For
        // example, name "" and ssidName "Kitchen" shows "Kitchen". Without dataInfo or a device
        // item, the label keeps its layout text.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String ssid = dataInfo.deviceItem.name;
            if (StringUtils.isEmpty(ssid))
                ssid = dataInfo.deviceItem.ssidName;
            if (deviceNameText != null) {
                FontUtil.setTextWithStyle(deviceNameText, ssid, 0);
            }
        }
        settingsIcon.setVisibility(View.VISIBLE);
        inAppButton.setText(SkinResourcesUtils.resolveString("alexa_In_APP_Alexa"));
        signOutButton.setText(SkinResourcesUtils.resolveString("alexa_Sign_Out"));
        backIcon.setVisibility(View.VISIBLE);
        // The device-name row gets rule 13 added to its existing params. The cast requires the
        // row's parent to be a RelativeLayout.
        LinearLayout llDevname = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if (llDevname != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llDevname.getLayoutParams();
            lp.addRule(13);
            llDevname.setLayoutParams(lp);
        }
    }

    @Override
    public void bindSlots() {
        inAppButton.setOnClickListener(clickListener);
        signOutButton.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        if (settingsIcon != null)
            settingsIcon.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        updateUi();
    }

    /**
     * One listener serves all four click targets and dispatches on view identity. It returns early
     * when the fragment is detached, because every branch needs the hosting activity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getActivity() == null)
                return;

            if (v == inAppButton) {
                openVoiceFragment();
            } else if (v == signOutButton) {
                showSignOutDialog();
            } else if (v == settingsIcon) {
                // The settings screen receives the device address under the "ip" extra.
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                intent.putExtra("ip", dataInfo.deviceItem.ip);
                startActivity(intent);
            } else if (v == backIcon) {
                // Back only acts when the host is MusicContentPagersActivity; in any other host
                // the click is ignored.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                }
            }
        }
    };

    /**
     * Wording that tells the user to speak the assistant's name. updateUi uses it for types 3 and
     * 4. Each view is null-checked, so a layout without one of the text views still works.
     */
    private void applyTipsWithNameHint() {
        if (tipText1 != null) {
            FontUtil.setTextWithStyle(tipText1, SkinResourcesUtils.resolveString("alexa_Alexa__what_s_the_weather_"), 0);
        }

        if (tipText2 != null) {
            FontUtil.setTextWithStyle(tipText2, SkinResourcesUtils.resolveString("alexa_Alexa__play_my_Flash_Briefing_"), 0);
        }

        if (tipText3 != null) {
            FontUtil.setTextWithStyle(tipText3, SkinResourcesUtils.resolveString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if (tipText4 != null) {
            FontUtil.setTextWithStyle(tipText4, SkinResourcesUtils.resolveString("alexa_Alexa__set_a_timer_for_20_mins_"), 0);
        }

        if (statusText != null) {
            FontUtil.setTextWithStyle(statusText, SkinResourcesUtils.resolveString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa_just_say_her_name_followed_by_your_reques"), 0);
        }
    }

    /**
     * Wording for speaking through a hardware button. updateUi uses it for types 1 and 2. The four
     * tips are the same as in applyTipsWithInAppHint; only the status sentence differs.
     */
    private void applyTipsWithAlexaButton() {
        if (tipText1 != null) {
            FontUtil.setTextWithStyle(tipText1, SkinResourcesUtils.resolveString("alexa_What_s_the_weather_"), 0);
        }

        if (tipText2 != null) {
            FontUtil.setTextWithStyle(tipText2, SkinResourcesUtils.resolveString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (tipText3 != null) {
            FontUtil.setTextWithStyle(tipText3, SkinResourcesUtils.resolveString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if (tipText4 != null) {
            FontUtil.setTextWithStyle(tipText4, SkinResourcesUtils.resolveString("alexa_Set_a_timer_for_20_mins_"), 0);
        }

        if (statusText != null) {
            FontUtil.setTextWithStyle(statusText, SkinResourcesUtils.resolveString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_Alexa_button_"), 0);
        }
    }

    /**
     * Wording for type 0, where the status sentence points the user to the in-app voice button
     * instead of a device button.
     */
    private void applyTipsWithInAppHint() {
        if (tipText1 != null) {
            FontUtil.setTextWithStyle(tipText1, SkinResourcesUtils.resolveString("alexa_What_s_the_weather_"), 0);
        }

        if (tipText2 != null) {
            FontUtil.setTextWithStyle(tipText2, SkinResourcesUtils.resolveString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (tipText3 != null) {
            FontUtil.setTextWithStyle(tipText3, SkinResourcesUtils.resolveString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
        }

        if (tipText4 != null) {
            FontUtil.setTextWithStyle(tipText4, SkinResourcesUtils.resolveString("alexa_Set_a_timer_for_20_mins_"), 0);
        }

        if (statusText != null) {
            FontUtil.setTextWithStyle(statusText, SkinResourcesUtils.resolveString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_In_APP_Alexa_"), 0);
        }
    }

    /**
     * Builds the single tappable sentence that opens or installs the companion app. The colour
     * rule: the large-font theme uses accentColor, otherwise useLinkHighlightColor uses
     * linkHighlightColor, otherwise themeColor is used.
     */
    private void setupLearnMoreText() {
        if (learnMoreText != null) {
            int color = GlobalUIConfig.themeColor;
            if (AppConfig.useLargeFontTheme)
                color = GlobalUIConfig.accentColor;
            else if (AppConfig.useLinkHighlightColor)
                color = GlobalUIConfig.linkHighlightColor;
            String hightLightfontColor = MixTextImg.toHexColorString(color);
            String highlightText = SkinResourcesUtils.resolveString("alexa__Amazon_Alexa_App");

            String textSpace = " ";
            // Each localized fragment is trimmed and given exactly one trailing space, so the
            // pieces join with a separator whatever spacing the resources carry.
            String learnMoreTextSpace = SkinResourcesUtils.resolveString("alexa_To_learn_more_and_access_additional").trim() + textSpace;
            String downlodTextSpace = SkinResourcesUtils.resolveString("alexa__features__download_the").trim() + textSpace;
            String openTextSpace = SkinResourcesUtils.resolveString("alexa__features__open_the").trim() + textSpace;

            // Called with false, this only probes whether the companion app is installed, to
            // choose between "open the" and "download the" wording; nothing is launched here.
            boolean isAppInstalled = launchAmazonApp(false);
            CharSequence learnMoreString;
            if (isAppInstalled) {
                learnMoreString = Html.fromHtml(String.format("%s %s.", learnMoreTextSpace + openTextSpace, "<font color=" + hightLightfontColor + ">" + highlightText + "</font>"));
            } else {
                learnMoreString = Html.fromHtml(String.format("%s %s.", learnMoreTextSpace + downlodTextSpace, "<font color=" + hightLightfontColor + ">" + highlightText + "</font>"));
            }


            // toString drops the spans that Html.fromHtml produced, so the colour is applied again
            // by setHighlight, which matches highlightText inside the plain sentence.
            StringSpannableUtils builder = new StringSpannableUtils();
            builder.setText(learnMoreString.toString());
            builder.setHighlight(highlightText, color);

            builder.setUnderline(false);
            // Installation is checked again at tap time, because the app may have been installed
            // or removed after the sentence was built. An installed app is launched; otherwise its
            // store page opens.
            builder.applyHighlight(new StringSpannableUtils.OnHighLightTextClickListener() {

                @Override
                public void onClick2() {
                    boolean isAppInstalled = launchAmazonApp(false);
                    if (isAppInstalled) {
                        launchAmazonApp(true);
                    } else {
                        openAmazonPlayStore();
                    }
                }
            });
            FontUtil.setTextWithStyle(learnMoreText, builder.getSpannable(), -1);
            // The transparent highlight hides the default tint while the link is pressed.
            // LinkMovementMethod is what makes the clickable span receive taps.
            learnMoreText.setHighlightColor(Color.TRANSPARENT);
            learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns whether the package has a launcher intent: getLaunchIntentForPackage returns null
     * when the package is missing or has no launchable activity. The app is started only when
     * laucnApp is true, so false acts as a pure installed-check.
     */
    private boolean launchAmazonApp(boolean laucnApp) {
        PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();

        Intent intent = pm.getLaunchIntentForPackage("com.amazon.dee.app");

        if (intent != null) {
            if (laucnApp)
                startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Opens the store listing with an ACTION_VIEW intent on an https URI, which the system
     * resolves to a store app or a browser.
     */
    private void openAmazonPlayStore() {
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        viewIntent.setData(uri);
        startActivity(viewIntent);
    }

    /**
     * The voice page gets the same dataInfo, the enabled flag and page mode 0. It is added under
     * the tab given by dataInfo.type, above this page.
     */
    private void openVoiceFragment() {
        FragAmazonVoice sb = new FragAmazonVoice();
        sb.setDataInfo(dataInfo);
        sb.setFromEasyLink(getEnabled());
        sb.setPageMode(0);
        FragTabUtils.addFragment(getActivity(), dataInfo.type, sb, true);
    }

    /**
     * The large-font theme uses DlgLinkWarningNew; other themes use the shared two-button dialog
     * with an empty title. In both, only the confirm action calls performSignOut; cancel only
     * dismisses.
     */
    private void showSignOutDialog() {
        if (AppConfig.useLargeFontTheme) {
            DlgLinkWarningNew dlg = new DlgLinkWarningNew(getActivity());
            dlg.setTitleText(SkinResourcesUtils.resolveString("alexa_Sign_Out"));
            dlg.setTitleText(SkinResourcesUtils.resolveString("alexa_Would_you_like_to_Sign_Out_"));
            dlg.setButtonTexts(SkinResourcesUtils.resolveString("alexa_Cancel"), SkinResourcesUtils.resolveString("alexa_Sign_Out"));
            dlg.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

                @Override
                public void onConfirm(Dialog dlg) {
                    dlg.dismiss();
                    performSignOut();
                }

                @Override
                public void onCancel(Dialog dlg) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        } else {
            String title = "";
            String message = SkinResourcesUtils.resolveString("alexa_Would_you_like_to_Sign_Out_");
            String cancel = SkinResourcesUtils.resolveString("alexa_Cancel");
            String confirm = SkinResourcesUtils.resolveString("alexa_Sign_Out");
            NIheartRadioDialogUtils.showTwoButtonDialog(getActivity(), title, message, cancel, confirm, new MessageDialog.MessageDlgClickListener() {

                @Override
                public void onCancel() {
                    NIheartRadioDialogUtils.dismissDialog();
                }

                @Override
                public void onOption() {
                    // performSignOut runs before the shared dialog is dismissed, so the loading
                    // indicator is requested while the dialog is still up.
                    performSignOut();
                    NIheartRadioDialogUtils.dismissDialog();
                }
            });
        }
    }

    /**
     * Shows a loading indicator and sends the logout request. Success and error both hide the
     * indicator. The delayed runnable hides it after 20000 ms regardless of the outcome, so a
     * request that never answers does not leave the page blocked.
     */
    private void performSignOut() {
        String logoutString = SkinResourcesUtils.resolveString("alexa_Logging_out___");
        WAApplication.instance.showLoading(getActivity(), true, logoutString);
        // time out
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            // The request targets dataInfo.deviceItem, so dataInfo must still be set when the user
            // confirms.
            AmazonRequestAction.alexaLogOut(dataInfo.deviceItem, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object data) {
                    LogsUtil.logVerbose("AMAZON-ALEXA", "alexaLogOut success");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        // The fragment swap is posted through handler onto its looper thread.
                        // Activity presence is checked again inside, because the fragment may have
                        // detached before the runnable runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null)
                                    return;
                                FragAmazonAlexaReadyInfo RInfo = new FragAmazonAlexaReadyInfo();
                                RInfo.setDeviceInfo(dataInfo);
                                // The ready-info page replaces this one under the same tab.
                                // clearBackStack then removes earlier pages, so back cannot return
                                // to the signed-in screens. The cast assumes the host is
                                // MusicContentPagersActivity.
                                FragTabUtils.replaceFragment(getActivity(), dataInfo.type, RInfo, false);
                                ((MusicContentPagersActivity) getActivity()).clearBackStack();
                            }
                        });
                    }
                }

                @Override
                public void onError2(Exception error) {
                    LogsUtil.logVerbose("AMAZON-ALEXA", "alexaLogOut onFailure ");
                    // The toast reads as the localized failure text followed by " Code = -1003",
                    // for example "<failed text> Code = -1003".
                    String str = SkinResourcesUtils.resolveString("alexa_Log_out_failed") + " Code = -1003";
                    WAApplication.instance.showToast(getActivity(), true, str);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    /**
     * Order matters here. applyTextStyles, through applyButtonTheme, first writes the
     * button-variant tip texts; the type-specific apply method then overwrites them. Mapping: 3
     * gives the name hint with both buttons, 4 the name hint with sign-out only, 1 the button hint
     * with both buttons, 2 the button hint with sign-out only, and 0 the in-app hint. Any other
     * value keeps applyButtonTheme's texts and both buttons.
     */
    private void updateUi() {
        setupLearnMoreText();
        applyTextStyles();
        // layout and hints depend on the device's Alexa integration type
        int type = AlexaUtils.getAlexaType(dataInfo.deviceItem);
        if (type == 3) {
            applyTipsWithNameHint();
            updateUIWithAlexaButtonAbsent();
        } else if (type == 4) {
            applyTipsWithNameHint();
            applySignOutOnlyLayout();
        } else if (type == 1) {
            applyTipsWithAlexaButton();
            updateUIWithAlexaButtonAbsent();
        } else if (type == 2) {
            applyTipsWithAlexaButton();
            applySignOutOnlyLayout();
        } else if (type == 0) {
            applyTipsWithInAppHint();
            updateUIWithAlexaButtonAbsent();
        }
    }

    private void updateUIWithAlexaButtonAbsent() {

    }

    /**
     * Used for types 2 and 4. The in-app button is set to GONE so it takes no space. Sign-out gets
     * the width_300 width and moves from the right edge to the centre. The cast requires its
     * parent to be a RelativeLayout.
     */
    private void applySignOutOnlyLayout() {
        inAppButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signOutButton.getLayoutParams();
        params.width = WAApplication.resources.getDimensionPixelSize(R.dimen.width_300);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        signOutButton.setLayoutParams(params);
    }

    /**
     * Both buttons get their backgrounds tinted with a normal/pressed colour state list, so the
     * background changes while pressed. Sign-out text uses buttonTextColor and in-app text uses
     * themeColor. Tips 1 and 3 get backgrounds tinted with the line colour: themeColor, or the
     * translucent enterzip_tranwhiteline colour under the large-font theme.
     */
    private void applyButtonTheme() {
        statusText.setTextColor(GlobalUIConfig.hintTextColor);
        Drawable srcDrawable = WAApplication.resources.getDrawable(R.drawable.alexa_button1);
        Drawable wrappedDrawable = SkinResourcesUtils.wrapDrawable(srcDrawable);

        Drawable draw1 = SkinResourcesUtils.tintDrawableWithList(wrappedDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor));
        if (draw1 != null && signOutButton != null) {
            signOutButton.setBackground(draw1);
            signOutButton.setTextColor(GlobalUIConfig.buttonTextColor);
        }

        srcDrawable = WAApplication.resources.getDrawable(R.drawable.alexa_button2);
        wrappedDrawable = SkinResourcesUtils.wrapDrawable(srcDrawable);

        draw1 = SkinResourcesUtils.tintDrawableWithList(wrappedDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor));
        if (draw1 != null && inAppButton != null) {
            inAppButton.setBackground(draw1);
            inAppButton.setTextColor(GlobalUIConfig.themeColor);
        }

        // Tips 2 and 4 receive their backgrounds only in the large-font branch of applyTextStyles,
        // so the four tip lines can alternate between two drawables.
        int lineBgcolor = GlobalUIConfig.themeColor;
        if (AppConfig.useLargeFontTheme)
            lineBgcolor = WAApplication.resources.getColor(R.color.enterzip_tranwhiteline);
        if (tipText1 != null) {
            FontUtil.setTextWithStyle(tipText1, SkinResourcesUtils.resolveString("alexa_What_s_the_weather_"), 0);
            Drawable bgDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable wrappedDrawable1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, bgDrawable, lineBgcolor);
            if (wrappedDrawable1 != null)
                tipText1.setBackground(wrappedDrawable1);
        }

        if (tipText2 != null) {
            FontUtil.setTextWithStyle(tipText2, SkinResourcesUtils.resolveString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (tipText3 != null) {
            FontUtil.setTextWithStyle(tipText3, SkinResourcesUtils.resolveString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable bgDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            Drawable wrappedDrawable1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, bgDrawable, lineBgcolor);
            if (wrappedDrawable1 != null)
                tipText3.setBackground(wrappedDrawable1);
        }

        if (tipText4 != null) {
            FontUtil.setTextWithStyle(tipText4, SkinResourcesUtils.resolveString("alexa_Set_a_timer_for_20_mins_"), 0);
        }
    }

    /**
     * Runs after applyButtonTheme, so its colours win. For example, statusText moves from
     * hintTextColor to subTextColor, and the in-app text moves from themeColor to accentColor.
     * useThemeColors is checked first, so when both flags are set, the large-font sizing is
     * skipped.
     */
    private void applyTextStyles() {
        applyButtonTheme();
        if (AppConfig.useThemeColors) {
            View dot = rootView.findViewById(R.id.dot);
            ((ImageView) dot).setBackgroundColor(GlobalUIConfig.themeColor);
            deviceNameText.setTextColor(GlobalUIConfig.themeColor);
            rootView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
            statusText.setTextColor(GlobalUIConfig.subTextColor);
            tipText1.setTextColor(GlobalUIConfig.buttonTextColor);
            tipText2.setTextColor(GlobalUIConfig.buttonTextColor);
            tipText3.setTextColor(GlobalUIConfig.buttonTextColor);
            tipText4.setTextColor(GlobalUIConfig.buttonTextColor);

        } else if (AppConfig.useLargeFontTheme) {
            // getDimension returns a value already scaled to pixels, so COMPLEX_UNIT_PX sets it
            // as-is instead of scaling it a second time.
            deviceNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            learnMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            tipText1.setTextColor(GlobalUIConfig.accentColor);
            tipText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            tipText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            tipText3.setTextColor(GlobalUIConfig.accentColor);
            tipText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            tipText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            Drawable bgDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_003);
            Drawable wrappedDrawable1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, bgDrawable, WAApplication.resources.getColor(R.color.enterzip_tranwhiteline));
            // The same tinted drawable instance is set as the background of both tip 2 and tip 4.
            if (wrappedDrawable1 != null) {
                tipText2.setBackground(wrappedDrawable1);
                tipText4.setBackground(wrappedDrawable1);
            }
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
            signOutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            signOutButton.setTextColor(GlobalUIConfig.buttonTextColor);

            inAppButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            inAppButton.setTextColor(GlobalUIConfig.accentColor);
        }

    }
}
