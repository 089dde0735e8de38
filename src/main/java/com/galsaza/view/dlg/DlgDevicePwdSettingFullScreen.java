/*
 * Full-width dialog for editing the Wi-Fi password of the device selected in WAApplication. The
 * constructor sizes the window to the display width and builds the view. Building picks header
 * colors from one of three theme branches, sets labels from skin strings and prefills the input
 * with the device's psk. Done reports onEmptyPassword for an empty field and onConfirm with the
 * text otherwise, while back reports onBack. No button dismisses the dialog itself, and no button
 * does anything while no listener is registered.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FontManager;

import config.AppConfig;
import config.GlobalUIConfig;

public class DlgDevicePwdSettingFullScreen extends Dialog {
    private Context context;

    Button backButton;
    Button moreButton;
    TextView title;
    TextView pwdGroupLabel;

    LinearLayout pwdBox;
    EditText pwdInput;
    TextView descriptionView;
    private View headerView;
    OnPwdSubmitListener submitListener;

    /**
     * Full-width dialog: dlg_device_password_setting_fullscreen
     */
    public DlgDevicePwdSettingFullScreen(Context context) {
        super(context, R.style.ActionSheetDialogStyle1);
        this.context = context;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The cast needs an Activity context, otherwise a ClassCastException is thrown; the
        // default display's pixel width makes the dialog span the screen.
        Display d1 = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams l1 = getWindow().getAttributes();
        l1.width = d1.getWidth();
        // Writing the changed params back to the window is what applies the new width.
        getWindow().setAttributes(l1);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(this.buildContentView());
    }

    /**
     * Builds the UI of dlg_device_password_setting_fullscreen
     * @return the content view
     */
    private View buildContentView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dlg_device_password_setting_fullscreen, null);
        headerView = v.findViewById(R.id.vheader);
        descriptionView = (TextView) v.findViewById(R.id.textview_description);

        // Flags are checked in order, so the alt header theme wins when both flags are set; only
        // the custom skin branch also recolors the label, the page background and both dividers.
        if (AppConfig.useAltHeaderTheme) {
            headerView.setBackgroundColor(GlobalUIConfig.altHeaderColor);
        }else if(AppConfig.useCustomSkinTheme){
            headerView.setBackgroundColor(GlobalUIConfig.customHeaderColor);
            v.findViewById(R.id.pwd_group_label).setBackgroundColor(GlobalUIConfig.labelBackgroundColor);
            v.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
            v.findViewById(R.id.divide_1).setBackgroundColor(GlobalUIConfig.dividerColor);
            v.findViewById(R.id.divide_2).setBackgroundColor(GlobalUIConfig.dividerColor);
        }else {
            headerView.setBackgroundColor(GlobalUIConfig.headerColor);
        }

        // The typeface is applied to the whole tree after theming and before the title and label
        // texts are set.
        FontManager.applyTypeface((ViewGroup) v);
        title = (TextView) v.findViewById(R.id.vtitle);
        pwdGroupLabel = (TextView) v.findViewById(R.id.pwd_group_label);

        title.setText(SkinResourcesUtils.resolveString("devicelist_Wi_Fi_password").toUpperCase());
        pwdGroupLabel.setText(SkinResourcesUtils.resolveString("devicelist_Password_"));

        backButton = (Button) v.findViewById(R.id.vback);
        moreButton = (Button) v.findViewById(R.id.vmore);
        pwdBox = (LinearLayout) v.findViewById(R.id.pwd_group_pwdbox);

        pwdInput = (EditText) v.findViewById(R.id.pwd_inputer);
        pwdInput.setHint(SkinResourcesUtils.resolveString("devicelist_Wi_Fi_password"));
        // Reads the selected device with no null check, so WAApplication.instance.selectedDevice
        // and its deviceProperty must be set before this dialog is built.
        pwdInput.setText(WAApplication.instance.selectedDevice.deviceProperty.psk);
        // The description view is optional; a layout without it simply gets no description text.
        if (descriptionView!=null){
            descriptionView.setText(SkinResourcesUtils.resolveString("devicelist_Other_users_will_join_your_shared_Wi_Fi_network_using_this_password__nThe_password_must_contain_at_l"));
        }
        moreButton.setVisibility(View.VISIBLE);
        // Removing the background leaves the button as a plain text Done action in the header.
        moreButton.setBackground(null);
        moreButton.setText(SkinResourcesUtils.resolveString("devicelist_Done"));

        ImageButton clearBtn = (ImageButton) v.findViewById(R.id.cleartext_password);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A later Done on the cleared field reports onEmptyPassword rather than onConfirm.
                pwdInput.setText("");
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitListener != null) {
                    // The raw length is tested without trimming, so a password made only of spaces
                    // goes to onConfirm.
                    if (pwdInput.getText().toString().length() == 0) {
                        submitListener.onEmptyPassword(DlgDevicePwdSettingFullScreen.this);
                    } else {
                        submitListener.onConfirm(DlgDevicePwdSettingFullScreen.this, pwdInput.getText().toString());
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitListener != null) {
                    submitListener.onBack(DlgDevicePwdSettingFullScreen.this);
                }
            }
        });
        return v;
    }

    public void setOnPwdSubmitListener(OnPwdSubmitListener listener) {
        this.submitListener = listener;
    }

    public interface OnPwdSubmitListener {
        void onBack(Dialog dialog);
        void onEmptyPassword(Dialog dialog);
        void onConfirm(Dialog dialog, String pwd);
    }
}
