/*
 * Shows a device's voice-assistant account screen in one of three states (not logged in, logged in
 * with a logout button, or logged in with an account switch) and routes button presses to login,
 * logout, skip or close actions. onCreateView inflates the layout and then calls initView,
 * bindSlots and initUtils in that order, so the views exist before listeners and colors touch
 * them. Each onResume sends a message to the handler, which picks the state from the loggedIn flag
 * and dataInfo.type. Each state stores string tags on the two main buttons, and the click handlers
 * branch on those tags rather than on the text. dataInfo.type steers navigation: with 0 the code
 * pages within MusicContentPagersActivity or a tab, and with 1 it works inside
 * LinkDeviceAddActivity or finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosRequestAction;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosProfileInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.NIheartRadioDialogUtils;

import config.GlobalConstant;
import config.ui_color_config.baiduvoice.DuerosUIConfig;

/**
 * Every view field is filled by initView from rootView, so none may be used before onCreateView
 * has run.
 */
public class FragDuerosReadyInfo extends FragDuerosBase {
    Button backButton;
    TextView title;
    View header;
    ImageView logo;

    Button primaryButton;
    Button secondaryButton;
    Button moreButton;

    TextView primaryLabel;
    TextView secondaryLabel;

    private LinearLayout dialogueLayout;

    // what == 0: already logged in, what == 1: not logged in
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A logged-in device with type 0 gets the logout screen; any other type, or a
                    // null dataInfo, gets the account-switch screen instead.
                    if (dataInfo != null && dataInfo.type == 0) {
                        showLogoutState();
                    } else {
                        showSwitchAccountState();
                    }
                    break;
                case 1:
                    showNotLoggedInState();
                    break;

            }
        }
    };

    TextView tipText1;
    TextView tipText2;
    TextView tipText3;
    TextView tipText4;

    /**
     * Defaults to false, so unless setLoggedIn(true) runs before onResume, the screen opens in the
     * not-logged-in state.
     */
    boolean loggedIn = false;

    /**
     * Only read in onResume, so a call made after the fragment resumed takes effect at the next
     * resume; a successful logout also resets it to false.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set here first, because every findViewById in initView and the state
        // methods reads it.
        rootView = inflater.inflate(R.layout.frag_dueros_ready_info, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state change goes through the handler, so it runs in a later pass of the handler's
        // looper instead of inside onResume itself.
        Message msg = Message.obtain();
        if (loggedIn) {
            msg.what = 0;
        } else {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void initView() {
        header = rootView.findViewById(R.id.vheader);
        logo = (ImageView) rootView.findViewById(R.id.iv_logo);

        backButton = (Button) rootView.findViewById(R.id.vback);
        title = (TextView) rootView.findViewById(R.id.vtitle);

        primaryButton = (Button) rootView.findViewById(R.id.vbtn1);
        secondaryButton = (Button) rootView.findViewById(R.id.vbtn2);

        primaryLabel = (TextView) rootView.findViewById(R.id.tv_label0);
        secondaryLabel = (TextView) rootView.findViewById(R.id.tv_label1);

        dialogueLayout = (LinearLayout) rootView.findViewById(R.id.dialogue);
        tipText1 = (TextView) rootView.findViewById(R.id.vtxt1);
        tipText2 = (TextView) rootView.findViewById(R.id.vtxt2);
        tipText3 = (TextView) rootView.findViewById(R.id.vtxt3);
        tipText4 = (TextView) rootView.findViewById(R.id.vtxt4);
        // The tips area stays hidden until showLogoutState makes it visible for a known device.
        if (dialogueLayout != null) {
            dialogueLayout.setVisibility(View.GONE);
        }

        initPageView(rootView);

        moreButton = (Button) rootView.findViewById(R.id.vmore);

        // The title falls back to ssidName when the device name is empty; for example, name "" and
        // ssidName "X" shows "X". Unlike the handler, this line needs dataInfo to be non-null.
        if (dataInfo.deviceItem != null) {
            if (dataInfo.deviceItem != null) {
                String devName = dataInfo.deviceItem.name;
                if (StringUtils.isEmpty(devName)) {
                    devName = dataInfo.deviceItem.ssidName;
                }

                if (this.title != null) {
                    FontUtil.setTextWithStyle(this.title, devName, 0);
                }
            }
        }
    }

    @Override
    public void bindSlots() {
        // All four buttons share one listener, which dispatches by comparing the clicked view with
        // each field.
        primaryButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    private void handleBack() {
        FragmentActivity activity = getActivity();
        if (activity == null || dataInfo == null) return;
        // Only a type 0 page hosted in MusicContentPagersActivity slides back to the left page;
        // every other case closes the whole activity.
        if (dataInfo.type == 0 && activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).showLeftPage(true);
        } else {
            activity.finish();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                handleBack();
            } else if (v == primaryButton) {
                handlePrimaryAction();
            } else if (v == secondaryButton) {
                handleSecondaryAction();
            } else if (v == moreButton) {
                openExtension();
            }
        }
    };

    private void fetchProfileInfo() {
        // A successful reply is used only when token, deviceId, clientId and serverUrl are all
        // non-empty; if any is missing, the same retry toast as on error is shown and nothing
        // opens.
        DuerosRequestAction.getAlexaProfile(dataInfo.deviceItem, new DuerosRequestAction.IProfileInfoCallback() {
            @Override
            public void onSuccess(final DuerosProfileInfo tInfo) {
                // The response can arrive after the fragment was detached, and then there is no
                // activity to toast or navigate in.
                if (getActivity() == null) return;
                if (TextUtils.isEmpty(tInfo.token) || TextUtils.isEmpty(tInfo.deviceId)
                        || TextUtils.isEmpty(tInfo.clientId) || TextUtils.isEmpty(tInfo.serverUrl)) {
                    Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("time_out_please_retry"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both branches build the same login fragment carrying the fetched profile and
                // dataInfo. Type 1 replaces the fragment in LinkDeviceAddActivity, while other
                // types replace the tab at dataInfo.tabIndex.
                if (dataInfo.type == 1) {
                    FragDuerosLogin fragLogin = new FragDuerosLogin();
                    fragLogin.setProfileInfo(tInfo);
                    fragLogin.setDataInfo(dataInfo);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragLogin, true);
                } else {
                    FragDuerosLogin fragLogin = new FragDuerosLogin();
                    fragLogin.setProfileInfo(tInfo);
                    fragLogin.setDataInfo(dataInfo);
                    FragTabUtils.replaceFragment(getActivity(), dataInfo.tabIndex, fragLogin, false);
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("time_out_please_retry"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void handlePrimaryAction() {
        if (getActivity() == null) return;
        // The tag was set by the last show*State call: "login" and "switch_account" both fetch the
        // profile and open the login screen, while "logout" first asks for confirmation.
        String tag = (String) primaryButton.getTag();
        if (tag.equals("login")) {
            fetchProfileInfo();
        } else if (tag.equals("logout")) {
            showSignOutDialog();
        } else if (tag.equals("switch_account")) {
            fetchProfileInfo();
        }
    }

    private void handleSecondaryAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        String tag = (String) secondaryButton.getTag();
        // The "close" and "skip" branches act the same. Type 0 moves MusicContentPagersActivity to
        // its right page; type 1 opens the network-switch fragment only when the direct-link flag
        // is on, the system is Android O and the host is LinkDeviceAddActivity, and otherwise it
        // finishes the activity. Any other type does nothing.
        if (tag.equals("close")) {
            if (dataInfo.type == 0) {
                if (activity instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) activity).showRightPage(true);
                }
            } else if (dataInfo.type == 1) {
                if (GlobalConstant.enableDirectLinkAndroidO && WifiResultsUtil.isAndroidO() && activity instanceof LinkDeviceAddActivity) {
                    FragDirectSwitchNetwork_Android_O fragSwitch = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) activity).replaceFragment(fragSwitch, false);
                } else {
                    activity.finish();
                }

            }
        } else if (tag.equals("skip")) {
            if (dataInfo.type == 0) {
                if (activity instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) activity).showRightPage(true);
                }
            } else if (dataInfo.type == 1) {
                if (GlobalConstant.enableDirectLinkAndroidO && WifiResultsUtil.isAndroidO() && activity instanceof LinkDeviceAddActivity) {
                    FragDirectSwitchNetwork_Android_O fragSwitch = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity) activity).replaceFragment(fragSwitch, false);
                } else {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void initUtils() {
        applyUiConfig();
    }

    /**
     * Each of the three blocks below follows one recipe: load a drawable, wrap it, tint it with a
     * normal/pressed color list, and set it as the background only when both the button and the
     * tinted drawable are non-null.
     */
    private void applyUiConfig() {
        primaryLabel.setTextColor(DuerosUIConfig.labelPrimaryColor);
        secondaryLabel.setTextColor(DuerosUIConfig.labelSecondaryColor);

        {
            Drawable drawableUnselect = WAApplication.instance.getResources().getDrawable(
                    R.drawable.alexa_button1);
            Drawable drawableSelected = SkinResourcesUtils.wrapDrawable(drawableUnselect);
            ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(
                    DuerosUIConfig.buttonNormalColor, DuerosUIConfig.buttonPressedColor);
            drawableSelected = SkinResourcesUtils.tintDrawableWithList(drawableSelected, colorStateList);
            if (primaryButton != null && drawableSelected != null) {
                primaryButton.setBackground(drawableSelected);
                // Only the primary button takes buttonTextColor; the secondary and more buttons
                // reuse buttonNormalColor for their text.
                primaryButton.setTextColor(DuerosUIConfig.buttonTextColor);
            }
        }

        {
            Drawable drawableUnselect = WAApplication.instance.getResources().getDrawable(
                    R.drawable.alexa_button2);
            Drawable drawableSelected = SkinResourcesUtils.wrapDrawable(drawableUnselect);
            ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(
                    DuerosUIConfig.buttonNormalColor, DuerosUIConfig.buttonPressedColor);
            drawableSelected = SkinResourcesUtils.tintDrawableWithList(drawableSelected, colorStateList);
            if (secondaryButton != null && drawableSelected != null) {
                secondaryButton.setBackground(drawableSelected);
                secondaryButton.setTextColor(DuerosUIConfig.buttonNormalColor);
            }
        }

        {
            Drawable drawableUnselect = WAApplication.instance.getResources().getDrawable(
                    R.drawable.select_icon_dev_setting);
            Drawable drawableSelected = SkinResourcesUtils.wrapDrawable(drawableUnselect);
            // The more button is tinted with the icon colors rather than the button colors.
            ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(
                    DuerosUIConfig.iconNormalColor, DuerosUIConfig.iconPressedColor);
            drawableSelected = SkinResourcesUtils.tintDrawableWithList(drawableSelected, colorStateList);
            if (moreButton != null && drawableSelected != null) {
                moreButton.setBackground(drawableSelected);
                moreButton.setTextColor(DuerosUIConfig.buttonNormalColor);
            }
        }
    }

    final void showNotLoggedInState(){
        // Each label is a format template with the voice name filled into its placeholder.
        primaryLabel.setText(String.format(SkinResourcesUtils.resolveString("dueros_your_device_support"), SkinResourcesUtils.resolveString("dueros_voice")));
        secondaryLabel.setText(String.format(SkinResourcesUtils.resolveString("dueros_get_information"), SkinResourcesUtils.resolveString("dueros_voice")));
        primaryButton.setText(SkinResourcesUtils.resolveString("dueros_login"));
        secondaryButton.setText(SkinResourcesUtils.resolveString("dueros_close"));
        primaryButton.setTag("login");
        secondaryButton.setTag("close");
        backButton.setVisibility(View.GONE);
        secondaryLabel.setVisibility(View.VISIBLE);
        dialogueLayout.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the more button's space in the layout, unlike GONE, so the header does
        // not shift between states.
        moreButton.setVisibility(View.INVISIBLE);
    }

    private void showSwitchAccountState() {
        primaryLabel.setText(String.format(SkinResourcesUtils.resolveString("dueros_you_have_login"), SkinResourcesUtils.resolveString("dueros_voice")));
        primaryButton.setText(SkinResourcesUtils.resolveString("dueros_check_account"));
        secondaryButton.setText(SkinResourcesUtils.resolveString("dueros_skip"));
        primaryButton.setTag("switch_account");
        secondaryButton.setTag("skip");
        backButton.setVisibility(View.GONE);
        // INVISIBLE keeps the secondary label's space, so the rest of the layout keeps its place
        // next to the not-logged-in screen.
        secondaryLabel.setVisibility(View.INVISIBLE);
        dialogueLayout.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.VISIBLE);
        // The more button shows only when the global flag is on, in this state and in the logout
        // state.
        moreButton.setVisibility(GlobalConstant.moreButtonEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void showLogoutState() {
        primaryLabel.setText(SkinResourcesUtils.resolveString("dueros_login_title"));
        primaryButton.setText(SkinResourcesUtils.resolveString("dueros_logout"));
        primaryButton.setTag("logout");
        // The secondary button is hidden in this state, but its tag is still reset so a stale
        // "skip" cannot carry over.
        secondaryButton.setTag("close");
        backButton.setVisibility(View.VISIBLE);
        secondaryLabel.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        moreButton.setVisibility(GlobalConstant.moreButtonEnabled ? View.VISIBLE : View.INVISIBLE);
        // Tips appear only when the device is known; a reported version of 4 picks the "far" set
        // of tip strings, and any other value picks the "near" set.
        if (dialogueLayout != null && dataInfo != null && dataInfo.deviceItem != null) {
            dialogueLayout.setVisibility(View.VISIBLE);
            if (DuerosUtils.getDuerosVersion(dataInfo.deviceItem) == 4) {
                tipText1.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips1"));
                tipText2.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips2"));
                tipText3.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips3"));
                tipText4.setText(SkinResourcesUtils.resolveString("dueros_far_tips1_tips4"));
            } else {
                tipText1.setText(SkinResourcesUtils.resolveString("dueros_near_tips1"));
                tipText2.setText(SkinResourcesUtils.resolveString("dueros_near_tips2"));
                tipText3.setText(SkinResourcesUtils.resolveString("dueros_near_tips3"));
                tipText4.setText(SkinResourcesUtils.resolveString("dueros_near_tips4"));
            }
        }
    }

    private void showSignOutDialog() {
        // The dialog has an empty title. Cancel only dismisses it, while the option button starts
        // the logout and then dismisses.
        NIheartRadioDialogUtils.showTwoButtonDialog(getActivity(), "",
                SkinResourcesUtils.resolveString("dueros_Would_you_like_to_Sign_Out_"),
                SkinResourcesUtils.resolveString("dueros_Cancel"),
                SkinResourcesUtils.resolveString("dueros_Sign_Out"),
                new MessageDialog.MessageDlgClickListener() {
                    @Override
                    public void onCancel() {
                        NIheartRadioDialogUtils.dismissDialog();
                    }

                    @Override
                    public void onOption() {
                        logOut();
                        NIheartRadioDialogUtils.dismissDialog();
                    }
                });
    }

    /**
     * Shows a blocking loading overlay, schedules a delayed hide so the overlay clears even if no
     * callback comes, and sends the logout request for the current device.
     */
    private void logOut() {
        String message = SkinResourcesUtils.resolveString("dueros_Logging_out___");
        WAApplication.instance.showLoading(getActivity(),
                true, message);

        if (handler != null) {
            //20sec
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(),
                            false, null);
                }
            }, 20 * 1000);
            // On success the overlay is hidden, loggedIn is cleared, and the switch to the
            // not-logged-in screen is posted to the handler so it runs on the handler's looper
            // rather than on the callback's thread.
            AmazonRequestAction.alexaLogOut(dataInfo.deviceItem, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object object) {
                    LogsUtil.logVerbose("MUZO-UI", "DuerosLogOut success");
                    WAApplication.instance.showLoading(getActivity(),
                            false, null);
                    loggedIn = false;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNotLoggedInState();
                            }
                        });
                    }
                }

                @Override
                public void onError2(Exception exception) {
                    LogsUtil.logVerbose("MUZO-UI", "alexaLogOut onFailure ");
                    // On failure, loggedIn and the current screen stay unchanged; the user gets
                    // the failure text with a fixed code suffix, and the overlay is hidden.
                    String message = SkinResourcesUtils.resolveString("alexa_Log_out_failed");
                    message += " Code = -1003";
                    WAApplication.instance.showToast(getActivity(), true,
                            message);
                    WAApplication.instance.showLoading(getActivity(), false,
                            null);
                }
            });
        }
    }
}
