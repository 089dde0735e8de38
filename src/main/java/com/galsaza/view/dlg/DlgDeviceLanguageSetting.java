/*
 * Shows a centered, untitled dialog where the user picks English or Chinese with two radio buttons
 * and reports the pick to a registered listener. The constructor builds the view, so the button
 * fields exist before setLanguage preselects one. Confirm passes "en_us" or "zh_cn" to the
 * listener, and cancel passes only the dialog. Neither button dismisses the dialog, so closing it
 * is left to the listener.
 */
package com.galsaza.view.dlg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.utils.FontManager;

/**
 * Silences the lint warning for the toUpperCase call without a Locale in setLanguage.
 */
@SuppressLint("DefaultLocale")
public class DlgDeviceLanguageSetting extends Dialog {
    private Context context;

    Button confirmButton;
    Button cancelButton;
    TextView title;
    RadioGroup languageGroup;
    RadioButton englishButton;
    RadioButton chineseButton;
    IOnLanSubmitListener submitListener;
    /**
     * Keeps the last value given to setLanguage; the confirm handler reads the radio buttons
     * instead of this field.
     */
    private String language="";

    public DlgDeviceLanguageSetting(Context context) {
        super(context);
        this.context=context;
        getWindow().getAttributes().gravity= Gravity.CENTER;
        // Must run before setContentView at the end of the constructor, because requesting a
        // window feature after content is set throws an exception.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // With touch-outside and back-key cancelling both off, the dialog closes only when code
        // dismisses it, such as a listener callback.
        setCancelable(false);
        setContentView(buildContentView());
    }
    public void setLanguage(String language){
        this.language=language;
        // Matching is a case-insensitive substring test, so "en_us" or "EN_US" checks English,
        // while any other value, empty included, checks Chinese; a null argument throws
        // NullPointerException at toUpperCase.
        if (this.language.toUpperCase().contains("EN_US")){
            englishButton.setChecked(true);
            chineseButton.setChecked(false);
        }else {
            englishButton.setChecked(false);
            chineseButton.setChecked(true);
        }
    }

    public void setTitleText(String s) {
        if (title != null) {
            title.setText(s);
        }
    }


    /**
     * Inflates the layout, applies the app typeface across its views, caches the controls and
     * labels them through skin string keys instead of Android string resources.
     */
    private View buildContentView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dlg_device_language_setting, null);
        FontManager.applyTypeface((ViewGroup) v);
        title=(TextView)v.findViewById(R.id.vtitle);
        cancelButton=(Button)v.findViewById(R.id.lan_cancel);
        confirmButton=(Button)v.findViewById(R.id.lan_confirm);
        languageGroup=(RadioGroup)v.findViewById(R.id.lan_group);
        englishButton=(RadioButton)v.findViewById(R.id.lan_group_en);
        chineseButton=(RadioButton)v.findViewById(R.id.lan_group_ch);
        cancelButton.setText(SkinResourcesUtils.resolveString("devicelist_Cancel"));
        confirmButton.setText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
        englishButton.setText(SkinResourcesUtils.resolveString("content_English"));
        chineseButton.setText(SkinResourcesUtils.resolveString("content_Chinese"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitListener!=null){
                    // If neither button is checked nothing is sent; setLanguage always checks
                    // exactly one of the two.
                    if (englishButton.isChecked()){
                        submitListener.onConfirm(DlgDeviceLanguageSetting.this,"en_us");
                    }else if (chineseButton.isChecked()){
                        submitListener.onConfirm(DlgDeviceLanguageSetting.this,"zh_cn");
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitListener!=null){
                    submitListener.onCancel(DlgDeviceLanguageSetting.this);
                }
            }
        });
        return v;
    }

    public void setOnLanSubmitListener(IOnLanSubmitListener listener) {
        this.submitListener = listener;
    }

    public interface IOnLanSubmitListener {
        void onCancel(Dialog dialog);
        void onConfirm(Dialog dialog, String language);
    }
}
