/*
 * Builds a sign-up form for the radio.net service and submits it as a form POST. onCreateView
 * inflates or reuses a cached view, then initView looks up the widgets and fills labels and hints
 * from skin strings, bindSlots attaches the listeners, and initUtils tints the sign-up button.
 * Every edit in the four text fields and every toggle of the terms or privacy box reruns
 * updateSignupButton, which gates the button. A click on the button checks the input again and
 * calls registerAccount; a non-null response posts the new credentials to MessObservable and pops
 * back. initView must run before bindSlots and initUtils, because both use the fields it assigns.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.MessObservable;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class FragRadiodeSignup extends FragTabRadioNetBase implements IInitView {

    /**
     * Captured in onCreate so the click handlers and the registration callback can pop the back
     * stack and show the loading indicator.
     */
    private FragmentActivity activity;
    private TextView continueView, signupLink, newsletterLabel, termsLabel, privacyLabel;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TextView nameView = null;
    private EditText emailField = null;
    private EditText usernameField, passwordField,confirmField;
    CheckBox checkNewsletter, checkTerms, checkPrivacy;
    private Button signupButton;

    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept on the base class and reused across onCreateView calls; a reused view must
        // first be detached from its old parent, because Android lets a View have only one parent
        // and adding it again would throw IllegalStateException.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_signup, null);
        }else{
            if(cview.getParent()!=null){
                ((ViewGroup)cview.getParent()).removeView(cview);
            }
        }

        // Order matters: bindSlots and initUtils dereference the widgets that initView looks up,
        // so calling them first would throw a NullPointerException.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        nameView = (TextView) cview.findViewById(R.id.vtxt_name);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is hidden, and its branch in clickListener does nothing, so it has no
        // effect on this page.
        moreButton.setVisibility(View.GONE);
        initPageView(cview);

        continueView = (TextView) cview.findViewById(R.id.continuewithoutregistration);
        signupLink = (TextView) cview.findViewById(R.id.signup);
        newsletterLabel = (TextView) cview.findViewById(R.id.vName1);
        termsLabel = (TextView) cview.findViewById(R.id.vName2);
        privacyLabel = (TextView) cview.findViewById(R.id.vName3);

        emailField = (EditText) cview.findViewById(R.id.email);
        usernameField = (EditText) cview.findViewById(R.id.username);
        passwordField = (EditText) cview.findViewById(R.id.veditpwd);
        confirmField = (EditText) cview.findViewById(R.id.comfirmpass);
        // One shared watcher is attached to all four fields, so an edit in any of them reruns the
        // button check.
        emailField.addTextChangedListener(textWatcher);
        usernameField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        confirmField.addTextChangedListener(textWatcher);
        checkNewsletter = (CheckBox) cview.findViewById(R.id.onOff1);
        checkTerms = (CheckBox) cview.findViewById(R.id.onOff2);
        checkPrivacy = (CheckBox) cview.findViewById(R.id.onOff3);
        signupButton = (Button) cview.findViewById(R.id.btn_signup);


        // Visible texts are looked up by key through SkinResourcesUtils rather than from layout
        // strings, so they follow the active skin.
        continueView.setText(SkinResourcesUtils.resolveString("radiode_Continue_without_registration"));
        signupButton.setText(SkinResourcesUtils.resolveString("radionet_Sign_Up"));
        // The title joins the fixed prefix "radio.net " with the resolved register text.
        titleView.setText("radio.net "+SkinResourcesUtils.resolveString("radionet_register"));
        newsletterLabel.setText(SkinResourcesUtils.resolveString("radionet_I_would_like_to_get_the_newsletter_"));
        termsLabel.setText(SkinResourcesUtils.resolveString("radionet_By_creating_an_account_you_agree_to_the_following_Terms_and_conditions_"));
        privacyLabel.setText(SkinResourcesUtils.resolveString("radionet_I_agree_to_the_processing_of_my_personal_data_for_the_purposes_set_out_in_the_Privacy_Policy_"));
        this.setEmptyText(cview,SkinResourcesUtils.resolveString("radionet_No_Result"));
        // The empty-result view is set up by the base class but kept hidden, since this page shows
        // a form, not a result list.
        this.showEmptyView(false);
        // initView runs on every onCreateView, so email and password are cleared each time the
        // cached view is shown again; username and the confirmation field are not cleared and keep
        // their old text.
        emailField.setText("");
        passwordField.setText("");
        emailField.setHint(SkinResourcesUtils.resolveString("radionet_Email"));
        usernameField.setHint(SkinResourcesUtils.resolveString("radionet_Username"));
        passwordField.setHint(SkinResourcesUtils.resolveString("radionet_Password"));
        confirmField.setHint(SkinResourcesUtils.resolveString("radionet_Confirm_your_password"));
    }

    // Enables the sign-up button only when all fields are filled, the email is valid and both agreements are checked
    private void updateSignupButton() {
        // The newsletter box is not part of the gate. Example: all four fields filled, a valid
        // email, terms checked and privacy unchecked gives false, so the button is disabled and
        // gets the highlighted background.
        boolean emailEmpty = (emailField.getText().length() == 0);
        boolean usernameEmpty = (usernameField.getText().length() == 0);
        boolean passEmpty = (passwordField.getText().length() == 0);
        boolean confirmpassEmpty = (confirmField.getText().length() == 0);
        boolean email = StringUtils.isEmail(emailField.getText().toString());
        boolean terms = checkTerms.isChecked();
        boolean privacy = checkPrivacy.isChecked();

        if (!emailEmpty && !usernameEmpty && !passEmpty && !confirmpassEmpty && email && terms && privacy) {
            signupButton.setEnabled(true);
            signupButton.setBackgroundResource(R.drawable.btn_background);
        } else {
            signupButton.setEnabled(false);
            signupButton.setBackgroundResource(R.drawable.global_button_001_highlighted_an);
        }
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        signupButton.setOnClickListener(clickListener);
        continueView.setOnClickListener(clickListener);
        signupLink.setOnClickListener(clickListener);
        // Only the terms and privacy boxes get a listener, because the newsletter box does not
        // affect whether the button is enabled.
        checkTerms.setOnCheckedChangeListener(checkedListener);
        checkPrivacy.setOnCheckedChangeListener(checkedListener);
    }


    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSignupButton();
        }
    };
    /**
     * Only afterTextChanged does work; it runs after each edit, so the gate sees the final field
     * content.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSignupButton();
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatch compares the clicked view by identity against the stored widgets, so one
            // listener serves all five clickable views.
            if (v == backButton) {
                // Focus is cleared and the keyboard hidden before popping, so the soft keyboard
                // does not stay open over the previous page.
                cview.clearFocus();
                hideKeyboard(emailField);
                hideKeyboard(passwordField);
                FragTabUtils.popBackStack2(activity);
            } else if (v == moreButton) {
            } else if (v == continueView) {
                FragTabUtils.popBackStack2(activity);
            } else if (v == signupLink) {
                // Pushes a fresh instance of this same fragment into the R.id.vfrag container
                // through FragTabUtils.addFragment.
                FragRadiodeSignup frag = new FragRadiodeSignup();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (v == signupButton) {

                // The checks run in order and the first failure shows a toast and returns without
                // a request. Example: password "abc" and confirmation "abd" pass the empty checks
                // but fail equals, so the mismatch toast is shown.
                String email = emailField.getText().toString();
                String username = usernameField.getText().toString();
                String password =  passwordField.getText().toString();
                String confirmpass =confirmField.getText().toString();
                if (StringUtils.isEmpty(email)){
                        WAApplication.instance.showToast(getActivity(), true,SkinResourcesUtils.resolveString("radionet_The_username_can_t_be_empty"));
                        return;
                }else if(StringUtils.isEmpty(username)){
                    WAApplication.instance.showToast(getActivity(), true,SkinResourcesUtils.resolveString("radionet_The_username_can_t_be_empty"));
                    return;
                }else if(StringUtils.isEmpty(password)){
                    WAApplication.instance.showToast(getActivity(), true,SkinResourcesUtils.resolveString("radionet_The_password_can_t_be_empty"));
                    return;
                }else if(StringUtils.isEmpty(confirmpass)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_The_password_can_t_be_empty"));
                    return;
                }else if(!confirmpass.equals(password)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_The_passwords_don_t_match__Please_enter_same_password_in_both_fields_and_try_again_"));
                    return;
                }
                // newsletterhtml has no widget and is always sent as false.
                boolean newsletter =  checkNewsletter.isChecked();
                boolean newsletterhtml = false;
                boolean dataprotect = checkTerms.isChecked();
                boolean termsofuse = checkPrivacy.isChecked();

                // If either box is unchecked, nothing happens and no toast is shown; the gate
                // normally keeps the button disabled in that case anyway.
                if (dataprotect&&termsofuse) {
                    // The loading indicator is shown before the request, and both onSuccess2 and
                    // onError2 hide it first.
                    WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("radionet_Registering____"));
                    registerAccount(email, password, username,  newsletter,newsletterhtml,dataprotect,termsofuse,new IOkHttpRequestCallback() {

                        @Override
                        public void onSuccess2(Object response) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            // Work continues only for a non-null response, which is cast to
                            // OkHttpResponseItem.
                            if(response!=null){
                                OkHttpResponseItem item = (OkHttpResponseItem)response;
                                if(item!=null){
                                    String body = item.body;
                                    // A message with what 0 carries a map of the entered username
                                    // as "login", the password as "pass" and "logout" as "state",
                                    // and goes to the MessObservable singleton for its observers.
                                    Message msg = new Message();
                                    msg.what = 0;
                                    HashMap<String, String> hashMap= new HashMap<>();
                                    hashMap.put("login",username);
                                    hashMap.put("pass",password);
                                    hashMap.put("state","logout");
                                    msg.obj = hashMap;
                                    MessObservable.getInstance().postMessage(msg);
                                    // The form is popped only after the message is posted, so
                                    // observers receive the credentials before this page leaves.
                                    FragTabUtils.popBackStack2(activity);
                                }
                            }
                        }

                        @Override
                        public void onError2(Exception e) {
                            // On failure only the loading indicator is hidden; the form stays open
                            // with its input intact so the user can retry.
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });
                }


            }

        }
    };
    /**
     * Clears focus, then asks the input method manager to hide the keyboard for this view's
     * window, but only when the service exists and is active.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Sends each argument as a form field, with booleans written as the strings "true" or "false",
     * appends the API key, and hands the callback straight to OkHttpUtils.postForm, which delivers
     * the result.
     */
    private void registerAccount(String email, String passwd, String login,boolean newsletter,boolean newsletterhtml,boolean dataprotect,boolean termsofuse,IOkHttpRequestCallback countCallback) {
        // The endpoint path is appended to the base URL that RadioNetGetData supplies.
        String url = RadioNetGetData.baseUrl() + "/info/partner_v3/user/register";
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("email", email));
        params.add(new OkHttpUtils.Param("password", passwd));
        params.add(new OkHttpUtils.Param("login", login));
        params.add(new OkHttpUtils.Param("newsletter", newsletter?"true":"false"));
        params.add(new OkHttpUtils.Param("newsletterhtml", newsletterhtml?"true":"false"));
        params.add(new OkHttpUtils.Param("dataprotect", dataprotect?"true":"false"));
        params.add(new OkHttpUtils.Param("termsofuse", termsofuse?"true":"false"));
        params.add(new OkHttpUtils.Param("apikey", RadioNetGetData.apiKey));

        OkHttpUtils.postForm(url, countCallback, params);

    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Colours the email, password and name texts from GlobalUIConfig and gives the sign-up button
     * a background tinted with a normal and pressed colour list. Once any field or box changes,
     * updateSignupButton replaces this background through setBackgroundResource with an untinted
     * drawable.
     */
    public void applyTheme() {
        emailField.setTextColor(GlobalUIConfig.contentTextColor);
        passwordField.setTextColor(GlobalUIConfig.contentTextColor);
        nameView.setTextColor(GlobalUIConfig.contentTextColor);

                    ColorStateList bpcsl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor,GlobalUIConfig.buttonPressedColor);
                    Drawable loginDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
                    // The drawable is wrapped before tinting, and the tinted result replaces the
                    // reference, which is then set on the button.
                    loginDrawable = SkinResourcesUtils.wrapDrawable(loginDrawable);
                    loginDrawable = SkinResourcesUtils.tintDrawableWithList(loginDrawable, bpcsl);
                    signupButton.setBackground(loginDrawable);

    }

    /**
     * Called when a skin change arrives through update; its body is empty, so a skin change does
     * not restyle this page.
     */
    @Override
    public void updateThemeWisound() {

    }
    @Override
    public void update(Observable o, Object arg) {
        // The base class handles the observed event first; then only a
        // SkinInstaller.SkinMessageObject triggers the theme hook, and other arguments are ignored
        // here.
        super.update(o, arg);
        if(arg instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }
}
