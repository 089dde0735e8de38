/*
 * Lets the user pick the language Alexa uses on a speaker, then opens the next setup screen.
 * onCreateView finds the views, attaches the click handler, applies the theme and fills the list
 * from AlexaUtils. onActivityCreated then asks the device at dataInfo.deviceItem.ip for its
 * current language and highlights that row. Tapping the current language goes straight to the next
 * step. Tapping another one first asks for confirmation, sends the new code to the device, and
 * moves on only after the request succeeds. setDataInfo has to be called before the view is
 * created, because the view setup and both network calls read dataInfo.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.res.Resources;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.FragEasySpeakerBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;

public class FragAmazonLanguageChoose extends FragEasySpeakerBase implements IInitView {

    /**
     * Created in initLanguageList during onCreateView. The getLanguage callback writes the
     * selected code into it, which relies on onCreateView having run before onActivityCreated.
     */
    private LanguageAdapter languageAdapter;

    /**
     * Filled in initViews. The adapter's getSelectedTextColor reads it, so it must be set before
     * any row is drawn.
     */
    private Resources resources = null;

    private ListView listView;

    private TextView hintView, hintView2;

    /**
     * Stays empty until the device reports its language. chooseLanguage compares a tapped code
     * with it, so while it is empty every tap takes the confirmation path.
     */
    private String currentLanguage = "";

    private TextView deviceNameView = null;

    /**
     * Package-private; supplies the device (name, ssidName, ip) and the type passed to
     * FragTabUtils. While it is null, chooseLanguage and loadCurrentLanguage do nothing.
     */
    DataInfo dataInfo = null;

    private ImageView settingImage;

    /**
     * Decides in openNextStep whether the next screen replaces the fragment inside
     * LinkDeviceAddActivity or is added through FragTabUtils. It is also passed on to the next
     * fragment.
     */
    private boolean easyLinkMode = false;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setEasyLinkMode(boolean easyLinkMode) {
        this.easyLinkMode = easyLinkMode;
    }

    public boolean isEasyLinkMode() {
        return easyLinkMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept, so a second call reuses it. initViews, the listener and the
        // theme are still applied again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_chooselanguage, null);
        }
        initViews();
        setItemClickListener();
        applyLayoutAndTheme();
        // The list is filled last, after the click listener and theme are in place. The selected
        // code arrives later from loadCurrentLanguage.
        initLanguageList();
        return rootView;
    }

    private void initLanguageList() {
        List<AlexaLanItem> ll = AlexaUtils.getAlexaLanguages();
        languageAdapter = new LanguageAdapter();
        listView.setAdapter(languageAdapter);
        languageAdapter.setLanguages(ll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has built the adapter, so the callback can mark the selected
        // row.
        loadCurrentLanguage();
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        listView = (ListView) rootView.findViewById(R.id.vlist_lan);
        hintView = (TextView) rootView.findViewById(R.id.txt_hint);
        hintView2 = (TextView) rootView.findViewById(R.id.txt_hint_2);
        deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
        settingImage = (ImageView) rootView.findViewById(R.id.alexa_setting);

        // Both hint texts are looked up by key through SkinResourcesUtils rather than from
        // R.string.
        hintView.setText(SkinResourcesUtils.resolveString("alexa_Please_choose_your_preferred_language_for_Alexa_"));

        hintView2.setText(SkinResourcesUtils.resolveString("alexa_You_can_change_the_language_later_in___Amazon_Alexa_Settings___"));
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String name = dataInfo.deviceItem.name;
            // When the device has no name, the name shown falls back to its SSID name.
            if (StringUtils.isEmpty(name)) {
                name = dataInfo.deviceItem.ssidName;
            }

            if (deviceNameView != null) {
                FontUtil.setTextWithStyle(deviceNameView, name, 0);
            }
        }

    }

    @Override
    public void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are looked up by position, because getItemId returns 0 for every row. The
                // instanceof check also rejects null.
                Object obj = languageAdapter.getItem(position);
                if (obj != null && obj instanceof AlexaLanItem) {
                    AlexaLanItem lanItem = (AlexaLanItem) obj;
                    chooseLanguage(lanItem);
                }
            }
        });

    }

    private void chooseLanguage(AlexaLanItem lanItem) {
        // Without an activity there is nothing to show a dialog in, and without dataInfo there is
        // no device to change, so the tap is ignored.
        if (getActivity() == null || dataInfo == null) {
            return;
        }
        final String languageCode = lanItem.languageCode;
        // The item's confirmMessage becomes the body text of the confirmation dialog.
        final String key = lanItem.confirmMessage;

        // If the device already reported this exact code, no request is sent and the flow simply
        // continues.
        if (languageCode.equals(currentLanguage)) {
            openNextStep(dataInfo.deviceItem);
        } else {
            DlgLinkWarningNew linkWarningDlg = new DlgLinkWarningNew(getActivity());
            linkWarningDlg.setTitleText(SkinResourcesUtils.resolveString("adddevice_Are_you_sure_"));
            linkWarningDlg.setAliasText(key);
            linkWarningDlg.setButtonTexts(SkinResourcesUtils.resolveString("alexa_Cancel"),
                    SkinResourcesUtils.resolveString("adddevice_Yes__change"));
            linkWarningDlg.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    // With an empty code no request is made, and the dialog only closes.
                    if (!TextUtils.isEmpty(languageCode)) {
                        WAApplication.instance.showLoading(FragAmazonLanguageChoose.this.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Setting____"));
                        // The new code is sent to the device's IP. The next screen opens only in
                        // onSuccess2; onError2 shows a failure toast and leaves the user on this
                        // list.
                        AmazonRequestAction.setLanguage(dataInfo.deviceItem.ip, languageCode, new IOkHttpRequestCallback() {

                            @Override
                            public void onSuccess2(Object result) {
                                WAApplication.instance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);
                                WAApplication.instance.showToast(FragAmazonLanguageChoose.this.getActivity(), true,
                                        SkinResourcesUtils.resolveString("adddevice_Successfully_Set"));
                                // Reads deviceItem through the field at reply time, which is the
                                // same object chooseLanguage's caller would pass.
                                openNextStep(FragAmazonLanguageChoose.this.dataInfo.deviceItem);
                            }

                            @Override
                            public void onError2(Exception e) {
                                WAApplication.instance.showToast(FragAmazonLanguageChoose.this.getActivity(), true,
                                        SkinResourcesUtils.resolveString("adddevice_Set_fail"));
                                WAApplication.instance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);

                            }
                        });
                    }
                    // The dialog closes right after the request starts, without waiting for the
                    // reply. The loading indicator covers the wait.
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });

            linkWarningDlg.show();

        }
    }

    /**
     * Both branches map the value from AlexaUtils.getAlexaType the same way: 3 or 4 opens the
     * far-field success screen, 1 or 2 the login success screen, and 0 FragAmazonAlexa. Any other
     * value opens nothing. Both callers pass dataInfo.deviceItem, so the two branches read the
     * same device.
     */
    private void openNextStep(DeviceItem devItem) {
        if (isEasyLinkMode()) {
            // replaceFragment is only available on LinkDeviceAddActivity, so in easy-link mode any
            // other host makes this a no-op.
            if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
                return;
            }
            int type = AlexaUtils.getAlexaType(devItem);
            if (type == 3 || type == 4) {
                FragAmazonAlexaLoginSuccess_FarField fag = new FragAmazonAlexaLoginSuccess_FarField();
                fag.setDeviceData(dataInfo);
                // Tells the next screen whether it was reached from the device-linking flow; in
                // this branch the value is true.
                fag.setFromLinkFlow(isEasyLinkMode());
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fag, false);
            } else if (type == 1 || type == 2) {
                FragAmazonAlexaLoginSuccess fag = new FragAmazonAlexaLoginSuccess();
                fag.setDeviceData(dataInfo);
                fag.setFromLinkFlow(isEasyLinkMode());
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fag, false);
            } else if (type == 0) {
                // Type 0 is added through FragTabUtils even in easy-link mode, unlike types 1 to
                // 4.
                FragAmazonAlexa f = new FragAmazonAlexa();
                f.setDeviceInfo(dataInfo);
                // Inside the easy-link branch this always passes true.
                f.setAlexaEnabled(isEasyLinkMode());
                FragTabUtils.addFragment(getActivity(), dataInfo.type, f, false);
            }
        } else {
            int type = AlexaUtils.getAlexaType(dataInfo.deviceItem);
            if (type == 4 || type == 3) {
                FragAmazonAlexaLoginSuccess_FarField farField = new FragAmazonAlexaLoginSuccess_FarField();
                farField.setDeviceData(dataInfo);
                farField.setFromLinkFlow(isEasyLinkMode());
                // Outside easy-link mode every screen is added through FragTabUtils, under the tab
                // type stored in dataInfo.
                FragTabUtils.addFragment(getActivity(), dataInfo.type, farField, false);
            } else if (type == 2 || type == 1) {
                FragAmazonAlexaLoginSuccess loginSuccess = new FragAmazonAlexaLoginSuccess();
                loginSuccess.setDeviceData(dataInfo);
                loginSuccess.setFromLinkFlow(isEasyLinkMode());
                FragTabUtils.addFragment(getActivity(), dataInfo.type, loginSuccess, false);
            } else if (type == 0) {
                FragAmazonAlexa f = new FragAmazonAlexa();
                f.setDeviceInfo(dataInfo);
                // In this branch isEasyLinkMode() is false, so FragAmazonAlexa is created with
                // Alexa disabled.
                f.setAlexaEnabled(isEasyLinkMode());
                FragTabUtils.addFragment(getActivity(), dataInfo.type, f, false);
            }
        }
    }

    /**
     * Sets the base background and text colours. applyLayoutAndTheme calls this first, so its flat
     * and skin branches can then overwrite some of these values.
     */
    private void applyColorTheme() {
        Drawable db = null;
        if (GlobalConstant.solidBackground) {
            // With a solid background the configured colour is used; otherwise the launch image
            // fills the page.
            db = new ColorDrawable(GlobalUIConfig.backgroundColor);
        } else {
            db = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);

        }
        if (db != null) {
            rootView.setBackground(db);
        }
        if (deviceNameView != null) {
            deviceNameView.setTextColor(GlobalUIConfig.primaryTextColor);
            if (AppConfig.accentDeviceName) {
                // The accent colour overrides the primary colour set just above when the config
                // asks for it.
                deviceNameView.setTextColor(GlobalUIConfig.accentTextColor);
            }
        }
        if (hintView2 != null) {
            hintView2.setTextColor(GlobalUIConfig.secondaryTextColor);
        }

        if (settingImage != null) {
            // The Alexa settings icon is hidden on this page in every theme.
            settingImage.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setTextColor(GlobalUIConfig.primaryTextColor);
        }
    }

    @Override
    public void applyLayoutAndTheme() {
        applyColorTheme();
        LinearLayout v = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if (v != null) {
            // The cast assumes ll_devname sits inside a RelativeLayout in
            // frag_amazon_chooselanguage. CENTER_IN_PARENT then centres the device-name row.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            v.setLayoutParams(p);
        }

        // The flat theme replaces the colours from applyColorTheme, and its page background colour
        // replaces the background drawable. The skin theme replaces only the dot, the device name
        // and the background.
        if (AppConfig.flatTheme) {
            ImageView dot = (ImageView) rootView.findViewById(R.id.dot);
            if (dot != null) {
                dot.setBackgroundColor(GlobalUIConfig.contentTextColor);
            }
            hintView.setTextColor(GlobalUIConfig.contentTextColor);
            hintView2.setTextColor(GlobalUIConfig.secondaryTextColor);
            deviceNameView.setTextColor(GlobalUIConfig.contentTextColor);
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        } else if (AppConfig.skinTheme) {
            ImageView dot = (ImageView) rootView.findViewById(R.id.dot);
            {
                if (dot != null) {
                    dot.setBackgroundColor(GlobalUIConfig.primaryTextColor);
                }
                deviceNameView.setTextColor(GlobalUIConfig.primaryTextColor);
                rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            }

        }

    }

    /**
     * The loading indicator is shown with an empty message. It is hidden on both success and
     * error. On error currentLanguage stays empty and no row is highlighted.
     */
    private void loadCurrentLanguage() {
        if (dataInfo != null) {
            WAApplication.instance.showLoading(getActivity(), true, "");
            AmazonRequestAction.getLanguage(dataInfo.deviceItem.ip, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object result) {
                    WAApplication.instance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);
                    if (result != null) {
                        // The response body is taken as the language code as-is. The highlighted
                        // row is whichever item's languageCode equals it exactly.
                        OkHttpResponseItem os = (OkHttpResponseItem) result;
                        if (os != null) {
                            String lang = os.body;
                            if (lang != null) {
                                FragAmazonLanguageChoose.this.currentLanguage = lang;
                                languageAdapter.setSelectedLanguageCode(currentLanguage);
                            }
                        }
                    }
                }

                @Override
                public void onError2(Exception e) {
                    WAApplication.instance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);
                }
            });
        }

    }

    /**
     * Shows each language's displayName. The row whose code matches selectedLanguageCode gets the
     * selected background and text colour, and every other row gets the normal ones.
     */
    class LanguageAdapter extends BaseAdapter {

        private List<AlexaLanItem> languages;

        private String selectedLanguageCode = "";

        public void setSelectedLanguageCode(String selectedLanguageCode) {
            this.selectedLanguageCode = selectedLanguageCode;
            // Redraws the rows so the highlight moves as soon as the device's language is known.
            notifyDataSetChanged();
        }

        public void setLanguages(List<AlexaLanItem> languages) {
            this.languages = languages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of failing.
            return languages == null ? 0 : languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView lanView = null;
            // The row's TextView is stored as the view's tag, so a recycled row skips
            // findViewById. Background and colour are reset on every call, so a recycled row never
            // keeps a previous selection.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_alexa_language, null);
                lanView = ((TextView) convertView.findViewById(R.id.txt_lan));
                convertView.setTag(lanView);
            } else {
                lanView = (TextView) convertView.getTag();
            }
            AlexaLanItem lanItem = languages.get(position);
            lanView.setText(lanItem.displayName);
            if (lanItem.languageCode.equals(selectedLanguageCode)) {
                lanView.setBackground(createSelectedBackground());
                lanView.setTextColor(getSelectedTextColor());
            } else {
                lanView.setBackground(createNormalBackground());
                lanView.setTextColor(getNormalTextColor());
            }
            return convertView;
        }

        /**
         * In the skin theme this builds a StateListDrawable. Focused uses the default image,
         * pressed uses the highlighted one, and the empty state array is added last as the
         * fallback, because the first matching entry wins. Other themes tint btn_background2 with
         * the normal and pressed button colours.
         */
        private Drawable createNormalBackground() {
            if (AppConfig.skinTheme) {
                Drawable dft_s = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                        "alexa_chooselanguage_default");
                Drawable dft_h = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                        "alexa_chooselanguage_highlighted");

                StateListDrawable dft_normal = new StateListDrawable();
                dft_normal.addState(new int[] { android.R.attr.state_focused }, dft_s);
                dft_normal.addState(new int[] { android.R.attr.state_pressed }, dft_h);
                dft_normal.addState(new int[] {}, dft_s);
                return dft_normal;
            }
            else {
                Drawable pxShape = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources()
                        .getDrawable(R.drawable.btn_background2)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor,
                        GlobalUIConfig.buttonPressedColor));
                return pxShape;
            }
        }

        /**
         * In the skin theme the selected background is built from the same images as the normal
         * one, so only the text colour marks the chosen row. Other themes use btn_background3 with
         * the same tint.
         */
        private Drawable createSelectedBackground() {
            if (AppConfig.skinTheme) {
                Drawable dft_s = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                        "alexa_chooselanguage_default");
                Drawable dft_h = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                        "alexa_chooselanguage_highlighted");

                StateListDrawable dft_normal = new StateListDrawable();
                dft_normal.addState(new int[] { android.R.attr.state_focused }, dft_s);
                dft_normal.addState(new int[] { android.R.attr.state_pressed }, dft_h);
                dft_normal.addState(new int[] {}, dft_s);
                return dft_normal;
            } else {
                Drawable pxShape = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources()
                        .getDrawable(R.drawable.btn_background3)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor,
                        GlobalUIConfig.buttonPressedColor));
                return pxShape;
            }
        }

        /**
         * Normal and selected text colours swap roles between themes. With the skin theme, rows
         * use the primary colour and the selected row the content colour. Otherwise rows use the
         * content colour and the selected row white.
         */
        private int getNormalTextColor() {
            if (AppConfig.skinTheme) {
                return GlobalUIConfig.primaryTextColor;
            }
            else {
                return GlobalUIConfig.contentTextColor;
            }
        }

        private int getSelectedTextColor() {
            if (AppConfig.skinTheme) {
                return GlobalUIConfig.contentTextColor;
            } else {
                // Uses the Resources captured in initViews, which runs before any row is drawn.
                return resources.getColor(R.color.white);
            }
        }

    }

}
