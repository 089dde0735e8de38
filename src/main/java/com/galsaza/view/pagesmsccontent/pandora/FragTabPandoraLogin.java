/*
 * Shows a Pandora login form, filled in from the current session or from stored credentials, and
 * passes the entered credentials and an optional proxy to a PandoraLoginProxy created in onCreate.
 * onCreateView reuses the cached cview when there is one, then runs initView, bindSlots and
 * initUtils in that order, because listeners and colors need the views looked up first. A login
 * click shows a loading indicator and posts a 60-second timeout on the shared handler. The
 * listener's callbacks clear that handler and hide the indicator. When the returned item reports
 * isMarkSearch(), the credentials are saved to PandoraLoginSessions and the fragment is replaced
 * by FragTabPandoraContent.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.pandora.PandoraLoginProxy;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class FragTabPandoraLogin extends FragTabPandoraBase implements IInitView {
    TextView labelView = null;
    TextView registerView = null;
    /**
     * Proxy toggle icons: the down icon is shown while the proxy fields are visible, and the right
     * icon while they are hidden.
     */
    final int downIconRes = R.drawable.icon_pandora_down;
    final int rightIconRes = R.drawable.icon_pandora_right;
    /**
     * Shared by the login timeout and the navigation after success. Both callbacks call
     * removeCallbacksAndMessages(null), which cancels the pending 60-second runnable so it cannot
     * hide a loader shown later.
     */
    Handler handler = new Handler();
    /**
     * Listener handed to loginProxy.login. Each callback first hides the loading indicator that
     * the login click opened.
     */
    PandoraLoginProxy.IPandoraLoginListener loginListener = new PandoraLoginProxy.IPandoraLoginListener()
    {
        @Override
        public void onLoginSuccess(Object source)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            handler.removeCallbacksAndMessages(null);

            // The source must be a SourceItemPandora; any other type makes this cast throw
            // ClassCastException.
            SourceItemPandora item = (SourceItemPandora) source;
            // markSearch carries a result code and must be non-null. It is trimmed so that
            // surrounding whitespace does not defeat the equals checks below.
            String str = item.markSearch.trim();
            // Codes other than "1" to "6" leave this empty, so the check further down shows no
            // toast.
            String msgText = "";

            // Each code is mapped to a skin string key that SkinResourcesUtils resolves later. For
            // example, "3" becomes the wrong-email-or-password message.
            if(str.equals("1")){//Login successful
                msgText = "pandora_Login_successful";
            }
            else if(str.equals("2")){//Login failed
                msgText = "pandora_Login_failed";
            }
            else if(str.equals("3")){//Wrong email address or password
                msgText = "pandora_Wrong_email_address_or_password";
            }
            else if(str.equals("4")){//Internal error
                msgText = "pandora_Internal_error";
            }
            else if(str.equals("5")){//Pandora is not available in your country. Set up a control proxy.
                msgText = "pandora_Pandora_is_not_available_in_your_country__Set_up_a_control_proxy_";
            }
            else if(str.equals("6")){//Invalid Pandora login
                msgText = "pandora_Invalid_Pandora_login";
            }

            if(!StringUtils.isEmpty(msgText)){
                if(item.isMarkSearch())
                    WAApplication.instance.showToast(getActivity(),true,SkinResourcesUtils.resolveString(msgText));
                else
                    WAApplication.instance.showToast(getActivity(),true,SkinResourcesUtils.resolveString(msgText));
            }

            // Navigation is decided by isMarkSearch(), not by the code string compared above.
            if(item.isMarkSearch()){//success
                    // Stores the username, password and proxy so that initView can prefill them
                    // through PandoraLoginSessions next time.
                    PandoraLoginSessions.save(item.loginUsername, item.loginPassword, item.httpProxy);
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    // Posting defers the fragment swap until this callback has returned.
                    // getActivity() is checked inside because the fragment may be detached by the
                    // time the runnable runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragTabPandoraContent f = new FragTabPandoraContent();
                            if (f != null && getActivity() != null) {
                                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, f, false);
                            }
                        };
                    });

            }
        }

        @Override
        public void onLoginError(Throwable error)
        {
            // Any failure reported here gets one generic failure message rather than a per-code
            // message.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                WAApplication.instance.showToast(getActivity(),true, SkinResourcesUtils.resolveString("pandora_Fail"));
            }
        }
    };

    /**
     * These views are looked up in initView and stay null until onCreateView has run.
     */
    PTRScrollView scrollView;
    EditText emailField;
    EditText passwordField;
    LinearLayout proxyContainer;
    TextView countryHintView;
    Button loginButton;
    TextView titleView;
    Button backButton;
    Button moreButton;
    TextView proxyToggle;
    EditText proxyHostField;
    EditText proxyPortField;
    /**
     * Created in onCreate, so it exists before bindSlots wires the login button to it.
     */
    PandoraLoginProxy loginProxy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginProxy = new PandoraLoginProxy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused when the view is recreated. It is detached
        // from any old parent first, because a View can have only one parent at a time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_pandora_login, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        // Order matters: bindSlots and initUtils use the fields that initView assigns.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    /* (non-Javadoc)
     * @see com.galsaza.app.IInitView#initView()
     */
    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        scrollView = (PTRScrollView)cview.findViewById(R.id.vscroller);
        emailField = (EditText)cview.findViewById(R.id.vpandora_name);
        passwordField = (EditText)cview.findViewById(R.id.vpandora_pwd);
        labelView = (TextView)cview.findViewById(R.id.vpandora_label);
        proxyToggle = (TextView)cview.findViewById(R.id.vpandora_open);
        countryHintView = (TextView)cview.findViewById(R.id.vpandora_country_hint_agent);
        registerView = (TextView)cview.findViewById(R.id.vpandora_reg_account);
        proxyHostField = (EditText)cview.findViewById(R.id.vpandora_agent);
        proxyPortField = (EditText)cview.findViewById(R.id.vpandora_port);
        proxyContainer = (LinearLayout)cview.findViewById(R.id.vpandora_agent_hide);
        loginButton = (Button)cview.findViewById(R.id.vpandora_login);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        // INVISIBLE hides the header's right button while keeping its space, so the title does not
        // shift.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);
        emailField.setHint(SkinResourcesUtils.resolveString("pandora_Your_email"));
        passwordField.setHint(SkinResourcesUtils.resolveString("pandora_Password"));
        proxyToggle.setText(SkinResourcesUtils.resolveString("pandora_Proxy"));
        proxyHostField.setHint(SkinResourcesUtils.resolveString("pandora_Proxy"));
        proxyPortField.setHint(SkinResourcesUtils.resolveString("pandora_Port"));
        countryHintView.setText(SkinResourcesUtils.resolveString("pandora_If_you_aren_t_in_the_US_or_New_Zealand__please_use_proxy_link"));
        labelView.setText(SkinResourcesUtils.resolveString("pandora_Please_login_with_your_Pandora_credentials"));
        registerView.setText(SkinResourcesUtils.resolveString("pandora_Create_an_account_for_free__Register"));
        loginButton.setText(SkinResourcesUtils.resolveString("pandora_Login"));
        // The resolved title is upper-cased for display.
        titleView.setText(SkinResourcesUtils.resolveString("Pandora").toUpperCase());
        // Shows a numeric keyboard for the proxy port.
        proxyPortField.setInputType(InputType.TYPE_CLASS_NUMBER);

        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setJustScrolling(true);
        // Fill-viewport stretches short form content to the full height of the scroller.
        scrollView.getRefreshableView().setFillViewport(true);
        // Starts with the right-pointing icon. The toggle later switches the icon based on the
        // visibility of proxyContainer.
        setToggleIcon(R.drawable.icon_pandora_right);

        // An active session takes priority over stored data. getSessionParts must return at least
        // two elements, because indexes 0 (host) and 1 (port) are read.
        if (PandoraLoginSessions.isLoggedIn()) {
            passwordField.setText(PandoraLoginSessions.password);
            emailField.setText(PandoraLoginSessions.username);
            String[] proxy = PandoraLoginSessions.getSessionParts();
            proxyHostField.setText(proxy[0]);
            proxyPortField.setText(proxy[1]);
        } else {
            // Starting with an empty array means the length check below skips the proxy fields
            // when no session string was stored.
            String[] proxy = new String[0];
            // The stored array is read as email, password and an optional session string. With
            // fewer than two elements, the fields are left blank.
            String[] userdata = PandoraLoginSessions.loadStored();
            if (userdata.length >= 2) {
                emailField.setText(userdata[0]);
                passwordField.setText(userdata[1]);
                if (userdata.length > 2) {
                    proxy = PandoraLoginSessions.splitSession(userdata[2]);
                }
            }
            // The null check covers a null result from splitSession.
            if (proxy != null && proxy.length >= 2) {
                proxyHostField.setText(proxy[0]);
                proxyPortField.setText(proxy[1]);
            }
        }

        if (getActivity()!=null) {
            // state hidden (0x02) combined with all adjust-mode bits (0xF0)
            getActivity().getWindow().setSoftInputMode(242);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its minimum
     * size first. Without them the icon would be drawn at zero size.
     */
    private void setToggleIcon(int iconIndex) {
        Resources res = getResources();
        Drawable down = res.getDrawable(iconIndex);
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
        proxyToggle.setCompoundDrawables(down, null, null, null);
    }

    /* (non-Javadoc)
     * @see com.galsaza.app.IInitView#bindSlots()
     */
    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back leads to the login prompt page when there is no session, and otherwise to
                // the content page.
                if (!PandoraLoginSessions.isLoggedIn()) {
                    FragTabPandoraLoginQuery f = new FragTabPandoraLoginQuery();
                    if (f != null && getActivity() != null) {
                        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, f, false);
                    }
                }
                else{
                    FragTabPandoraContent f = new FragTabPandoraContent();
                    if (f != null && getActivity() != null) {
                        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, f, false);
                    }
                }
            }
        });

        loginButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                final String userName    = emailField.getText().toString();
                final String password    = passwordField.getText().toString();

                String httpProxyHost     = proxyHostField.getText().toString();
                String httpProxyPort     = proxyPortField.getText().toString();

                // Validation runs email first, then password, and stops at the first missing value
                // with a single toast.
                if(StringUtils.isEmpty(userName))
                {
                    String msgText = SkinResourcesUtils.resolveString("pandora_Please_enter_your_Pandora_email_address");
                    WAApplication.instance.showToast(getActivity(),true, msgText);
                }
                else if(StringUtils.isEmpty(password))
                {
                    String msgText = SkinResourcesUtils.resolveString("pandora_Please_enter_your_Pandora_password");
                    WAApplication.instance.showToast(getActivity(),true, msgText);
                }
                else
                {
                    // Host and port are joined as "host:port". Both blank gives ":", which is
                    // cleared so that no proxy is sent. A host with no port gives "host:".
                    String httpProxy = httpProxyHost + ":" + httpProxyPort;
                    if(httpProxy.trim().equals(":")){
                        httpProxy = "";
                    }

                    // Names or passwords made only of spaces stop here, and no message is shown.
                    if(userName.trim().length() != 0 && password.trim().length() != 0) {
                        String msgText = SkinResourcesUtils.resolveString("content_Please_wait");
                        WAApplication.instance.showLoading(getActivity(),true, msgText);
                        // Hides the loader after 60000 ms if no callback has arrived. Both
                        // callbacks remove this runnable before it fires.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        }, 60000);
                        // Called after the timeout is posted, so even a fast callback can cancel
                        // it.
                        loginProxy.login(userName, password, httpProxy, loginListener);

                        // Keeps the last submitted credentials in this fragment's fields.
                        lastEmail = userName;
                        lastPassword = password;
                    }
                }
            }
        });

        proxyToggle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each click flips the proxy fields between GONE and VISIBLE and swaps the icon to
                // match.
                if (proxyContainer.getVisibility() == View.VISIBLE) {
                    proxyContainer.setVisibility(View.GONE);
                    setToggleIcon(rightIconRes);
                }
                else {
                    proxyContainer.setVisibility(View.VISIBLE);
                    setToggleIcon(downIconRes);
                }

                // Requests a redraw of the whole page after the layout change.
                cview.postInvalidate();
            }
        });
    }

    /* (non-Javadoc)
     * @see com.galsaza.app.IInitView#initUtils()
     */
    @Override
    public void initUtils()
    {
        applyTextColors();
    }

    private String lastEmail = "";
    private String lastPassword = "";

    /**
     * Applies the shared content text color from GlobalUIConfig to each input and label on the
     * form.
     */
    private void applyTextColors() {
        emailField.setTextColor(GlobalUIConfig.contentTextColor);
        passwordField.setTextColor(GlobalUIConfig.contentTextColor);
        proxyHostField.setTextColor(GlobalUIConfig.contentTextColor);
        proxyPortField.setTextColor(GlobalUIConfig.contentTextColor);
        labelView.setTextColor(GlobalUIConfig.contentTextColor);
        proxyToggle.setTextColor(GlobalUIConfig.contentTextColor);
        countryHintView.setTextColor(GlobalUIConfig.contentTextColor);
        registerView.setTextColor(GlobalUIConfig.contentTextColor);
    }

    private Resources resources = null;

    /**
     * Lets the base class handle the notification first, then reacts only to skin-change messages.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof SkinInstaller.SkinMessageObject)
        {
            updateThemeWisound();
        }
    }

	@Override
	public void updateThemeWisound() {
	}

}
