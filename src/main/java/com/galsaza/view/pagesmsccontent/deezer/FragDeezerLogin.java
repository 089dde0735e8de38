/*
 * Shows a login form for the music account, prefilled from saved credentials, with a tappable
 * sign-up link that opens an external page. login checks that both fields are filled, encrypts the
 * password with a fixed key and sends it through DeezerLoginRequest while a loading message shows.
 * DeezerLoginListener handles the reply. On success it saves the typed credentials and the
 * returned user info, replaces this page with the main content and clears the back stack. On
 * failure it clears the saved credentials and shows a toast.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerLoginRequest;
import com.galsaza.action.deezer.DeezerSharedPreference;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.EncryptUtils;

import config.GlobalUIConfig;

public class FragDeezerLogin extends FragDeezerBase implements IInitView {

	private Button backButton, confirmButton, moreButton;
	private EditText usernameField, passwordField;
	View header;
	private TextView title,signUpView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built once and cached. initUtils runs last because it styles confirmButton,
		// which initView assigns.
		if (cview == null) {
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
		
		// Makes the shared footer visible each time the activity is created for this fragment.
		FragMenuContentCT.setFooterVisible(true);
	}

	@Override
	public void initView() {
		header = cview.findViewById(R.id.vheader);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		title = (TextView) cview.findViewById(R.id.vtitle);

		usernameField = (EditText) cview.findViewById(R.id.et_username);
		usernameField.setHint(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Email_Username"));
		passwordField = (EditText) cview.findViewById(R.id.et_passwd);
		passwordField.setHint(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Password"));
		confirmButton = (Button) cview.findViewById(R.id.vconfirm);
		confirmButton.setText(SkinResourcesUtils.getResourceString(
				WAApplication.instance, 0, "deezer_Login"));
		signUpView = (TextView) cview.findViewById(R.id.vsignup);
		title.setText(SkinResourcesUtils.getResourceString(
				WAApplication.instance, 0, "deezer_Deezer_Login").toUpperCase());
		// The more button is hidden and, unlike back and confirm, gets no click listener.
		moreButton.setVisibility(View.INVISIBLE);
		
		initPageView(cview);
		
		setupSignUpText();
		
		// The form is prefilled only when both a saved username and a saved password are present.
		// A failed login saves both as empty strings.
		DeezerUserInfoItem userInfoItem = loadCredentials();
		if (userInfoItem != null && 
			!StringUtils.isEmpty(userInfoItem.userName) && 
			!StringUtils.isEmpty(userInfoItem.userPassword)) {
			usernameField.setText(userInfoItem.userName);
			passwordField.setText(userInfoItem.userPassword);
		}
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	@Override
	public void initUtils() {
		super.initUtils();
		
		// The background is wrapped and tinted with a two-state colour list, so the button shows
		// the configured normal and pressed colours; the text colour is set separately.
		Drawable drawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
		drawable = SkinResourcesUtils.tintDrawableWithList(drawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnBgNormalColor, GlobalUIConfig.btnBgPressedColor));
		confirmButton.setBackground(drawable);
		confirmButton.setTextColor(GlobalUIConfig.btnTextColor);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backButton) {
				hideKeyboard();
				// The keyboard is hidden before leaving so that it does not stay open over the
				// previous page.
				FragDeezerLogin.this.goBack();
			} else if (view == confirmButton) {
				login();
			}
		}
	};

	//  Functions
	String username, password;
	
	private void login() {
		// The values are stored in member fields so the login listener can save exactly what was
		// typed once the reply arrives.
		username = usernameField.getText().toString();
		password = passwordField.getText().toString();

		// The username is checked first, so with both fields empty only the username message
		// appears.
		if (StringUtils.isEmpty(username)) {
			showMessageDialog(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Hint"), 
					SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_The_username_can_t_be_empty"), 
					SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Confirm"));
			return;
		}
		if (StringUtils.isEmpty(password)) {
			showMessageDialog(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Hint"), 
					SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_The_password_can_t_be_empty"), 
					SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Confirm"));
			return;
		}
		
		// The password sent is EncryptUtils.encrypt of the typed text with this fixed key; the
		// member field password keeps the unencrypted text.
		char key = '\u1e00';
		String encryPassword = EncryptUtils.encrypt(password, key);
		showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Log_in____"), true, 20 * 1000);
		// One listener is created on first use and reused for later attempts.
		if (loginListener == null) {
			loginListener = new DeezerLoginListener();
		}
		// The reply arrives later through loginListener; this method returns without waiting for
		// it.
		DeezerLoginRequest.getInstance().userLogin("Deezer", username, encryPassword, "", loginListener);
	}
	
	private void showMessageDialog(String title, String message, String btnText) {
		// Title, text and button settings are applied after show(). The dialog closes only through
		// its single button, because outside taps and back are both disabled.
		final MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
		dialog.show();
		dialog.setTitleText(title);
		dialog.setMessageText(message);
		dialog.setSingleButtonText(btnText);
		dialog.setTwoButtonMode(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setSingleButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	//  Credentials
	private void saveCredentials(String username, String password) {
		DeezerSharedPreference.getInstance().saveLoginInfo(username, password);
	}
	
	private DeezerUserInfoItem loadCredentials() {
		return DeezerSharedPreference.getInstance().getLoginInfo();
	}
	
	/**
	 * Hides the soft keyboard using the window token of the username field if it is activated,
	 * otherwise that of the password field. HIDE_NOT_ALWAYS leaves a keyboard that was forced
	 * open.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (!(isOpen & imm != null)) {
			return;
		}
		EditText edit = usernameField.isActivated() ? usernameField : passwordField;
		imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void setupSignUpText() {
		String signUpPreText = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Don_t_have_an_account_");
		String signUpContent = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Sign_up_now");
		
		// The prefix is set as plain text with a trailing space, and the link text is appended as
		// a separate span, so only that part responds to taps.
		signUpView.setText(signUpPreText + " ");
		signUpView.setTextColor(GlobalUIConfig.hintTextColor);
		SpannableString spannableString = new SpannableString(signUpContent);
		ClickableSpan clickableSpan = new ClickableSpan() {
			
			// Draws the link in the configured link colour without the default underline.
			@Override
			public void updateDrawState(TextPaint paint) {
				super.updateDrawState(paint);
				paint.setColor(GlobalUIConfig.linkTextColor);
				paint.setUnderlineText(false);
				
			}
			
			@Override
			public void onClick(View widget) {
				openSignUpPage();
			}
		};
		
		// The span covers the whole link string, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps
		// it from growing onto text inserted at either end.
		spannableString.setSpan(clickableSpan, 0, signUpContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		signUpView.append(spannableString);
		signUpView.setHighlightColor(Color.TRANSPARENT); //设置背景色为空
		signUpView.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件
	}
	
	/**
	 * Opens the sign-up page in whichever app handles a view intent. Any exception, such as no app
	 * being able to handle it, is swallowed, so the tap simply does nothing.
	 */
	private void openSignUpPage() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);     
			Uri content_url = Uri.parse("http://dzr.fm/airable");   
			intent.setData(content_url);  
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	//  Listeners
	DeezerLoginListener loginListener = null;
	
	class DeezerLoginListener implements DeezerLoginRequest.DeezerUserInfoListener {
		@Override
		public void onSuccess(DeezerUserInfoItem itemInfo) {
			// The reply is cast to the login-specific type. Success is taken to mean that its
			// account and password fields are both empty; otherwise the password field holds the
			// text shown in the toast.
			DeezerLoginUserInfoItem item = (DeezerLoginUserInfoItem)itemInfo;
			boolean loginSuccess  = StringUtils.isEmpty(item.account) && StringUtils.isEmpty(item.password);
			if (loginSuccess) {
				// Saves the username and password as typed, not the encrypted form, which initView
				// later uses to prefill the form.
				saveCredentials(username, password);
				DeezerSharedPreference.getInstance().saveUserInfoForCurrentDevice(itemInfo);
				WAApplication.instance.showLoading(getActivity(), false, null);
				
				// The page swap is posted to the UI thread whatever thread delivers the reply, and
				// it is skipped if the fragment is no longer attached. Clearing the back stack
				// keeps back from returning to the login page.
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FragDeezerMainContent frag = new FragDeezerMainContent();
							FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, frag, false);
							((MusicContentPagersActivity)getActivity()).clearBackStack();
						}
					});
			} else {
				// A rejected login clears the saved credentials, so the next visit starts with an
				// empty form.
				saveCredentials("", "");
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, item.password, Gravity.CENTER);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// An error reported through onFailure also clears the saved credentials and shows the
			// localised login-failed message.
			saveCredentials("", "");
			WAApplication.instance.showLoading(getActivity(), false, null);
			String loginFailText = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Login_failed");
			WAApplication.instance.showToast(getActivity(), true, loginFailText, Gravity.CENTER);
		}
	}
}
