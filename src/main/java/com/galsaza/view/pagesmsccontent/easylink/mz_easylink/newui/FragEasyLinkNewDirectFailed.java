/*
 * Shows the failure screen for the direct-connect setup flow and offers retry, help and cancel.
 * onCreateView inflates the layout once, fills texts and listeners, applies the theme, then asks
 * the selected device for its connect state via ApcliConfigAction.getConnectState. The on-screen
 * message always names the access point from LinkDeviceAddActivity.selectedApScanItem, decoded
 * from its hex SSID. The response body only decides whether showError updates the message at all.
 * Retry pops back through the fragment stack, help moves the host activity to LINK_HELP, and
 * cancel finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragEasyLinkNewZoloDevice;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragEasyLinkNewDirectFailed extends FragEasyLinkBackBase implements IInitView {
    /**
     * Set in onCreate, before any view exists, because applyTheme loads the failure icon through
     * it.
     */
    private Resources resources = null;
    private View rootView = null;
    private ImageView failedImage = null;
    private TextView messageText = null;
    private TextView helpText = null;
    private TextView retryText = null;
    private TextView cancelText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; the lookups and listener bindings below repeat on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_direct_failed, null);
        }
        LogsUtil.logVerbose("MUZO-UI", "直连失败");
        initViews();
        bindListeners();
        setupViews();
        setupNavigation(rootView);
        // The request is sent every time the view is created. Its callback may arrive after the
        // fragment detaches, which is why showError checks getActivity first.
        fetchDeviceInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchDeviceInfo() {
        // Shared selection from earlier setup steps; without it or its IP no request is made.
        final DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null || device.ip == null) {
            showError("error");
            return;
        }

        ApcliConfigAction.getConnectState(device.ip, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object object) {
                super.onSuccess2(object);
                // A null response is routed to onError2, so both failure paths reach showError
                // with a non-empty "error: ..." string.
                if (object == null) {
                    onError2(new Exception("error"));
                } else {
                    OkHttpResponseItem respItem = (OkHttpResponseItem) (object);
                    if (respItem == null) {
                        onError2(new Exception("error"));
                    } else {
                        LogsUtil.logVerbose("DIRECT-LINK", "onSuccess = " + respItem.body);
                        // The body only gates the update; the displayed text comes from the
                        // selected access point's SSID.
                        showError(respItem.body);
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                showError("error: " + error.getMessage());
            }
        });
    }


    public void initViews() {
        // Both navigation arrows are hidden, so the screen is left only through retry, help or
        // cancel.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        failedImage = (ImageView) rootView.findViewById(R.id.img_failed);
        messageText = (TextView) rootView.findViewById(R.id.tvfailed);
        retryText = (TextView) rootView.findViewById(R.id.vtxt_retry);
        cancelText = (TextView) rootView.findViewById(R.id.cancel_all);
        helpText = (TextView) rootView.findViewById(R.id.help);
        setupTexts();
    }

    private void setupTexts() {
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
        if (retryText != null) {
            retryText.setText(SkinResourcesUtils.resolveString("adddevice_Try_Again"));
        }
        if (helpText != null) {
            helpText.setText(SkinResourcesUtils.resolveString("adddevice_Help"));
            // setFlags replaces the paint's whole flag set with just the underline flag.
            helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if (cancelText != null) {
            cancelText.setText(SkinResourcesUtils.capitalizeWords(SkinResourcesUtils.resolveString("adddevice_Cancel_setup")));
        }
        // Only non-zolo variants fill the message here; setupViews fills it again for all
        // variants.
        if (!AppConfig.zoloUi) {
            showError("error");
        }
    }

    public void bindListeners() {
        // Retry pops 3 back-stack entries in every variant. The zolo variant pops one more, or two
        // more when FragEasyLinkNewZoloDevice.wpsTapped is set, so it pops 4 or 5 in total.
        // retryText is used without a null check, so every layout must contain it.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (AppConfig.zoloUi) {
                        if (FragEasyLinkNewZoloDevice.wpsTapped) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();

                }
            }
        });

        if (helpText != null) {
            // Help casts the host to LinkDeviceAddActivity, so this fragment must be hosted by
            // that activity.
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_HELP);
                }
            });
        }

        if (cancelText != null) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel ends the whole host activity and with it the add-device flow.
                    getActivity().finish();
                }
            });
        }
    }

    private void showError(String s) {
        // Guards against late network callbacks that arrive after the fragment detaches.
        if (getActivity() == null) {
            return;
        }
        // An empty string or a missing access point leaves the message unchanged.
        if (StringUtils.isEmpty(s) || LinkDeviceAddActivity.selectedApScanItem == null){
            return;
        }

        // The stored SSID is hex-encoded; a null decode result leaves the message as it was.
        String hex = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
        if (hex != null && messageText != null) {
            messageText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), hex));
        }

    }

    public void setupViews() {
        // Sets the same message as showError, but without the non-empty string gate.
        if (LinkDeviceAddActivity.selectedApScanItem != null) {
            String hex = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
            if (hex != null && messageText != null) {
                messageText.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), hex));
            }
        }
        applyTheme();
    }

    public void applyTheme() {
        applyTheme(rootView);
        if (messageText != null) {
            messageText.setTextColor(GlobalUIConfig.contentTextColor);
        }
        // The retry button background is themed the same way as the other setup buttons: wrapped,
        // then tinted with the normal/pressed list when available.
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnNormalColor, GlobalUIConfig.btnPressedColor);
        Drawable wd = SkinResourcesUtils.wrapDrawable(d);
        if (cl != null) {
            wd = SkinResourcesUtils.tintDrawableWithList(wd, cl);
        }
        if (d != null) {
            if (retryText != null) {
                retryText.setBackground(wd);
                retryText.setTextColor(GlobalUIConfig.btnTextColor);
            }
        }

        if (cancelText != null) {
            cancelText.setTextColor(GlobalUIConfig.accentColor);
        }
        if (helpText != null) {
            helpText.setTextColor(GlobalUIConfig.accentColor);
        }
        // The failure icon is tinted with the accent colour. The voxx branch sets the same
        // drawable again, and the zolo branch replaces it with the skin-resolved version.
        d = resources.getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
        d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.accentColor);
        if (d != null && failedImage != null) {
            failedImage.setImageDrawable(d);
        }
        if (AppConfig.voxxUi) {
            if (d != null && failedImage != null) {
                failedImage.setImageDrawable(d);
            }
        } else if (AppConfig.zoloUi) {
            applyLargeTextStyle();
        }
    }

    /**
     * Assumes all four text views exist, since none is null-checked.
     */
    private void applyLargeTextStyle() {
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));

        // Looked up by name through the skin resources, so a skin can supply its own failure icon.
        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addfail_001_an_2");
        d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.accentColor);
        if (d != null && failedImage != null) {
            failedImage.setImageDrawable(d);
        }
    }

    /**
     * Bound to the main looper; its handleMessage only defers to the base class.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
}
