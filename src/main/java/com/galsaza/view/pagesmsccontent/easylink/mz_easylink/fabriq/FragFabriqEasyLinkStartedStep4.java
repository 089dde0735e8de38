/*
 * Shows the final Alexa step of the device-add flow: a fixed title and description, a row of
 * skinned images, and a continue button that decides where the flow goes next. onCreateView
 * inflates the layout once, then always runs initViews, setClickListeners and setupBackgrounds in
 * that order, since the listeners and the background loading use the views that initViews finds.
 * On the Villo build, continue opens a completion page. Otherwise it reads the activity's current
 * device and either asks the device for its Amazon login state, ending on the Alexa ready-info
 * page, or closes the activity. The background bitmap goes through the application's bitmap cache,
 * and onDestroy drops that entry again.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.ResourceManage;
import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.zalsabex.SkinResourcesValue;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.fabriq.FragAmazonAlexaVilloCompletion;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

/**
 * 显示alexa信息
 */
public class FragFabriqEasyLinkStartedStep4 extends FragEasyLinkBackBase implements IInitView {

    public static boolean alexaPending = false;
    public static DeviceItem pendingDevice = null;
    public static boolean deviceAdded = false;

    private View rootView = null;

    private ImageView backgroundImage = null;

    private ImageView alexaLinkImage = null;
    private ImageView secondImage = null;
    private ImageView thirdImage = null;
    private ImageView fourthImage = null;
    private ImageView fifthImage = null;

    private TextView titleText = null;
    private TextView descriptionText = null;

    private Button continueButton = null;

    private Resources resources = null;

    /**
     * Bound to the looper of the thread that constructs the fragment; the Amazon callbacks post
     * their page switch through it, and it also re-enables the continue button after the delay.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a recreated fragment view reuses the same
        // tree, while the three setup calls below still run on every call and rebind to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_started4, null);
        }
        initViews();
        setClickListeners();
        setupBackgrounds();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void initViews() {
        // Kept for the colour lookups in loadBackgrounds and applyAlexaStyle, which therefore must
        // run after initViews.
        resources = WAApplication.instance.getResources();

        backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
        alexaLinkImage = (ImageView) rootView.findViewById(R.id.vimg2);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg4);
        thirdImage = (ImageView) rootView.findViewById(R.id.vimg5);
        fourthImage = (ImageView) rootView.findViewById(R.id.vimg6);
        fifthImage = (ImageView) rootView.findViewById(R.id.vimg7);

        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);

        continueButton = (Button) rootView.findViewById(R.id.vbtn1);

        // The English phrase itself is the key passed to the skin string resolver.
        titleText.setText(SkinResourcesUtils.resolveString("MUSIC ANYWHERE"));
        descriptionText.setText(SkinResourcesUtils.resolveString(
                "Dual pairing settings mean you'll never be without your music. Wifi for at home. Bluetooth for on the go."));
        // Upper-casing happens after the lookup, so the button shows capitals whatever case the
        // resolved string uses.
        continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());

        // The fourth image is forced visible whatever the layout declares; the third may later be
        // hidden by applyAlexaStyle.
        fourthImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setClickListeners() {
        // Tapping the Alexa image jumps the activity to the LINK_ALEXA_3 step; the cast requires
        // the host to be a LinkDeviceAddActivity.
        alexaLinkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_3, true);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the Villo build the device lookup is skipped entirely and the completion page
                // replaces this one.
                if (AppConfig.isVillo) {
                    FragAmazonAlexaVilloCompletion alexaVillo = new FragAmazonAlexaVilloCompletion();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaVillo, true);
                } else {
                    // The button stays disabled for 500 ms, so a second tap in that window does
                    // nothing instead of starting a second login query.
                    continueButton.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            continueButton.setEnabled(true);
                        }
                    }, 500);

                    // 查询设备登录alexa信息
                    final DeviceItem devitem = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
                    // With no current device nothing happens beyond the brief disable: no query
                    // runs and the activity stays open.
                    if (devitem != null) {
                        LogsUtil.logVerbose("EZLINK",
                                "devitem.project: " + devitem.deviceModel + " devitem.deviceProperty.release: " + devitem.deviceProperty.release);
                        // deviceProperty must be non-null here, since the log line and these tests
                        // read its fields. Whether or not model and release are set, the outcome
                        // depends on the same two tests: a non-empty alexaVersion together with
                        // the global alexaEnabled flag starts the login query, and anything else
                        // finishes the activity. Example: alexaVersion empty with alexaEnabled
                        // true finishes the activity.
                        if (devitem.deviceModel != null && !TextUtils.isEmpty(devitem.deviceProperty.release)) {
                            if (!StringUtils.isEmpty(devitem.deviceProperty.alexaVersion) && GlobalConstant.alexaEnabled) {
                                startAlexaLogin(devitem);
                            } else {
                                getActivity().finish();
                            }
                        } else {
                            if (!StringUtils.isEmpty(devitem.deviceProperty.alexaVersion) && GlobalConstant.alexaEnabled) {
                                startAlexaLogin(devitem);
                            } else {
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a blocking loading indicator, then asks the device for its Alexa login state; both
     * callbacks can end on the ready-info page, with the logged-in flag set only for the "login"
     * status.
     */
    private void startAlexaLogin(final DeviceItem deviceItem) {
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        AmazonRequestAction.getUserInfo(deviceItem, "ALEXA", new AmazonRequestAction.IAmazonLoginCallback() {
            @Override
            public void onSuccess(final AmazonLoginInfo info) {
                // The indicator is hidden first, on whatever thread delivers the callback; only
                // the page switch is posted to the handler.
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the two exact statuses are handled; any other value leaves this
                            // page showing with the indicator already hidden.
                            if (info.status.equals("login")) {
                                showAlexaReadyInfo(deviceItem, true);
                            } else if (info.status.equals("not login")) {
                                showAlexaReadyInfo(deviceItem, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int arg0, Exception arg1) {
                // A failed query is treated as not logged in: the ready-info page still opens,
                // then a failure toast is shown and the indicator is hidden.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReadyInfo(deviceItem, false);
                        WAApplication.instance.showToast(getActivity(), true,
                                SkinResourcesUtils.resolveString("adddevice_Fail"));
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        });
    }

    /**
     * Wraps the device in a DataInfo whose type carries the container id vlink_add_frame, and
     * marks the target page as part of the link flow before swapping it in. If the fragment is
     * detached when the callback runs, the new page is built but dropped.
     */
    private void showAlexaReadyInfo(DeviceItem deviceItem, boolean isLoggedIn) {
        FragAmazonAlexaReadyInfo fragAlexaInfo = new FragAmazonAlexaReadyInfo();
        DataInfo disInfo = new DataInfo();
        disInfo.deviceItem = deviceItem;
        disInfo.type = R.id.vlink_add_frame;
        fragAlexaInfo.setDeviceInfo(disInfo);
        fragAlexaInfo.setLoggedIn(isLoggedIn);
        fragAlexaInfo.setInLinkFlow(true);
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.replaceFragment(fragAlexaInfo, false);
    }

    @Override
    public void setupBackgrounds() {
        loadBackgrounds();
    }

    @SuppressWarnings("deprecation")
    @TargetApi(16)
    private void loadBackgrounds() {
        if (rootView != null) {
            // The bitmap is looked up in the application cache under its skin key, decoded only on
            // a miss and then stored, so repeat visits skip decoding until onDestroy removes the
            // entry.
            Bitmap b1 = WAApplication.instance.getCachedBitmap("sourcemanage_alexa_008");
            if (b1 == null) {
                b1 = BitmapUtil.decodeResource(WAApplication.instance.getResources(),
                        SkinResourcesID.getDrawableId("sourcemanage_alexa_008"));
                WAApplication.instance.cacheBitmap("sourcemanage_alexa_008", b1);
            }
            BitmapUtil.fitImageView(backgroundImage, b1, 0.5f);

            // A failed decode leaves a transparent background instead of an image.
            if (b1 != null) {
                backgroundImage.setImageBitmap(b1);
            } else {
                backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            Drawable alexaButtonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button11);
            if (alexaButtonDrawable != null) {
                // Bounds are set to the drawable's minimum size before it becomes the background.
                alexaButtonDrawable.setBounds(0, 0, alexaButtonDrawable.getMinimumWidth(),
                        alexaButtonDrawable.getMinimumHeight());
                alexaLinkImage.setBackgroundDrawable(alexaButtonDrawable);
            }

            // The second, third and fourth images all use the same skin drawable, each fetched
            // separately; a missing drawable falls back to transparent, as it does for the fifth.
            Drawable backgrounSecondnDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                    "sourcemanage_alexa_003_default");
            if (backgrounSecondnDrawable != null) {
                secondImage.setBackgroundDrawable(backgrounSecondnDrawable);
            } else {
                secondImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            Drawable backgrounThirdDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                    "sourcemanage_alexa_003_default");
            if (backgrounThirdDrawable != null) {
                thirdImage.setBackgroundDrawable(backgrounThirdDrawable);
            } else {
                thirdImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            Drawable backgrounFourthDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                    "sourcemanage_alexa_003_default");
            if (backgrounFourthDrawable != null) {
                fourthImage.setBackgroundDrawable(backgrounFourthDrawable);
            } else {
                fourthImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            Drawable backgroundFifthDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0,
                    "sourcemanage_alexa_002");
            if (backgroundFifthDrawable != null) {
                fifthImage.setBackgroundDrawable(backgroundFifthDrawable);
            } else {
                fifthImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // Continue gets a state-list background built from the default and highlighted skin
            // images; if none can be built, the layout's own background stays.
            ResourceManage rm = ResourceManage.getInstance(getActivity());
            StateListDrawable drall = rm.createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(),
                    "sourcemanage_alexa_009_default", "sourcemanage_alexa_009_highlighted");
            if (drall != null) {
                drall.setBounds(0, 0, drall.getMinimumWidth(), drall.getMinimumHeight());
                continueButton.setBackgroundDrawable(drall);
            }

            // Runs last, so on the Villo build its background and colours replace the ones set
            // above.
            if (AppConfig.isVillo) {
                applyAlexaStyle();
            }
        }
    }

    /**
     * Villo styling: hides the third image, uses color_f1f1f1 for the page, the shared content
     * colour for both texts, and white text on an alexa_button8 background for continue.
     */
    private void applyAlexaStyle() {
        thirdImage.setVisibility(View.GONE);
        rootView.setBackgroundColor(resources.getColor(R.color.color_f1f1f1));
        titleText.setTextColor(GlobalUIConfig.contentTextColor);
        descriptionText.setTextColor(GlobalUIConfig.contentTextColor);
        continueButton.setBackgroundResource(R.drawable.alexa_button8);
        continueButton.setTextColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached bitmaps by key, including the one loadBackgrounds stored, so the next
        // creation decodes it again; System.gc only requests a collection.
        WAApplication.instance.removeCachedBitmap("sourcemanage_alexa_001r");
        WAApplication.instance.removeCachedBitmap("sourcemanage_alexa_006");
        WAApplication.instance.removeCachedBitmap("sourcemanage_alexa_007");
        WAApplication.instance.removeCachedBitmap("sourcemanage_alexa_008");
        System.gc();
    }


}
