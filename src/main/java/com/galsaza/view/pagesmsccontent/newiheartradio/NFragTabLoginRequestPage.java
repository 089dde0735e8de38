/*
 * A login page fragment that takes an email and password, checks them locally, and asks a speaker
 * device to sign in to the radio service through NIHeartRadioLoginRequest. The login click handler
 * validates the input, encrypts the password and starts loginWithCredentials. On success
 * userLoginListener stores the credentials under the device uuid and calls requestUserInfo, whose
 * listener saves the user details and replaces this page with the next one. Each request also
 * posts a 20-second timer that hides the loading indicator if no reply comes. The fields cview,
 * handler, itemInfo, bAlarmMode, selectedUUID and resources are inherited from the base class.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.NIHeartRadioLoginRequest;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHRClientItem;
import com.galsaza.model.newiheartradio.NIHeartLoginItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioLoginBaseItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlarmiHeartMain;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.EncryptUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.NIheartRadioDialogUtils;

import java.util.Observable;

public class NFragTabLoginRequestPage extends IHeartRadioBase {
    private Context mContext;
    private Activity mActivity;


    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;

    private TextView title;
    private Button vback;

    /**
     * Set in initView to whatever loadLoginInfo returns for the current device's uuid; it stays
     * null when there is no current device.
     */
    private NIHeartRadioLoginBaseItem savedLoginItem = null;

    /**
     * mContext must be assigned before configurePullToRefresh, which reads preferences through it;
     * it holds the application context, not the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity().getApplicationContext();
        configurePullToRefresh();
    }

    /**
     * The view is inflated once and kept in cview, so on later calls the cached view is returned
     * and the setup steps are skipped. initView must run first because bindSlots and initUtils use
     * the buttons and fields it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_login_request_page, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the button's starting enabled state once the fields exist, because the watcher only
        // fires when the text changes.
        refreshLoginButton();
        FragMenuContentCT.setFooterVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A counter in the private preferences file "index", under the key "index", records whether
     * this ran before: 0 means never. It is raised to 1 and committed synchronously before the
     * client registration starts. Both callbacks are empty, so a failed registration is not
     * retried on later creations, because the counter is already 1.
     */
    private void configurePullToRefresh() { // for only once
        SharedPreferences sp = mContext.getSharedPreferences("index", mContext.MODE_PRIVATE);
        int isFirst = sp.getInt("index", 0);
        if (isFirst == 0) {
            SharedPreferences.Editor editor = sp.edit();
            isFirst++;
            editor.putInt("index", isFirst);
            editor.commit();
            IHeartRadioRequestAction.registerRadioClient(new IHeartRadioRequestAction.IHRRegsiterClientResponseListener() {
                @Override
                public void onSuccess(NIHRClientItem nihrClientItem) {

                }

                @Override
                public void onError(Throwable error) {
                }
            });
        }
    }

    @TargetApi(16)
    @Override
    public void initView() {
        View rootView = cview.findViewById(R.id.vheader);
        rootView.setBackground(null);

        vback = (Button) cview.findViewById(R.id.vback);
        title = (TextView) cview.findViewById(R.id.vtitle);
        title.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Log_In"));

        accountEdit = (EditText) cview.findViewById(R.id.iheart_accont_edit);
        passwordEdit = (EditText) cview.findViewById(R.id.iheart_password_edit);
        loginButton = (Button) cview.findViewById(R.id.btn_iheart_login);

        accountEdit.setHint(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Email_Address"));
        passwordEdit.setHint(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Password"));
        loginButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Log_In"));

        // With no current device both fields are emptied and savedLoginItem stays null.
        DeviceInfoExt diExt = getCurrentDeviceInfo();
        if (diExt == null) {
            accountEdit.setText("");
            passwordEdit.setText("");
            return;
        }

        String uuid = diExt.getUuid();
        savedLoginItem = IHeartRadioSharedPreference.getInstance().loadLoginInfo(uuid);
        // Only an NIHeartLoginItem carries account and password fields, so any other saved item
        // type is handled like no saved login.
        if (savedLoginItem == null || !(savedLoginItem instanceof NIHeartLoginItem)) {
            accountEdit.setText("");
            passwordEdit.setText("");
            return;
        }

        String saveAccount = ((NIHeartLoginItem) savedLoginItem).account;
        String savePassword = ((NIHeartLoginItem) savedLoginItem).password;

        accountEdit.setText(saveAccount);
        passwordEdit.setText(savePassword);

        accountEdit.setText("");
        passwordEdit.setText("");
    }

    /**
     * This overload clears focus and uses the view's own context with flag 0. The (View) casts at
     * the call sites select it over the EditText overload below.
     */
    private void hideKeyboard(View userNameText) {
        userNameText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) userNameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(userNameText.getWindowToken(), 0);
        }
    }

    @Override
    public void bindSlots() {
        loginButton.setOnClickListener(loginClickListener);

        // The back button hides the keyboard for both fields and swaps the index page into the
        // same container. Nothing happens if itemInfo has no activity.
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard((View) accountEdit);
                hideKeyboard((View) passwordEdit);

                NFragTabIndexPage fragment = new NFragTabIndexPage();
                if (itemInfo.getActivity() != null) {
                    fragment.setItemInfo(itemInfo);
                    FragTabUtils.replaceFragment(itemInfo.getActivity(), itemInfo.getContainerId(), fragment, false);
                }
            }
        });

        accountEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);

        // Touching the empty page area drops focus and the keyboard. Returning false leaves the
        // touch to any other handlers.
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (NFragTabLoginRequestPage.this.cview.hasFocus()) {
                    NFragTabLoginRequestPage.this.cview.clearFocus();
                    hideKeyboard((View) accountEdit);
                    hideKeyboard((View) passwordEdit);
                }
                return false;
            }
        });
    }

    /**
     * Returns null when no device is current, and callers then skip anything keyed by uuid.
     */
    private DeviceInfoExt getCurrentDeviceInfo() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            DeviceInfoExt diExt = deviceItem.deviceInfoExt;
            return diExt;
        }
        return null;
    }

    /**
     * The retry button only dismisses the dialog, leaving the typed text in place for the user to
     * correct.
     */
    private View.OnClickListener dialogRetryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NIheartRadioDialogUtils.dismissDialog();
        }
    };

    private void showLoginDialog(String title, String tip, String buttonTitle, View.OnClickListener lis) {
        NIheartRadioDialogUtils.showSingleButtonDialog(itemInfo.getActivity(), title, tip, buttonTitle, lis);
    }

    /**
     * The click listener calls the EditText overload of hideKeyboard, which uses the application
     * context and does not clear focus.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(accountEdit);
            hideKeyboard(passwordEdit);

            if (loginButton == v) {
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();

                // matches() must cover the whole string, so there must be at least one character
                // on each side of an '@'. For example "a@b" passes, while "@b" and "ab" fail.
                if (!account.matches(".+[@].+")) {
                    String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Invalid_Email_Address");
                    String tip = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Please_enter_a_valid_address");
                    String btnTitle = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Retry");
                    showLoginDialog(title, tip, btnTitle, dialogRetryListener);
                } else if (StringUtils.isEmpty(password) || password.trim().length() < 4 || password.trim().length() > 32) {
                    String title = SkinResourcesUtils.capitalizeWords(SkinResourcesUtils.resolveString("iheartradio_Invalid_Password"));
                    String tip = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Password_must_be_4_32_characters_long__consisting_of_letters_or_numbers__with_no_spaces_");
                    String btnTitle = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Retry");
                    showLoginDialog(title, tip, btnTitle, dialogRetryListener);
                } else {
                    WAApplication.instance.showLoading(mActivity, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Loading____"));
                    if (handler != null) {
                        // The password is encrypted with a fixed char key before it leaves the
                        // app; only the encrypted form goes to the device.
                        String encryptPassword = EncryptUtils.encrypt(password, '\u1e00');
                        String str = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Loading____");
                        WAApplication.instance.showLoading(itemInfo.getActivity(), true, str);
                        if (handler != null) {
                            // After 20 × 1000 = 20000 ms the loading indicator is hidden even if
                            // no login callback has arrived, so the page cannot stay stuck behind
                            // it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                                }
                            }, 20 * 1000);
                        }
                        // In alarm mode the login targets the selected device; otherwise it
                        // targets the current one. requestUserInfo makes the same choice so that
                        // both requests reach one device.
                        DeviceItem devItem = bAlarmMode ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
                        NIHeartRadioLoginRequest.getInstance()
                                .loginWithCredentials(devItem, "iHeartRadio", account, encryptPassword, "", userLoginListener);
                    }
                }
            }
        }
    };

    /**
     * A token that is null, empty or the literal text "null" counts as failed authentication. Only
     * the dialog is posted to handler; clearing the stored login and hiding the loading indicator
     * happen directly in the callback.
     */
    private NIHeartRadioLoginRequest.IUserLoginListener userLoginListener = new NIHeartRadioLoginRequest.IUserLoginListener() {
        @Override
        public void onLoginResult(NIHeartRadioLoginBaseItem result) {
            if (((NIHeartLoginItem) result).token == null || ((NIHeartLoginItem) result).token.length() == 0 || ((NIHeartLoginItem) result).token.equals("null")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Authentication_Failed");
                        String tip = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_The_email_password_does_not_match_our_records__Please_try_again_");
                        String btnTitle = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_OK");
                        showLoginDialog(title, tip, btnTitle, dialogRetryListener);
                    }
                });
                // 清空本地保存的登录信息
                IHeartRadioSharedPreference.getInstance().saveLoginInfoToDevice(new NIHeartLoginItem());

                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                return;
            } else {
                // On success the current field contents, untrimmed, are copied into the result
                // before it is saved under the current device's uuid. A login with no current
                // device is still followed by the user info request but is not saved.
                String account = accountEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                ((NIHeartLoginItem) result).account = account;
                ((NIHeartLoginItem) result).password = password;

                DeviceInfoExt diExt = getCurrentDeviceInfo();
                if (diExt != null) {
                    // 保存登录信息
                    IHeartRadioSharedPreference.getInstance().saveLoginInfo(result, diExt.getUuid());
                }

                // The loading indicator stays visible here; it is hidden by userInfoListener or by
                // one of the 20-second timers.
                if (handler != null) {
                    LogsUtil.logVerbose("IHEART_NEW", "从盒子登录成功！！！");
                    requestUserInfo();
                }
            }
        }

        // A transport failure shows the error text as a toast rather than the dialog, and hides
        // the loading indicator.
        @Override
        public void onError(Throwable error) {
            LogsUtil.logVerbose("IHEART_NEW", "从盒子登录失败！！！" + error.getLocalizedMessage());
            WAApplication.instance.showToast(itemInfo.getActivity(), true, error.getLocalizedMessage());
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
        }
    };

    /**
     * The loading indicator is hidden as soon as any user info arrives, and the msg value is then
     * checked on the handler thread. A msg that matches none of the three cases leads to no
     * further action.
     */
    private NIHeartRadioLoginRequest.IGetUserInfoListener userInfoListener = new NIHeartRadioLoginRequest.IGetUserInfoListener() {
        @Override
        public void onUserInfo(final NIHeartRadioGetUserInfoItem userInfo) {
            LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息成功！！！");
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (userInfo.msg.equals("Auto_Define")) { // Auto_Define有用户信息
                            LogsUtil.logVerbose("IHEART_NEW",
                                    "盒子已经有iHeartRadio用户登录！！！      msg: " + userInfo.msg + ", name: " + userInfo.name + ", profileId: " + userInfo.profileId);
                            // Only name, sessionId, profileId and userId are copied into a fresh
                            // item, which is stored under the inherited selectedUUID rather than
                            // the uuid used for the login info.
                            NIHeartRadioGetUserInfoItem item = new NIHeartRadioGetUserInfoItem();
                            item.name = userInfo.name;
                            item.sessionId = userInfo.sessionId;
                            item.profileId = userInfo.profileId;
                            item.userId = userInfo.userId;
                            IHeartRadioSharedPreference.getInstance().saveUserInfo(item, selectedUUID);

                            // Alarm mode continues to the alarm page; otherwise the private main
                            // content page replaces this one, and only when itemInfo still has an
                            // activity.
                            if (itemInfo.isAlarmMode()) {
                                FragAlarmiHeartMain newf = new FragAlarmiHeartMain();
                                newf.setHeaderVisible(true);
                                FragTabUtils.replaceFragment(itemInfo.getActivity(), itemInfo.getContainerId(), newf, false);
                            } else {
                                NFragPrivateMainContent fragment = new NFragPrivateMainContent();
                                if (itemInfo.getActivity() != null) {
                                    fragment.setItemInfo(itemInfo);
                                    FragTabUtils.replaceFragment(itemInfo.getActivity(), itemInfo.getContainerId(), fragment, false);
                                }
                            }

                        } else if (userInfo.msg.equals("not login")) { // 未登录
                            LogsUtil.logVerbose("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                                    }
                                });
                            }
                        } else if (userInfo.msg.equals("action timeout")) { // 超时
                            LogsUtil.logVerbose("IHEART_NEW", "用户登录超时！！！");
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        // A failed user info request hides the loading indicator without a message, although the
        // login itself already succeeded and was saved.
        @Override
        public void onError(Throwable error) {
            LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息失败！！！");
            WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
        }
    };

    /**
     * The base setup runs first. The back icon is wrapped and tinted with a color state list built
     * from white and gray, and it is applied only when both the button and the drawable exist.
     */
    @Override
    public void initUtils() {
        super.initUtils();
        loginButton.setBackgroundResource(R.drawable.iheart_button_4_select);
        Drawable icon = resources.getDrawable(R.drawable.select_icon_menu_back);
        Drawable backDrawable = SkinResourcesUtils.tintDrawableWithList(
                SkinResourcesUtils.wrapDrawable(icon),
                SkinResourcesUtils.createColorStateList(
                        resources.getColor(R.color.white),
                        resources.getColor(R.color.gray)
                )
        );
        if (vback != null && backDrawable != null) {
            vback.setBackground(backDrawable);
        }
    }

    /**
     * This starts a second 20-second timer, while the one posted at login may still be pending.
     * Both only hide the loading indicator, so it does no harm if both fire.
     */
    private void requestUserInfo() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
                }
            }, 20 * 1000);
            DeviceItem devItem = bAlarmMode ? WAApplication.instance.selectedDevice : WAApplication.instance.currentDevice;
            NIHeartRadioLoginRequest.getInstance().getUserInfo(devItem, "iHeartRadio", userInfoListener);
        }
    }

    /**
     * The blur background is turned off, and refreshBackground is left empty, so the base class
     * draws nothing extra behind this page.
     */
    @Override
    protected boolean isBlurBackgroundEnabled() { return false; }

    @Override
    protected void refreshBackground() { }

    @Override
    public void update(Observable observable, Object data) {
        // Menu messages are passed to the base class before this page checks their type.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject mMsg = (MessageMenuObject) data;
            MessageMenuType type = mMsg.getType();
            if (type == MessageMenuType.TYPE_IHEARTRDIO_CHANGED) {
            }
        }
    }

    /**
     * One watcher is shared by both fields, so each edit in either field checks the login button
     * again.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            refreshLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Uses the application context and HIDE_NOT_ALWAYS, and does not clear focus, unlike the View
     * overload.
     */
    protected void hideKeyboard(EditText userNameText) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    userNameText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both values are trimmed, so whitespace-only input counts as empty. For example an account of
     * "  " keeps the button disabled. This check is looser than the click validation: "a" and "b"
     * enable the button but then fail the email check.
     */
    private void refreshLoginButton() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        if (account.equals("") || password.equals(""))
            setLoginButtonEnabled(false);
        else
            setLoginButtonEnabled(true);
    }

    /**
     * The enabled flag and the background drawable are always changed together, so the button's
     * look matches its state.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        if (enabled) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.iheart_button_4_select);
        } else {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.iheart_button_3_default);
        }
    }

}
