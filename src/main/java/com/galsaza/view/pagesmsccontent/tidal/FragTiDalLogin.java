package com.galsaza.view.pagesmsccontent.tidal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalLoginRequest;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

/**
 * Tidal login page: the user name and password go to the speaker (which signs in to Tidal), then
 * the user info is read back from the speaker, saved, and the Tidal main page replaces this one.
 */
public class FragTiDalLogin extends FragTidalBase implements IInitView {
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	private Button confirmButton = null;
	private EditText usernameInput = null;
	private EditText passwordInput = null;
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept; later calls return it with its fields and listeners
		// already set.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_login, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragMenuContentCT.setFooterVisible(true);
	}

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		usernameInput = (EditText) cview.findViewById(R.id.veditname);
		passwordInput = (EditText) cview.findViewById(R.id.veditpwd);
		confirmButton = (Button) cview.findViewById(R.id.vconfirm);

		initPageView(cview);

		titleView.setText(SkinResourcesUtils.resolveString("tidal_TIDAL_LOGIN").toUpperCase());
		moreButton.setVisibility(View.INVISIBLE);
		confirmButton.setText(SkinResourcesUtils.resolveString("tidal_Login"));
		usernameInput.setHint(SkinResourcesUtils.resolveString("tidal_Username"));
		passwordInput.setHint(SkinResourcesUtils.resolveString("tidal_Password"));
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(usernameInput);
				hideKeyboard(passwordInput);
				goBack();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(usernameInput);
				hideKeyboard(passwordInput);
				login();
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private void login() {
		// Only the user name is trimmed; the password is sent as typed, since spaces can be part
		// of it.
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			WAApplication.instance.showToast(getActivity(), true,
					SkinResourcesUtils.resolveString("tidal_Username_or_password_is_empty"));
			return;
		}
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
		// hide the loading indicator after 20 seconds if no reply arrives
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20 * 1000);
		// The reply goes to loginListener, then to userInfoListener; both post their UI work
		// through handler.
		TiDalLoginRequest.getInstance().loginWithCredentials(selectedUUID, "Tidal", username, password, "", loginListener);
	}

	private void loginFailed(final String message) {
		WAApplication.instance.showLoading(getActivity(), false, null);
		// Posted through handler so the toast runs on the thread that created this fragment.
		handler.post(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showToast(getActivity(), true,
						StringUtils.isEmpty(message) ? SkinResourcesUtils.resolveString("tidal_Login_failed") : message);
			}
		});
	}

	private TiDalLoginRequest.IUserLoginListener loginListener = new TiDalLoginRequest.IUserLoginListener() {
		@Override
		public void onSuccess(TiDalLoginBaseItem item) {
			// a signed-in reply carries the user and session ids
			if (!(item instanceof TiDalLoginItem) || StringUtils.isEmpty(((TiDalLoginItem) item).sessionId)) {
				// A reply of another type gives no message; a TiDalLoginItem without a session
				// passes its userMessage, which may itself be empty.
				loginFailed(item instanceof TiDalLoginItem ? ((TiDalLoginItem) item).userMessage : null);
				return;
			}
			// Signed in on the speaker; the user info read back from it is what gets saved.
			TiDalLoginRequest.getInstance().getUserInfo(selectedUUID, "Tidal", userInfoListener);
		}

		@Override
		public void onFailure(Throwable error) {
			loginFailed(null);
		}
	};

	private TiDalLoginRequest.IGetUserInfoListener userInfoListener = new TiDalLoginRequest.IGetUserInfoListener() {
		@Override
		public void onSuccess(final TiDalGetUserInfoItem userInfo) {
			if (userInfo == null) {
				loginFailed(null);
				return;
			}
			WAApplication.instance.showLoading(getActivity(), false, null);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The page may have been left while the requests ran; with no activity there
					// is nothing to replace.
					if (getActivity() == null) {
						return;
					}
					// Saved under selectedUUID, the speaker that was signed in.
					TiDalSharedPrefer.getInstance().saveUserInfo(selectedUUID, userInfo);
					// Reset on every successful login, so the link warning can show again.
					FragTidalBase.linkWarningSuppressed = false;
					FragTiDalMain frag = new FragTiDalMain();
					frag.setUserInfo(userInfo);
					FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, frag, false);
				}
			});
		}

		@Override
		public void onFailure(Throwable error) {
			loginFailed(null);
		}
	};

	private void hideKeyboard(View view) {
		// The focus is cleared first so the field does not keep it once the keyboard is gone.
		view.clearFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// When isActive() is false no view is served by the input method, so there is no keyboard
		// to hide.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
