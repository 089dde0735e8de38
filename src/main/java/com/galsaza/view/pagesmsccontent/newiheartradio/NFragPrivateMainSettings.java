/*
 * Shows the radio service's settings list, where tapping a row either opens the explicit-content
 * fragment, opens a browser page, or starts the log-out flow. The caller supplies the rows through
 * setSettingsItems before the view is built, and initView hands them to the adapter once. Log-out
 * asks for confirmation in one of two dialog styles, chosen by AppConfig, then shows a loading
 * indicator and sends a request through NIHeartRadioLoginRequest. On any result the listener
 * clears the host activity's back stack and replaces this page with NFragTabIndexPage. On error it
 * shows a toast and resets IHeartRadioConstants.enabled.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.NIHeartRadioLoginRequest;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioConstants;
import com.galsaza.adapter.newiheartradio.IHeartRadioSettingsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioLoginBaseItem;
import com.galsaza.model.newiheartradio.NSettingsItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

import config.AppConfig;
import config.GlobalUIConfig;
import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;

public class NFragPrivateMainSettings extends IHeartRadioBase {
    /**
     * A  {@link PTRListView} for display a list of settings items.
     */
    private PTRListView listView6;

    /**
     * An {@link IHeartRadioSettingsAdapter} use when display the items in your lists.
     */
    private IHeartRadioSettingsAdapter settingsAdapter;

    /**
     * The settings items displayed in the list.
     */
    private List<NSettingsItem> settingsItems;

    private TextView titleView;
    private Button moreButton;
    private Button backButton;
    View headerView;
    /**
     * Inflated view kept across onCreateView calls, so the views, listeners and adapter are set up
     * only the first time.
     */
    private View rootView = null;
    /**
     * Message-style log-out dialog, used when AppConfig.useLinkWarningDialog is false; kept so it
     * can be dismissed on destroy and in dismissDialogs.
     */
    private MessageDialog messageDialog2 = null;
    /**
     * Link-warning-style log-out dialog, used when AppConfig.useLinkWarningDialog is true.
     */
    private DlgLinkWarningNew linkWarningDialog2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup runs only when no view exists yet. initView must come first because bindSlots
        // attaches listeners to the views it finds and initUtils colours rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iheartradio_settings_layout, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(rootView);
        }

        return rootView;
    }

    @Override
    public void initView() {
        headerView = rootView.findViewById(R.id.vheader);
        listView6 = (PTRListView) rootView.findViewById(R.id.vlist);
        // Both pull directions are enabled, and setJustScrolling(true) is set on the list as well.
        listView6.setMode(PullToRefreshBase.Mode.BOTH);
        listView6.setJustScrolling(true);

        settingsAdapter = new IHeartRadioSettingsAdapter(getActivity());

        // Items are copied into the adapter only here, so setSettingsItems must be called before
        // the first onCreateView; calling it later does not update the adapter.
        if (settingsItems != null)
            settingsAdapter.setItems(settingsItems);

        listView6.setAdapter(settingsAdapter);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        // The title is the localized settings string, upper-cased.
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Settings").toUpperCase());
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // The four labels are read once, when the listener is created, and rows are matched by
        // comparing item.label with these localized strings rather than by position.
        listView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String loggedInAsLabel = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Logged_In_As");
            String explicitContentLabel = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Explicit_Content");
            String termsOfUseLabel = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Terms_of_Use");
            String privacyPolicyLabel = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Privacy_Policy");

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions are one ahead of settingsItems. Position 0 gives index -1 and is
                // ignored; position 3 reads settingsItems.get(2).
                final int index = position - 1;

                if (index < 0)
                    return;

                // view type 0 rows are not clickable
                if (settingsAdapter.getItemViewType(index) == 0)
                    return;

                // The same index drives the adapter's view type and settingsItems, so both must
                // describe the same rows in the same order.
                NSettingsItem item = settingsItems.get(index);

                // At most one branch runs; a clickable row whose label matches none of the four
                // strings does nothing.
                if (item.label.equals(loggedInAsLabel)) {
                    showLogoutConfirmation();
                } else if (item.label.equals(explicitContentLabel)) {
                    openExplicitContent();
                } else if (item.label.equals(termsOfUseLabel)) {
                    openTermsOfUse();
                } else if (item.label.equals(privacyPolicyLabel)) {
                    openPrivacyPolicy();
                }
            }
        });
    }

    private void openExplicitContent() {
        final NFragExplicitContent explicitContent = new NFragExplicitContent();
        explicitContent.setSettingsFragment(this);

        // The new fragment gets a reference to this one and has explicit mode turned on before
        // replaceFragment shows it in the same host and container as this page.
        explicitContent.setExplicitEnabled(true);
        replaceFragment(itemInfo.getHost(), itemInfo.getContainer(), explicitContent, true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer is shown again whenever this page's activity is created.
        FragMenuContentCT.setFooterVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the message-style dialog is closed here, and only if it is still showing.
        if (messageDialog2 != null && messageDialog2.isShowing()) {
            messageDialog2.dismiss();
            messageDialog2 = null;
        }
    }

    /**
     * Opens the iHeartRadio privacy policy in the device's default browser.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Opens the iHeartRadio terms of use in the device's default browser.
     */
    private void openTermsOfUse() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        Uri content_url = Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Asks the user through a message to confirm that they would like
     * to log out or not.
     * <p/>
     * Each button has a specific task:
     * <p/>
     * <li>Cancel Button - Dismiss the message and continue as normal.
     * <li>Log Out Button - Dismiss the message, log the user out of iHeartRadio, and switch to the {@link NFragTabIndexPage}.
     */
    private void showLogoutConfirmation() {

        // The AppConfig flag picks the dialog type. Both branches first dismiss a dialog of the
        // same type that is still showing, so repeated taps never stack two copies.
        if(AppConfig.useLinkWarningDialog){
            if (linkWarningDialog2 != null && linkWarningDialog2.isShowing()) {
                linkWarningDialog2.dismiss();
                linkWarningDialog2 = null;
            }
            linkWarningDialog2 = new DlgLinkWarningNew(getActivity());
            linkWarningDialog2.show();
            linkWarningDialog2.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Logout"));
            linkWarningDialog2.setAliasText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Would_you_like_to_log_out_"));

            linkWarningDialog2.setButtonTexts(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Cancel"), SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Log_Out"));
            linkWarningDialog2.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // The link-warning dialog is closed before the log-out starts.
                    dialog.dismiss();
                    IHeartRadioConstants.enabled = true;
                    performLogout();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });

        }else{
            if (messageDialog2 != null && messageDialog2.isShowing()) {
                messageDialog2.dismiss();
                messageDialog2 = null;
            }
            messageDialog2 = new MessageDialog(getActivity(), R.style.CustomDialog);
            messageDialog2.show();
            messageDialog2.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Logout"));
            messageDialog2.setMessageText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Would_you_like_to_log_out_"));
            messageDialog2.setCancelButtonTextAndColor(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Cancel"), GlobalUIConfig.dialogButtonTextColor);
            messageDialog2.setOptionButtonTextAndColor(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Log_Out"), GlobalUIConfig.dialogButtonTextColor);
            messageDialog2.setTwoButtonMode(true);
            messageDialog2.setCanceledOnTouchOutside(false);
            messageDialog2.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
                @Override
                public void onCancel() {
                    messageDialog2.dismiss();
                }

                @Override
                public void onOption() {
                    // The same flag is set as in the other branch. Here performLogout runs before
                    // the dialog is dismissed.
                    IHeartRadioConstants.enabled = true;
                    performLogout();

                    messageDialog2.dismiss();
                }
            });
        }



    }

    @Override
    public void initUtils() {
        rootView.setBackgroundColor(IHeartRadioUIConfig.backgroundColor);
    }

    /**
     * Sets a list of {@link NSettingsItem} that will be displayed in this
     * Fragment.
     *
     * @param items The list of {@link NSettingsItem} you'd like display.
     */
    public void setSettingsItems(List<NSettingsItem> items) {
        // Stores the list reference only; see initView for when it reaches the adapter.
        settingsItems = items;
    }

    private void performLogout() {
        // A loading indicator with the "logging out" text is shown until the listener reports
        // back.
        WAApplication.instance.showLoading(
                getActivity(),
                true,
                SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Logging_out___"));

        // A fallback hides the indicator after 20000 ms (20 seconds) even if the listener never
        // fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        // In alarm mode the request targets the selected device, otherwise the current device.
        DeviceItem deviceItem = (bAlarmMode) ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
        NIHeartRadioLoginRequest.getInstance().login(deviceItem, "iHeartRadio", loginListener);
    }

    /**
     * Receives the request result. Both callbacks hide the loading indicator first.
     */
    private NIHeartRadioLoginRequest.IUserLoginListener loginListener = new NIHeartRadioLoginRequest.IUserLoginListener() {
        @Override
        public void onLoginResult(final NIHeartRadioLoginBaseItem item) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            // The item passed in is not inspected, so every result leads to the index page. UI
            // work is posted through handler and skipped when handler is null.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the post runs, so nothing
                        // happens without an activity.
                        if (getActivity() != null) {
                            // The back stack is cleared on either of the two known host activity
                            // types, so pressing back cannot return to these settings pages.
                            if (getActivity() instanceof MusicContentPagersActivity) {
                                ((MusicContentPagersActivity) getActivity()).clearBackStack();
                            } else if(getActivity() instanceof AlarmMusicSelectActivity) {
                                ((AlarmMusicSelectActivity) getActivity()).clearBackStack();
                            }

                            // The index page reuses this page's itemInfo, so it opens in the same
                            // host and container.
                            NFragTabIndexPage frag = new NFragTabIndexPage();
                            frag.setItemInfo(itemInfo);
                            FragTabUtils.replaceFragment(itemInfo.getHost(), itemInfo.getContainer(), frag, false);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            // On failure the loading indicator is hidden, a toast shows the failure text, and the
            // flag set before the request is cleared.
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(
                    getActivity(),
                    true,
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Log_out_failed"));

            IHeartRadioConstants.enabled = false;
        }
    };

    /**
     * Updates the 'Explicit Content' label to display the retrieved label value.
     */
    public void refreshExplicitContentLabel() {
        // User info is loaded from shared preferences for selectedUUID; nothing changes if it or
        // its explicitContent value is null.
        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioSharedPreference.getInstance().loadUserInfo(selectedUUID);

        if (userInfo != null) {
            String explicit_content = userInfo.explicitContent;

            if (explicit_content != null) {
                String label = "";

                // "0" maps to the Off string and "1" to the On string; any other value leaves the
                // label empty, which is still passed to the adapter.
                if (explicit_content.equals("0"))
                    label = SkinResourcesUtils.resolveString("iheartradio_Off");
                else if (explicit_content.equals("1"))
                    label = SkinResourcesUtils.resolveString("iheartradio_On");

                settingsAdapter.updateExplicitContent(label);
                settingsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void dismissDialogs() {
        super.dismissDialogs();

        // Adds closing the message-style dialog to the base class's own dialog clean-up.
        if (messageDialog2 != null && messageDialog2.isShowing()) {
            messageDialog2.dismiss();
            messageDialog2 = null;
        }
    }

    /**
     * This page turns off the blurred background and uses IHeartRadioUIConfig.backgroundColor, the
     * same colour initUtils applies to rootView.
     */
    @Override
    protected boolean isBlurBackgroundEnabled() {
        return false;
    }

    @Override
    protected int getBackgroundColor() {
        return IHeartRadioUIConfig.backgroundColor;
    }
}
