/*
 * Shows the welcome screen of the direct-link flow: a greeting, a line naming the device, the
 * product icon, and two buttons. GET STARTED replaces this page with FragFabriqDirectStep1, and
 * HELP replaces it with FragFabriqDirectHelp. loadProductList must run before setupListeners and
 * setupContent, since both use the buttons and image it binds. onNext jumps the activity to the
 * device search step, and back clicks are swallowed.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.utils.BitmapUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragFabriqDirectStartPage extends FragDirectLinkBase implements IInitView {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    private View mView = null;
    private ImageView imgProductIcon = null;

    private Button btnAccept = null;
    private Button btnManual;
    private Resources res = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so later calls rebind the same widgets.
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_fabriq_direct_start_page, null);
        }
        loadProductList();
        setupListeners();
        setupContent();
        return mView;
    }

    public void loadProductList() {
        // res is set here and used later by loadProductImage for its fallback color.
        res = WAApplication.instance.getResources();
        textCongratulations = (TextView) mView.findViewById(R.id.vtxt1);
        text2 = (TextView) mView.findViewById(R.id.vtxt2);
        text3 = (TextView) mView.findViewById(R.id.vtxt3);
        text4 = (TextView) mView.findViewById(R.id.vtxt4);
        imgProductIcon = (ImageView) mView.findViewById(R.id.vimg1);
        btnAccept = (Button) mView.findViewById(R.id.vbtn1);
        btnManual = (Button) mView.findViewById(R.id.vbtn2);


        textCongratulations.setText(SkinResourcesUtils.resolveString("CONGRATULATIONS!"));
        // The resolved string is the format pattern and deviceTitle its only argument; if the
        // pattern has no placeholder, String.format ignores the extra argument and the title is
        // left out.
        String title = String.format(SkinResourcesUtils.resolveString("fabriq_txt_004"), this.deviceTitle);
        text2.setText(title);
        text3.setText(SkinResourcesUtils.resolveString("In order to setup your speaker, we need to connect your speaker to a Wi-Fi network."));
        btnAccept.setText(SkinResourcesUtils.resolveString("GET STARTED"));
        text4.setText(SkinResourcesUtils.resolveString("Already set up your speaker?"));
        btnManual.setText(SkinResourcesUtils.resolveString("HELP"));


    }

    TextView textCongratulations;
    TextView text2;
    TextView text3;
    TextView text4;

    public void setupListeners() {
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons differ in the fragment shown and in the second replaceFragment
                // argument, true here and false for HELP; both casts assume the host is a
                // LinkDeviceAddActivity.
                FragFabriqDirectStep1 f = new FragFabriqDirectStep1();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(f,true);
            }
        });
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFabriqDirectHelp f = new FragFabriqDirectHelp();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(f,false);
            }
        });
    }

    /**
     * The empty override skips the base handling, so a back click on this page does nothing.
     */
    @Override
    public void onBackClicked() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
    }

    @Override
    public void onNext() {
        // After the base step, the host is cast to LinkDeviceAddActivity and sent to the device
        // search step; a detached fragment would make getActivity null here.
        super.onNext();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment.
     */
    Handler handler = new Handler();

    public void setupContent() {
        loadProductImage();
    }

    /**
     * The icon is looked up in the app bitmap cache under emptyText. On a miss it is decoded from
     * the skin drawable with that name and stored, whatever the decode returned. A null bitmap
     * gives the image a transparent background instead.
     */
    private void loadProductImage() {
        if (mView != null) {
            /**加载产品icon**/

            Bitmap bmp = WAApplication.instance.getCachedBitmap(emptyText);

            if (null == bmp) {
                bmp = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId(emptyText));
                WAApplication.instance.cacheBitmap(emptyText, bmp);
            }
            if (bmp != null) {
                imgProductIcon.setImageBitmap(bmp);
            }
            else {
                imgProductIcon.setBackgroundColor(res.getColor(R.color.transparent));
            }

            // Builds a pressed-state background from two skin images, default and highlighted; it
            // is applied to the HELP button only when both the button and the drawable exist.
            StateListDrawable selectDrawable = ResourceManage.getInstance(getActivity())
                    .createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(),
                            "launchflow_devicesearchfail_fabriq_003_default",
                            "launchflow_devicesearchfail_fabriq_003_highlighted");

            if(null != btnManual) {
                if (null != selectDrawable) {
                    btnManual.setBackgroundDrawable(selectDrawable);
                }
            }
        }
    }


}
