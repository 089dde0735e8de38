/*
 * Shows the "Alexa is ready" screen after an Alexa login, for one device. onCreateView inflates
 * the layout only once and keeps it, then runs initView, bindSlots and initUtils in that order.
 * initView finds the views, fills in the texts, and picks either a GIF or the static success
 * images. bindSlots wires Next to the option fragment and wires the done and settings controls.
 * initUtils applies theme colors. setDeviceData and setFromLinkFlow have to be called before the
 * view is created, because initView and the click handlers read those fields. onResume reveals the
 * third static image two seconds later unless a GIF was chosen.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FragAmazonAlexaLoginSuccess extends FragAmazonBase implements IInitView {
    public static WeakReference<AmazonAlexaAnimUtil> animUtil = null;
    private static HashMap<Integer, Integer> idMap = null;
    private Button nextButton;
    TextView hintText;
    private View rootView = null;
    private Resources resources = null;
    private ImageView firstImage = null;
    private ImageView secondImage = null;
    DataInfo deviceData = null;
    private TextView titleText;
    private boolean fromLinkFlow = false;
    /**
     * With no Looper argument, this Handler binds to the looper of the thread that builds the
     * fragment. handleMessage runs only for sent messages; the Runnable posted in onResume skips
     * it.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (delayedImage != null) {
                delayedImage.setVisibility(View.VISIBLE);
            }
        }

    };
    private final int typeFirst = 1;
    private final int typeSecond = 2;


    public void setDeviceData(DataInfo devData) {
        this.deviceData = devData;
    }

    public void setFromLinkFlow(boolean mLinkFlow) {
        this.fromLinkFlow = mLinkFlow;
    }

    public boolean isFromLinkFlow() {
        return fromLinkFlow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set to true only when onCreateView inflates rootView itself, and nothing shown resets it.
     * The two named-drawable GIF choices in initView depend on it.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached so a recreated view reuses the same hierarchy. Inflating
        // with a null parent means the container's layout params are not applied.
        if (rootView == null) {
            viewCreated = true;
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success, null);
        }

        // These three run on every onCreateView, including when rootView is reused, so the views
        // are looked up again and the click listeners are replaced. bindSlots and initUtils use
        // nextButton, so initView has to run first.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reveal the third image after a short delay
        if (delayHandler != null)
            delayHandler.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() != null)

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (delayedImage != null && !gifShown) {
                                    delayedImage.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                }
            }, 2000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        firstImage = (ImageView) rootView.findViewById(R.id.vimg1);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);
        delayedImage = (ImageView) rootView.findViewById(R.id.vimg3);
        hintText = (TextView) rootView.findViewById(R.id.vtxt2);

        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        extraImage = (ImageView) rootView.findViewById(R.id.vimg4);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);

        // The device name text is filled only when both the device data and its item exist;
        // otherwise it keeps its layout text.
        if (deviceData != null && deviceData.deviceItem != null) {

            String deviceName = deviceData.deviceItem.name;
            if (StringUtils.isEmpty(deviceName))
                deviceName = deviceData.deviceItem.name;
            if (deviceNameText != null)
                FontUtil.setTextWithStyle(deviceNameText, deviceName, 0);
        }
        titleText.setText(SkinResourcesUtils.resolveString("alexa_Alexa_is_ready"));
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("alexa_Next"), 0);
        if (hintText != null)
            FontUtil.setTextWithStyle(hintText, SkinResourcesUtils.resolveString("alexa_Please_press_the_Alexa_button_to_start_talking_to_Alexa_"), 0);
        initPageView(rootView);

        // prefer a skin-provided animation, then the device-specific one, else the static images
        int imgId = WAApplication.instance.getResources().getIdentifier("alexa_anim_near", "drawable", WAApplication.instance.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in the package. If
        // alexa_anim_near resolves to a nonzero id and viewCreated is true, that GIF is used.
        // Otherwise amazon_alexa_001 is tried the same way, then the device-specific id, and
        // finally the static images.
        if (imgId != 0 && viewCreated)
            showGif(imgId);
        else {
            imgId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
            if (imgId != 0 && viewCreated)
                showGif(imgId);
            else {
                if (deviceData != null) {
                    // The device-specific drawable comes from AlexaUtils; a returned id of 0 means
                    // there is none, and the code falls through to the static images.
                    imgId = AlexaUtils.getAlexaDrawableId(deviceData.deviceItem);
                    if (imgId != 0) {
                        showGif(imgId);
                        return;
                    }
                }
                showDefaultImages();

            }
        }
    }

    private boolean gifShown = false;

    /**
     * Hides the three static images (vimg1 to vimg3) and plays the given resource in the GifView.
     * Setting gifShown first keeps the delayed reveal in onResume from bringing vimg3 back.
     */
    private void showGif(int imgId) {
        gifShown = true;
        rootView.findViewById(R.id.vimg1).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg2).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg3).setVisibility(View.GONE);
        GifView imgView = (GifView) rootView.findViewById(R.id.gif);
        imgView.setVisibility(View.VISIBLE);
        imgView.setMovieResource(imgId);
    }

    @Override
    public void bindSlots() {
        // Both branches build the same FragAmazonAlexaOption with this device data and link mode;
        // only the host differs. In link flow the activity is cast to LinkDeviceAddActivity, which
        // fails for any other host. Otherwise the fragment is added through FragTabUtils under
        // deviceData.type.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromLinkFlow()) {
                    FragAmazonAlexaOption fragAmazonAlexaAddDevice = new FragAmazonAlexaOption();
                    fragAmazonAlexaAddDevice.setDeviceInfo(deviceData);
                    fragAmazonAlexaAddDevice.setLinkMode(isFromLinkFlow());
                    LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
                    act.replaceFragment(fragAmazonAlexaAddDevice, false);
                } else {
                    FragAmazonAlexaOption fragAmazonAlexaAddDevice = new FragAmazonAlexaOption();
                    fragAmazonAlexaAddDevice.setDeviceInfo(deviceData);
                    fragAmazonAlexaAddDevice.setLinkMode(isFromLinkFlow());
                    FragTabUtils.addFragment(getActivity(), deviceData.type, fragAmazonAlexaAddDevice, false);
                }
            }
        });

        if (doneButton != null)
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFromLinkFlow()) {
                        getActivity().finish();
                        AlbumMetadataUpdater.getInstance().slideToDeviceList();
                    } else {

                        if (getActivity() instanceof MusicContentPagersActivity)
                            ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                        else
                            getActivity().finish();
                    }
                }
            });

        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings screen gets the device's IP as the "ip" extra; deviceData and
                    // its item have to be set by the time it is tapped.
                    Intent next = new Intent(getActivity(), AlexaSettingsActivity.class);
                    next.putExtra("ip", deviceData.deviceItem.ip);
                    startActivity(next);
                }
            });
        }
    }

    @Override
    public void initUtils() {
        applyThemeAll();
    }

    /**
     * The Next background is alexa_button1 wrapped and then tinted with a color state list, so the
     * button shows buttonNormalColor at rest and buttonPressedColor while pressed.
     */
    public void applyTheme() {
        if (hintText != null)
            hintText.setTextColor(GlobalUIConfig.primaryTextColor);

        if (titleText != null)
            titleText.setTextColor(GlobalUIConfig.primaryTextColor);

        Drawable dr1 = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        dr1 = SkinResourcesUtils.wrapDrawable(dr1);

        int normal = GlobalUIConfig.buttonNormalColor;
        int pressed = GlobalUIConfig.buttonPressedColor;
        ColorStateList list = SkinResourcesUtils.createColorStateList(normal, pressed);
        Drawable newDrawable = SkinResourcesUtils.tintDrawableWithList(dr1, list);
        nextButton.setBackground(newDrawable);
        nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
    }

    private void applyThemeAll() {
        applyTheme();
        // The content background color is applied only when the custom theme is enabled; otherwise
        // the layout's own background stays.
        if (AppConfig.customThemeEnabled) {
            rootView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        }
    }

    private void showDefaultImages() {
        // Used when no GIF resource was found; AlexaUtils chooses the icons for the device item
        // and fills the three image views.
        AlexaUtils.showSuccessIcon(deviceData.deviceItem, firstImage, secondImage, delayedImage);

    }

    private ImageView extraImage = null;
    ImageView delayedImage = null;
    private ImageView settingsIcon = null;
    private Button doneButton = null;
    private TextView deviceNameText = null;
    Animation ringAnim = null;
    Animation ringAltAnim = null;
    Animation fadeAnim = null;

    private Animation.AnimationListener fadeListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Restarting fadeAnim when it ends replays the fade on delayedImage in a loop for as
            // long as this listener is attached.
            delayedImage.startAnimation(fadeAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };

    private Animation.AnimationListener ringListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Restarting ringAnim on secondImage each time it ends makes the ring animation repeat
            // without end.
            secondImage.startAnimation(ringAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };

    private Animation.AnimationListener ringAltListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Same looping pattern as ringListener, but it replays ringAltAnim on secondImage.
            secondImage.startAnimation(ringAltAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };
}
