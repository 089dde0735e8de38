/*
 * Offers two speaker models and records the choice in the static FragEasyLinkBackBase.currentStep,
 * which later pages read to pick their images: 2 for CHORUS and 1 for RIFF. Each button also
 * passes index 0 or 1 to onProductChanged and selectProduct, then replaces this page with the
 * start page or with step 1, depending on LinkDeviceAddActivity.isFromLinkLoader. A receiver for
 * two custom wifi actions is registered in onCreate and unregistered in onDestroyView, and both of
 * its branches are empty. The background image goes through the application bitmap cache.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

public class FragFabriqDirectDeviceList extends FragDirectLinkBase implements IInitView {
    private View rootView = null;
    private ImageView backgroundImage = null;
    private TextView pageTitle, subtitle, hintText;
    private Button riffButton;
    private Button chorusButton;

    private Resources resources = WAApplication.instance.getResources();

    /**
     * Guards register and unregister so each runs at most once per pairing; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action strings must match the filter exactly, including the double space in the
            // first one.
            if (action.equals("wifi  connected")) {

            } else if (action.equals("wifi disconnected")) {

            }
        }
    };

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
        // The layout is inflated once and reused, but the views are bound and the listeners set
        // again on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_select_devmode1, null);
        }
        loadProductList();
        setListeners();
        initData();
        return rootView;
    }


    public void loadProductList() {

        pageTitle = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitle = (TextView) rootView.findViewById(R.id.vtxt2);
        hintText = (TextView) rootView.findViewById(R.id.vtxt3);
        backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
        chorusButton = (Button) rootView.findViewById(R.id.vbtn1);
        riffButton = (Button) rootView.findViewById(R.id.vbtn2);

        pageTitle.setText(SkinResourcesUtils.resolveString("WELCOME!"));
        chorusButton.setText(SkinResourcesUtils.resolveString("CHORUS"));
        riffButton.setText(SkinResourcesUtils.resolveString("RIFF"));
        // The %s in the subtitle is filled with an empty string.
        subtitle.setText(String.format(SkinResourcesUtils.resolveString("Let's setup your %s speaker."), ""));
        // The hint's %s is filled with the resolved app_title string.
        hintText.setText(String.format(SkinResourcesUtils.resolveString("Please choose the model of %s speaker you would like to setup."), SkinResourcesUtils.resolveString("app_title")));
    }

    public void setListeners() {
        chorusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step value is stored before the next page is created, so that page already
                // sees the choice when it reads currentStep.
                FragEasyLinkBackBase.currentStep = 2;
                onProductChanged(0);
                selectProduct(0);
                openNextPage();
            }
        });

        riffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RIFF pairs step 1 with product index 1, unlike CHORUS, which pairs step 2 with
                // index 0.
                FragEasyLinkBackBase.currentStep = 1;
                onProductChanged(1);
                selectProduct(1);
                openNextPage();

            }
        });
    }

    private void openNextPage() {

        // The cast requires the host activity to be LinkDeviceAddActivity; the static flag decides
        // which of the two pages comes next.
        if (LinkDeviceAddActivity.isFromLinkLoader) {
            FragFabriqDirectStartPage fragmentToShow = new FragFabriqDirectStartPage();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragmentToShow, true);
        } else {
            FragFabriqDirectStep1 fragmentToShow = new FragFabriqDirectStep1();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragmentToShow, true);
        }

    }

    /**
     * Empty, so going back from this page does nothing here.
     */
    @Override
    public void onPrevious() {

    }

    private void registerWifiReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("wifi  connected");
            intentFilter.addAction("wifi disconnected");
            // Called from onCreate, where getActivity already returns the host activity.
            getActivity().registerReceiver(wifiReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
    }

    public void initData() {

        loadBackgroundImage();
    }

    private void loadBackgroundImage() {
        // The cache is checked first; a decoded bitmap is stored under the same key and is not
        // evicted by this page.
        Bitmap bitmap = WAApplication.instance.getCachedBitmap("deviceaddflow_selectdevice_001");
        if (bitmap == null) {
            bitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("deviceaddflow_selectdevice_001"));
            WAApplication.instance.cacheBitmap("deviceaddflow_selectdevice_001", bitmap);
        }
        // If decoding also gives null, the view gets a transparent background instead of an image.
        if (bitmap != null) {
            backgroundImage.setImageBitmap(bitmap);
        } else {
            backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }
    }
}
