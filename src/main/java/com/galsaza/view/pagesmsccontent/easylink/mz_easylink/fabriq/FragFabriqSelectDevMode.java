/*
 * Lets the user pick one of two speaker models to set up, then moves the add-device flow on. Each
 * button stores a model number in the shared static currentStep of FragEasyLinkBackBase (2 for the
 * first button, 1 for the second) before navigating, and initViews resets it to 0 whenever the
 * view is built. A broadcast receiver, registered in onCreate and removed in onDestroyView, sends
 * the flow back to the device search step when a "wifi disconnected" broadcast arrives. Back
 * returns to search when no UPnP devices are known and otherwise closes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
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
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalUIConfig;

public class FragFabriqSelectDevMode extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;

    private ImageView backgroundImage = null;

    private TextView welcomeText = null;
    private TextView setupText = null;
    private TextView modelPromptText = null;

    private Button chorusButton = null;
    private Button riffButton = null;

    /**
     * Read when the fragment is constructed, so WAApplication.instance must already exist by then.
     */
    private Resources resources = WAApplication.instance.getResources();

    /**
     * Guards both register and unregister, so neither runs twice in a row and a receiver is never
     * unregistered without having been registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and kept, while the setup calls below rebind to it on every
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_select_devmode, null);
        }
        initViews();
        setClickListeners();
        setupBackgrounds();

        return rootView;
    }

    @Override
    public void initViews() {
        welcomeText = (TextView) rootView.findViewById(R.id.vtxt1);
        setupText = (TextView) rootView.findViewById(R.id.vtxt2);
        modelPromptText = (TextView) rootView.findViewById(R.id.vtxt3);
        backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
        chorusButton = (Button) rootView.findViewById(R.id.vbtn1);
        riffButton = (Button) rootView.findViewById(R.id.vbtn2);

        welcomeText.setText(SkinResourcesUtils.resolveString("WELCOME!"));
        chorusButton.setText(SkinResourcesUtils.resolveString("CHORUS"));
        riffButton.setText(SkinResourcesUtils.resolveString("RIFF"));
        // Filled with an empty string, so the %s placeholder simply disappears from the shown
        // sentence.
        setupText.setText(String.format(SkinResourcesUtils.resolveString("Let's setup your %s speaker."), ""));
        modelPromptText.setText(String.format(
                SkinResourcesUtils.resolveString("Please choose the model of %s speaker you would like to setup."),
                SkinResourcesUtils.resolveString("app_title")));

        // This is the same static that the buttons set, so building the view clears any earlier
        // model choice.
        currentStep = 0;
    }

    @Override
    public void setClickListeners() {
        chorusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is stored before navigating, so the next step already sees the chosen
                // model.
                FragEasyLinkBackBase.currentStep = 2;
                navigateNextStep();
            }
        });

        riffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragEasyLinkBackBase.currentStep = 1;
                navigateNextStep();
            }
        });
    }

    private void navigateNextStep() {
        // The static isFromLinkLoader flag picks the next step: LINK_DEVICES_ADDED when set,
        // otherwise the first add step.
        if (LinkDeviceAddActivity.isFromLinkLoader) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADDED, true);
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP1, true);
        }
    }

    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the disconnect action passes this test, since it cannot also equal the
            // connected string; a connected broadcast leaves the page as it is.
            if (!action.equals("wifi  connected") && action.equals("wifi disconnected")) {
                // jump back to connect setup page
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
            }
        }
    };

    private void registerWifiReceiver() {
        // Registered on the activity, so unregistering must go through the same activity while it
        // is still attached.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            getActivity().registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void goBack() {
        if (getActivity() != null) {
            // With zero UPnP devices, back returns to the search step; with at least one, it
            // closes the activity.
            if(WAUpnpDeviceManager.getInstance().getDeviceCount() <= 0) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void setupBackgrounds() {
        loadBackgrounds();
    }

    private void loadBackgrounds() {
        // Same cache pattern as the Alexa step: look up by skin key, then decode and store on a
        // miss.
        Bitmap b1 = WAApplication.instance.getCachedBitmap("deviceaddflow_selectdevice_001");
        if (b1 == null) {
            b1 = BitmapUtil.decodeResource(WAApplication.instance.getResources(),
                    SkinResourcesID.getDrawableId("deviceaddflow_selectdevice_001"));
            WAApplication.instance.cacheBitmap("deviceaddflow_selectdevice_001", b1);
        }
        if (b1 != null) {
            backgroundImage.setImageBitmap(b1);
        } else {
            backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        ResourceManage rm = ResourceManage.getInstance(getActivity());
        StateListDrawable drall = rm.createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(),
                "global_launchflow_fabriq_002_default", "global_launchflow_fabriq_002_highlighted");
        // Each button gets its own StateListDrawable built from the same two images, since one
        // drawable instance keeps pressed state and a callback for a single view.
        chorusButton.setBackgroundDrawable(drall);

        rm = ResourceManage.getInstance(getActivity());
        drall = rm.createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(),
                "global_launchflow_fabriq_002_default", "global_launchflow_fabriq_002_highlighted");
        riffButton.setBackgroundDrawable(drall);

        // Only the welcome title takes the global title colour; the other texts keep the layout's
        // colours.
        welcomeText.setTextColor(GlobalUIConfig.titleTextColor);
    }

}
