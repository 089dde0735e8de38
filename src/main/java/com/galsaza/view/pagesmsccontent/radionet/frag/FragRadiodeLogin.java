/*
 * A login screen for a radio service, built as a tab fragment. On creation it fills the form from
 * saved credentials when the stored user state allows it, and applies theme colours. A tap on the
 * login button posts the credentials as a form to the service. On success it saves them, sets the
 * state to SIGNED_UP, announces the result through MessObservable and pops itself off the back
 * stack. The layout in cview is inflated only once and reused, and initView must run before
 * bindSlots and initUtils because both use the views it looks up.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HttpHeaderUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.MessObservable;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.model.UserState;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so MessObservable can deliver messages to update, including credentials to
 * place in the form and skin changes.
 */
public class FragRadiodeLogin extends FragTabRadioNetBase implements IInitView, Observer {

    /**
     * Captured in onCreate and used later to save credentials and pop the back stack; some other
     * calls ask getActivity() again at the time of use.
     */
    private FragmentActivity activity;
    private Button backButton = null;
    private Button moreButton = null;
    private Button loginButton;
    private TextView titleView = null;
    private TextView nameLabel = null;
    private TextView guestView;
    private TextView signupView;
    private EditText usernameEdit = null;
    private TextView leftView;
    private EditText passwordEdit = null;
    private Resources resources = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call; on later calls it is detached from its old
        // parent, since a View can have only one parent and returning it while still attached
        // would fail when the container adds it.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_login, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // Order matters: bindSlots and initUtils dereference the fields that initView assigns, so
        // swapping them would throw NullPointerException.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The footer is hidden here and shown again in onResume and onActivityCreated, so it is
        // visible only while this screen is alive.
        FragMenuContentCT.setFooterVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragMenuContentCT.setFooterVisible(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterVisible(true);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        nameLabel = (TextView) cview.findViewById(R.id.vtxt_name);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is hidden and its click branch does nothing, so it has no effect on this
        // screen.
        moreButton.setVisibility(View.GONE);

        initPageView(cview);
        guestView = (TextView) cview.findViewById(R.id.continuewithoutregistration);
        signupView = (TextView) cview.findViewById(R.id.signup);
        leftView = (TextView) cview.findViewById(R.id.left);

        usernameEdit = (EditText) cview.findViewById(R.id.veditname);
        passwordEdit = (EditText) cview.findViewById(R.id.veditpwd);
        loginButton = (Button) cview.findViewById(R.id.vconfirm);

        titleView.setText(SkinResourcesUtils.resolveString("radionet_Login"));
        // The empty view is given its text but hidden at once, because this screen has no list to
        // be empty.
        setEmptyText(cview, SkinResourcesUtils.resolveString("radionet_No_Result"));
        showEmptyView(false);

        usernameEdit.setHint(SkinResourcesUtils.resolveString("radionet_Username"));
        passwordEdit.setHint(SkinResourcesUtils.resolveString("radionet_Password"));
        loginButton.setText(SkinResourcesUtils.resolveString("radionet_Login"));
        guestView.setText(SkinResourcesUtils.resolveString("radiode_Continue_without_registration"));
        leftView.setText(SkinResourcesUtils.resolveString("radionet_Don_t_have_an_account_"));
        signupView.setText(SkinResourcesUtils.resolveString("radionet_Sign_up_now"));
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        guestView.setOnClickListener(clickListener);
        signupView.setOnClickListener(clickListener);
        // A tap on the background drops focus and hides the keyboard; it returns false so the
        // touch is not consumed and normal handling goes on.
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (cview.hasFocus()) {
                    cview.clearFocus();
                    hideKeyboard(usernameEdit);
                    hideKeyboard(passwordEdit);
                }
                return false;
            }
        });

        // Registration happens in bindSlots, so it runs again each time onCreateView runs.
        MessObservable.getInstance().addObserver(this);
    }

    /**
     * Clears the view's focus, then asks the input method manager to hide the soft keyboard for
     * that view's window. Nothing happens if the manager is missing or not active.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backButton) {
                // Focus and keyboard are cleared before goBack so the keyboard does not stay open
                // over the previous screen.
                cview.clearFocus();
                hideKeyboard(usernameEdit);
                hideKeyboard(passwordEdit);
                goBack();
            } else if (view == moreButton) {

            } else if (view == guestView) {
                // Continuing as a guest posts what 3 with no payload to every observer, then
                // closes this screen without any network call.
                Message msg = new Message();
                msg.what = 3;
                MessObservable.getInstance().postMessage(msg);
                FragTabUtils.popBackStack2(activity);
            } else if (view == signupView) {
                // Sign-up pushes a new FragRadiodeSignup into the R.id.vfrag container instead of
                // replacing this screen.
                FragRadiodeSignup frag = new FragRadiodeSignup();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (view == loginButton) {
                final String username = usernameEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                // The username is checked first, so if both fields are empty only the username
                // toast appears; either empty field stops before the loading dialog is shown.
                if (StringUtils.isEmpty(username)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_The_username_can_t_be_empty"));
                    return;
                } else if (StringUtils.isEmpty(password)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_The_password_can_t_be_empty"));
                    return;
                }
                // The loading dialog shown here is dismissed in both onSuccess2 and onError2.
                WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("radionet_Loading____"));
                login(username, password);
            }
        }
    };

    private void login(final String username, final String password) {
        // Builds a form POST with the fields login, password and apikey, plus an Accept-Language
        // header from HttpHeaderUtil, to the login path under RadioNetGetData.baseUrl().
        String urlString = RadioNetGetData.baseUrl() + "/info/partner_v3/user/login";

        List<OkHttpUtils.Param> paramList = new ArrayList<>();
        paramList.add(new OkHttpUtils.Param("login", username));
        paramList.add(new OkHttpUtils.Param("password", password));
        paramList.add(new OkHttpUtils.Param("apikey", RadioNetGetData.apiKey));

        List<OkHttpUtils.Param> headerList = new ArrayList<>();
        headerList.add(new OkHttpUtils.Param("Accept-Language", HttpHeaderUtil.getLanguageTag()));

        OkHttpUtils.postFormWithHeaders(urlString, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object data) {
                // The dialog is dismissed before any early return, so it closes even when the
                // response is rejected.
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (data == null)
                    return;
                OkHttpResponseItem responseItem = (OkHttpResponseItem) data;
                // Status codes of 400 and above end silently: a 401, for example, returns here
                // without saving anything, showing a message or leaving the screen.
                if (responseItem == null || responseItem.code >= 400)
                    return;
                String body = responseItem.body;
                // Credentials and state are saved before the message is posted, so observers that
                // read Util state when handling it already see SIGNED_UP.
                Util.saveCredentials(activity, username, password);
                Util.saveState(activity, UserState.SIGNED_UP);
                Message msg = new Message();
                msg.what = 1;
                // The payload uses the keys login, pass and state; update below reads the same
                // login and pass keys from what-0 messages.
                HashMap<String, String> map = new HashMap<>();
                map.put("login", username);
                map.put("pass", password);
                map.put("state", UserState.SIGNED_UP);
                msg.obj = map;
                MessObservable.getInstance().postMessage(msg);
                FragTabUtils.popBackStack2(activity);
            }

            @Override
            public void onError2(Exception error) {
                // Failures only dismiss the dialog and print the stack trace; the user gets no
                // message and stays on the form.
                WAApplication.instance.showLoading(getActivity(), false, null);
                error.printStackTrace();
            }
        }, headerList, paramList);
    }

    @Override
    public void initUtils() {
        // The form is filled only for the PROFILE_INCOMPLETE, ANONYMOUS and FACEBOOK states; with
        // SIGNED_UP, for example, both fields stay empty. Note that the stored map is read with
        // the keys username and password, not the login/pass keys used in messages.
        String state = Util.getState(activity);
        if (state.equals(UserState.PROFILE_INCOMPLETE) || state.equals(UserState.ANONYMOUS) || state.equals(UserState.FACEBOOK)) {
            HashMap<String, String> creds = Util.getCredentials(activity);
            String username = creds.get("username");
            String password = creds.get("password");
            usernameEdit.setText(username);
            passwordEdit.setText(password);
        }
        applyThemeColors();
    }

    /**
     * Text colours come from GlobalUIConfig, and the login button background is the btn_background
     * drawable tinted with a state list of buttonColor and buttonHighlightColor.
     */
    private void applyThemeColors() {
        usernameEdit.setTextColor(GlobalUIConfig.contentTextColor);
        passwordEdit.setTextColor(GlobalUIConfig.contentTextColor);
        nameLabel.setTextColor(GlobalUIConfig.contentTextColor);
        signupView.setTextColor(GlobalUIConfig.themeColor);
        Drawable cardDrawable = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)),
                SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonColor, GlobalUIConfig.buttonHighlightColor));
        loginButton.setBackground(cardDrawable);
    }


    @Override
    public void update(Observable observable, Object data) {
        // The base class handles data first. A skin message then triggers updateThemeWisound, and
        // a Message with what 0 fills both fields from its login and pass entries. Other what
        // values, including the 1 and 3 this screen posts itself, are ignored here.
        super.update(observable, data);
        if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
        if(data instanceof Message){
            Message msg = (Message)data;
            if(msg.what == 0){
                HashMap<String,String> info = (HashMap<String,String>)msg.obj;
                String username = info.get("login");
                String password = info.get("pass");
                usernameEdit.setText(username);
                passwordEdit.setText(password);
                return;
            }

        }
    }

    @Override
    public void updateThemeWisound() {

    }
}
