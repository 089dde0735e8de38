/*
 * Runs the login page for a music service: it shows username and password fields, prefilled from
 * saved login info, and signs the user in. A confirm tap checks that both fields are filled, shows
 * a loading overlay and sends the credentials through QobuzRequestAction. On success it saves the
 * returned user info with the typed credentials and swaps this fragment for the main content
 * fragment. The back button and touches on the page background drop focus and hide the soft
 * keyboard through a shared helper before any navigation.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.utils.StringEncryptUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.MessageDlgUtil;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragQobuzLogin extends FragQobuzBase
{
    private TextView titleView   = null;
    private Button confirmButton = null;
    private Button backButton    = null;
    private Button moreButton    = null;

    private EditText usernameInput             = null;
    private EditText passwordInput             = null;
    /**
     * Holds the saved login info read in initView; it is only used to prefill the two inputs and
     * stays null when nothing was saved.
     */
    private QobuzGetUserInfoItem userInfoitem = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The footer is made visible whenever this page's activity is created, so the page never
        // opens with a footer hidden by an earlier page.
        FragMenuContentCT.setFooterVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in cview and reused when the view is created again, but
        // initView, bindSlots and initUtils still run each time so fields and listeners point at
        // the current widgets.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_qobuz_login, null);
        }
        // Order matters: bindSlots and initUtils use the widget fields that initView fills, so
        // they would fail with null fields if run first.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void initView()
    {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        usernameInput   = (EditText) cview.findViewById(R.id.veditname);
        passwordInput   = (EditText) cview.findViewById(R.id.veditpwd);
        confirmButton = (Button) cview.findViewById(R.id.vconfirm);
        confirmButton.setText(SkinResourcesUtils.resolveString("qobuz_Login"));
        titleView.setText(SkinResourcesUtils.resolveString("qobuz_Qobuz").toUpperCase());
        
        initPageView(cview);
        
        // The more button is hidden but keeps its layout space and still gets the shared click
        // listener in bindSlots.
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.selector_icon_qobuz_more);
        
        usernameInput.setHint(SkinResourcesUtils.resolveString("qobuz_Email_Username"));
        passwordInput.setHint(SkinResourcesUtils.resolveString("qobuz_Password"));
        // A returned item fills both fields with the stored plain username and password, which
        // onSuccess saved from an earlier login.
        userInfoitem = QobuzSharedPreference.getInstance().getLoginInfo();
        if(userInfoitem !=null){
        	usernameInput.setText(userInfoitem.username);
        	passwordInput.setText(userInfoitem.password);
        }
    }

    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Touching outside the inputs drops focus and hides the keyboard
        cview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// cview.hasFocus is true when the page or any child, such as an input, holds
				// focus, so keyboard hiding only runs when something was focused.
				if (cview.hasFocus())
				{
					cview.clearFocus();
					hideKeyboard(usernameInput);
					hideKeyboard(passwordInput);
				}
				// Returning false leaves the touch unconsumed, so other touch handling for the
				// event still runs.
				return false;
			}
		});
    }

    @Override
    public void initUtils()
    {
        // The shared button background is wrapped and tinted with the normal and pressed colors
        // from GlobalUIConfig, so the confirm button follows the configured skin.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        d = SkinResourcesUtils.wrapDrawable(d);
        ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        d = SkinResourcesUtils.tintDrawableWithList(d, cl);
        confirmButton.setBackground(d);
        confirmButton.setTextColor(GlobalUIConfig.buttonTextColor); 
    }
    /**
     * A Handler made with no arguments is tied to the looper of the thread that builds this
     * fragment; onSuccess uses it to run the fragment swap on that thread.
     */
    private Handler handler5 = new Handler();
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Buttons are matched by identity against the stored fields, so the single listener
            // serves all three buttons.
            if (backButton == v)
            {
                cview.clearFocus();
                hideKeyboard(usernameInput);
                hideKeyboard(passwordInput);
                goBack();
            }
            else if (moreButton == v)
            {

            }
            else if (confirmButton == v)
            {
                final String username = usernameInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // Username is checked first, so when both fields are empty only the username
                // dialog appears; a login request is sent only when both checks pass.
                if(StringUtils.isEmpty(username)){
                    MessageDlgItem params = new MessageDlgItem();
                    params.activity = getActivity();
                    params.title = SkinResourcesUtils.resolveString("qobuz_Hint");
                    params.message = SkinResourcesUtils.resolveString("qobuz_The_username_can_t_be_empty");
                    params.buttonText = SkinResourcesUtils.resolveString("qobuz_Confirm");
                    params.buttonColor = GlobalUIConfig.dialogConfirmTextColor;
                    // The config flag swaps the dialog button color from the dialog confirm color
                    // to the general button text color.
                    if (AppConfig.dialogUsesButtonTextColor)
                    {
                        params.buttonColor = GlobalUIConfig.buttonTextColor;
                    }
                    MessageDlgUtil.showMessageDialog(params, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MessageDlgUtil.dismissMessageDialog();
                        }
                    });
                }else if(StringUtils.isEmpty(password)){
                    MessageDlgItem params = new MessageDlgItem();
                    params.activity = getActivity();
                    params.title = SkinResourcesUtils.resolveString("qobuz_Hint");
                    params.message = SkinResourcesUtils.resolveString("qobuz_The_password_can_t_be_empty");
                    params.buttonText = SkinResourcesUtils.resolveString("qobuz_Confirm");
                    params.buttonColor = GlobalUIConfig.dialogConfirmTextColor;
                    if (AppConfig.dialogUsesButtonTextColor)
                    {
                        params.buttonColor = GlobalUIConfig.buttonTextColor;
                    }
                    MessageDlgUtil.showMessageDialog(params, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            MessageDlgUtil.dismissMessageDialog();
                        }
                    });
                }else{
                    final String loadingText = SkinResourcesUtils.resolveString("qobuz_Loading____");
                    // The loading overlay stays up until either callback hides it, and both
                    // callbacks do so before anything else.
                    WAApplication.instance.showLoading(getActivity(), true, loadingText);
                    // Only the password is passed through StringEncryptUtil.encryptString with a
                    // fixed character key; the username goes as typed.
                    QobuzRequestAction.loginUser("Qobuz", username, StringEncryptUtil.encryptString(password, '\u1e00'), "", new QobuzRequestAction.IGetUserInfoListener()
                    {
                        @Override
                        public void onError(Throwable error)
                        {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            String loginfailed = SkinResourcesUtils.resolveString("qobuz_Login_failed");
                            // Failure only hides the loading overlay and shows a toast, so the
                            // user stays on this page with the typed values kept for a retry.
                            WAApplication.instance.showToast(getActivity(), true, loginfailed, 17);
                        }
                        @Override
                        public void onSuccess(QobuzGetUserInfoItem item)
                        {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            // The returned item is tagged with the UUID of the current device,
                            // tying the saved login to that device.
                            item.deviceId = WAApplication.instance.currentDevice.deviceInfoExt.getUuid();
                            // The item gets the typed plain password, not the encrypted form sent
                            // in the request, so saveLoginInfo stores what initView later puts
                            // back in the fields.
                            item.password = password;
                            item.username = username;
                            QobuzSharedPreference.getInstance().saveUserInfo(item);
                            // The same item is saved twice: once as user info and once as the
                            // login info that initView reads to prefill this page.
                            QobuzSharedPreference.getInstance().saveLoginInfo(item);
                            // Switch to the main content page on the UI thread
                            handler5.post(new Runnable(){
								@Override
								public void run(){
									FragQobuzMainContent contentFrag = new FragQobuzMainContent();
		                            FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, contentFrag, false);
		                            // After the main content fragment replaces the container, this
		                            // login fragment is detached so it no longer stays attached
		                            // under the new page.
		                            FragTabUtils.detachFragment(getActivity(), FragQobuzLogin.this);
								}
							});
                        }
                    });
                }
            }
        }
    };
    
    private void hideKeyboard(View view)
    {
        // Focus is cleared first so the field loses its cursor even when no input method is
        // active.
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is only asked to hide when an input method manager exists and is active;
        // otherwise nothing more happens.
        if (imm != null && imm.isActive())
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
