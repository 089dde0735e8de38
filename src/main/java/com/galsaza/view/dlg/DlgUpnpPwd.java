/*
 * Shows a password prompt with an optional pre-filled value and reports the user's choice through
 * IPasswordCallback. The three-argument constructor styles the window, stores the initial password
 * and builds the view in createView. The one-argument constructor does none of this, so titleView
 * and passwordInput stay null when it is used alone. Confirm hands the show-password state and the
 * typed text to the callback, cancel calls onCancel, and neither button dismisses the dialog
 * itself. The checkbox switches the field between visible and masked input.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.utils.FontManager;

public class DlgUpnpPwd extends Dialog {
    /**
     * Set through setCallback and may stay null, in which case button clicks do nothing.
     */
    IPasswordCallback callback;
    EditText passwordInput;
    TextView titleView;
    private Context context;
    private String initialPassword;
    private String message;

    public DlgUpnpPwd(Context context) {
        super(context);
    }

    public DlgUpnpPwd(Context context, String defaultPassword, String message) {
        this(context);
        initialPassword = defaultPassword;
        this.context = context;
        this.message = message;
        // Gravity 17 is Gravity.CENTER and feature 1 is Window.FEATURE_NO_TITLE. requestFeature
        // has to run before setContentView, which is why the view is built last.
        getWindow().getAttributes().gravity = 17;
        getWindow().requestFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // With both cancel paths off, back presses and outside taps leave the dialog open, so
        // closing it is up to whoever handles the callback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(createView());
    }

    private View createView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dlg_repeat_password, null);
        FontManager.applyFont((ViewGroup) rootView);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        passwordInput = (EditText) rootView.findViewById(R.id.upnp_psd_inputer);
        CheckBox hideCheck = (CheckBox) rootView.findViewById(R.id.upnp_pwd_hide);
        Button confirmButton = (Button) rootView.findViewById(R.id.upnp_confirm);
        Button cancelButton = (Button) rootView.findViewById(R.id.upnp_cancel);
        cancelButton.setText(SkinResourcesUtils.resolveString("devicelist_Cancel"));
        confirmButton.setText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
        passwordInput.setHint(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));
        hideCheck.setText(SkinResourcesUtils.resolveString("Show Password"));
        // The ":\n\n" suffix leaves two blank lines under the title text.
        titleView.setText(SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings") + ":\n\n");
        // A null initial password leaves the field empty so the hint shows.
        if (initialPassword != null) {
            passwordInput.setText(initialPassword);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (callback != null) {
                    // The first argument is the checkbox state, true while the password is being
                    // shown.
                    callback.onConfirm(hideCheck.isChecked(), passwordInput.getText().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        hideCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
                if (paramBoolean) {
                    passwordInput.setInputType(144);
                } else {
                    passwordInput.setInputType(129);
                }
                // Focus and a caret moved to the end, for example position 8 for an
                // eight-character password, keep typing at the end after the input type changes.
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
        return rootView;
    }

    /**
     * titleView exists only after createView, so this needs the three-argument constructor.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setCallback(IPasswordCallback callback) {
        this.callback = callback;
    }

    public interface IPasswordCallback {
        void onCancel();
        void onConfirm(boolean isChecked, String password);
    }
}
