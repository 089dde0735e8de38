/*
 * Presents a login form for a music service account and prefills it from credentials saved under
 * the current service name. Submitting checks that both fields are non-empty, encrypts the
 * password, shows a loading indicator that closes itself after 20 seconds, and sends a login
 * request for selectedUUID. A reply with an empty loginKey or loginValue counts as accepted: the
 * plain credentials are saved and fetchUserInfo asks for account info, then opens the main content
 * page and clears the host activity's back stack when the reply message is "Auto_Define". A reply
 * with both fields non-empty is a refusal: the saved credentials are blanked and loginValue is
 * shown as a toast. The footer is shown while this fragment lives and hidden in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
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
import com.galsaza.action.rhapsody.RhapsodyLoginRequest;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginBaseItem;
import com.galsaza.model.rhapsody.RhapsodyLoginItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.EncryptUtils;
import com.galsaza.view.pagesmsccontent.rhapsody.utils.RhapsodyDlgUtils;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragRhapsodyLogin extends FragRhapsodyBase implements IInitView {
	private Button backButton = null;
    private Button moreButton;
	private TextView titleView = null;
	
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	
	private Button confirmButton = null;

    private TextView signUpView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The hierarchy is built once; later calls return the existing cview, so any text already
		// typed in the fields is kept.
		if (null == cview) {
			cview = inflater.inflate(R.layout.frag_rhapsody_login, null);

			initView();

			bindSlots();

			initUtils();
		}

		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Paired with onDestroy, which hides the footer again.
		FragMenuContentCT.setFooterVisible(true);
	}

	@Override
	public void initView() {
		backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		
		usernameEdit = (EditText) cview.findViewById(R.id.et_username);
		passwordEdit = (EditText) cview.findViewById(R.id.et_passwd);

        confirmButton = (Button)cview.findViewById(R.id.vconfirm);

        signUpView = (TextView)cview.findViewById(R.id.vsignup);

        usernameEdit.setHint(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Email_Username"));
        passwordEdit.setHint(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Password"));
        confirmButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Login"));

        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        initSignUpText();

        // Prefills only when the saved username and password are both non-empty. The blanks saved
        // after a refused login leave the fields empty.
        RhapsodyGetUserInfoItem userInfoItem = loadUserInfo(getServiceName());
        if (userInfoItem != null && !StringUtils.isEmpty(userInfoItem.username) && !StringUtils.isEmpty(userInfoItem.passwd)) {
            usernameEdit.setText(userInfoItem.username);
            passwordEdit.setText(userInfoItem.passwd);
        }
	}

    /**
     * Builds the prompt, a space and then the link text. Only the link part carries a
     * ClickableSpan, so tapping the prompt does nothing and tapping the link opens the sign-up
     * page.
     */
    private void initSignUpText() {
        String signUpText = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Don_t_have_an_account_");
        String signUpLink = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Sign_up_now");

        signUpView.setText(signUpText + " ");
        signUpView.setTextColor(GlobalUIConfig.primaryTextColor);

        SpannableString ss = new SpannableString(signUpLink);

        // The span runs from 0 to the link's length, covering the whole link.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either end.
        ss.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link look with the highlight colour and no underline.
                ds.setColor(GlobalUIConfig.highlightTextColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                openSignUpPage();
            }
        }, 0, signUpLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        signUpView.append(ss);
        // A transparent highlight stops a coloured block from being painted over the link while it
        // is pressed.
        signUpView.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        signUpView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the sign-up address in whichever app handles ACTION_VIEW; isRhapsodyMode() picks which
     * of the two addresses is used.
     */
    private void openSignUpPage() {
        try {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_VIEW);

            String url = "";
            if (isRhapsodyMode()) {
                url = "https://order.rhapsody.com/checkout/rdp";
            } else {
                url = "https://www.aldilife.com/de/aktion";
            }

            mIntent.setData(Uri.parse(url));
            startActivity(mIntent);
        } catch (Exception e) {
            if (AppConfig.showNapsterRegionHint) {
                WAApplication.instance.showToast(getActivity(), true,
                        "Napster is not available in your country/region");
                LogsUtil.logVerbose("TUNEWAVE-UI", "Napster Sign Up Exception: " + e.getMessage());
            }
        }
    }

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // A touch on the page that reaches this listener drops focus from the fields and hides the
        // keyboard. Returning false leaves the event to normal handling.
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cview.hasFocus()) {
                    cview.clearFocus();
                    hideSoftKeyboard();
                }
                return false;
            }
        });
	}

    private void showDialog(String title, String msg, String btnText) {
        RhapsodyDlgUtils.showMessageDialog(getActivity(), title, msg, btnText, dialogClickListener);
    }

    /**
     * Used by every message dialog on this page: its single button only dismisses the dialog.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RhapsodyDlgUtils.dismissDialog();
        }
    };

    @TargetApi(21)
    @Override
	public void initUtils() {
		super.initUtils();
        
        // Each field icon is tinted with the primary text colour. If tinting returns null,
        // setCompoundDrawables is skipped and the field keeps whatever icons it already has.
        Drawable usernameDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        Drawable tintedUsernameDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, usernameDrawable,
                GlobalUIConfig.primaryTextColor);
        if (tintedUsernameDrawable != null) {
            usernameEdit.setCompoundDrawables(tintedUsernameDrawable, null, null, null);
        }
        usernameEdit.setTextColor(GlobalUIConfig.primaryTextColor);

        Drawable passwordDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        Drawable tintedPasswordDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, passwordDrawable,
                GlobalUIConfig.primaryTextColor);
        if (tintedPasswordDrawable != null) {
            passwordEdit.setCompoundDrawables(tintedPasswordDrawable, null, null, null);
        }
        passwordEdit.setTextColor(GlobalUIConfig.primaryTextColor);

        // The confirm button background is tinted through a normal/pressed colour list, so
        // pressing changes its colour without extra code.
        Drawable selector = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(
                R.drawable.btn_background));
        ColorStateList pnormalt = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        selector = SkinResourcesUtils.tintDrawableWithList(selector, pnormalt);

        confirmButton.setBackground(selector);
        confirmButton.setTextColor(GlobalUIConfig.buttonTextColor);

        // The title depends on isRhapsodyMode(); the other branch uses a fixed title instead of a
        // skin string.
        if (isRhapsodyMode()) {
            String napster_Login = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Napster_Login").toUpperCase();
            titleView.setText(napster_Login);
        } else {
            titleView.setText("ALDI LIFE MUSIK LOGIN".toUpperCase());
        }
	}
	
    /**
     * Kept as fields because loginListener reads them later to save the entered credentials.
     * password holds the plain text, not the encrypted form that is sent.
     */
    String username;
    String password;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
                hideSoftKeyboard();
				goBack();
			} else if (v == confirmButton) {
                //使用rhapsody用户登录
				attemptLogin();
			}
		}
	};

    /**
     * Checks the username first and then the password, so only one message is shown. For example,
     * when both are empty only the username message appears.
     */
    private void attemptLogin() {
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();

        if (username == null || username.length() == 0) {
            showDialog(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Hint"),
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_The_username_can_t_be_empty"),
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Confirm"));
        } else if (password == null || password.length() == 0) {
            showDialog(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Hint"),
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_The_password_can_t_be_empty"),
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Confirm"));
        } else {
            //排除了其他情况就发起登录网络请求...
            String encryptPassword = EncryptUtils.encrypt(password, (char) 7680);

            String napster_Log_in____ = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Log_in____");
            WAApplication.instance.showLoading(getActivity(), true, napster_Log_in____);

            // Forces the loading indicator off after 20000 ms so it cannot stay up when no reply
            // arrives. When handler is null, no timeout is scheduled.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 20000);
            }

            // The reply comes back through loginListener, which uses the username and password
            // fields set above.
            RhapsodyLoginRequest.getInstance().userLogin(selectedUUID, getServiceName(), username, encryptPassword,
                    "", loginListener);
        }
    }

    RhapsodyLoginRequest.IGetUserLoginListener loginListener = new RhapsodyLoginRequest.IGetUserLoginListener() {
        @Override
        public void onSuccess(RhapsodyLoginBaseItem loginItem) {
            LogsUtil.logVerbose("RHAPSODY", "getUserLogin   onSuccess...");

            // item is only used for the log line below.
            RhapsodyLoginItem item = (RhapsodyLoginItem) loginItem;

            LogsUtil.logVerbose("RHAPSODY", "item: " + item.toString());

            // An empty loginKey or an empty loginValue means the login was accepted. For example,
            // loginKey "" with any loginValue saves the credentials and fetches account info,
            // while both non-empty means a refusal, and loginValue is the message shown.
            if (StringUtils.isEmpty(loginItem.loginKey)
                    || StringUtils.isEmpty(loginItem.loginValue)) {
                saveUserInfo(username, password, getServiceName());

                // The loading indicator stays up here; fetchUserInfo's reply, or the 20-second
                // timeout, closes it.
                fetchUserInfo();
            } else {
                // Blanking the saved credentials means initView will not prefill them next time.
                saveUserInfo("", "", getServiceName());

                WAApplication.instance.showLoading(getActivity(), false, null);

                WAApplication.instance
                        .showToast(getActivity(), true, loginItem.loginValue, Gravity.CENTER);
            }
        }

        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            String napster_Login_failed = SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                    "napster_Login_failed");
            WAApplication.instance.showToast(getActivity(), true, napster_Login_failed, Gravity.CENTER);
        }
    };

    /**
     * Asks for account info using the same selectedUUID and service name as the login. A
     * successful reply is posted to handler before it touches the UI or switches fragments.
     */
    private void fetchUserInfo() {
        RhapsodyLoginRequest.getInstance().getUserInfo(selectedUUID, getServiceName(), new RhapsodyLoginRequest.IGetUserInfoListener() {
            @Override
            public void onSuccess(final RhapsodyGetUserInfoItem info) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);

                            // Only "Auto_Define" counts as logged in. "action timeout", "not
                            // login" and any other message are only logged, and the user stays on
                            // this page with the loading indicator closed.
                            if (info.msg.equals("Auto_Define")) {
                                LogsUtil.logVerbose("RHAPSODY", "盒子已经有RHAPSODY用户登录！！！      msg: " + info.toString());

                                // The returned info is stored for this selectedUUID and service
                                // before the main page opens.
                                RhapsodySharedPreference.getInstance().saveUserInfo(info, selectedUUID, getServiceName());

                                FragRhapsodyMainContent fragMain = new FragRhapsodyMainContent();
                                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, fragMain, false);

                                // The type of the host activity depends on bAlarmMode. Its back
                                // stack is cleared so that Back does not return to the login page.
                                if (bAlarmMode) {
                                    ((AlarmMusicSelectActivity) getActivity()).clearBackStack();
                                } else {
                                    ((MusicContentPagersActivity) getActivity()).clearBackStack();
                                }
                            } else if (info.msg.equals("action timeout")) {
                                LogsUtil.logVerbose("RHAPSODY", "用户登录超时！！！");
                            } else if (info.msg.equals("not login")) {
                                LogsUtil.logVerbose("RHAPSODY", "盒子没有RHAPSODY用户登录！！！");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {
                LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息失败！！！");
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(
                        WAApplication.instance, 0, "napster_Login_failed"));
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Every call here passes getServiceName() as rhapsodyMode, so the saved credentials are kept
     * separately for each service name.
     */
    private void saveUserInfo(String username, String password, String rhapsodyMode) {
        RhapsodySharedPreference.getInstance().saveLoginInfo(username, password, rhapsodyMode);
    }

    private RhapsodyGetUserInfoItem loadUserInfo(String rhapsodyMode) {
        return RhapsodySharedPreference.getInstance().loadLoginInfo(rhapsodyMode);
    }

    /**
     * Uses usernameEdit if it is activated and passwordEdit otherwise, only to get a window token.
     * Both fields sit in the same window, so either token hides the keyboard.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            View focusedView = usernameEdit.isActivated() ? usernameEdit : passwordEdit;
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Reverses the footer change made in onActivityCreated.
		FragMenuContentCT.setFooterVisible(false);
	}
}
