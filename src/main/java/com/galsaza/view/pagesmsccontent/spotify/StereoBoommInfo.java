package com.galsaza.view.pagesmsccontent.spotify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.utils.FixMemory;

public class StereoBoommInfo extends Activity implements IInitView{

    /**
     * View fields start null and are filled by initView; btnBack is the only one used afterwards,
     * by bindSlots.
     */
    Button btnBack = null;
    Button btnMore = null;
    TextView tvTitle = null;
    TextView tvLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById searches the current content
        // view and returns null when no layout is attached.
        setContentView(R.layout.stereoboomm_notice);
        initView();
        bindSlots();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FixMemory.clearInputMethodLeaks(this);
    }

    @Override
    public void initView() {

        btnBack = (Button)findViewById(R.id.vback);
        tvTitle = (TextView)findViewById(R.id.vtitle);
        tvLabel = (TextView)findViewById(R.id.vtxt_label);
        // The label is optional in the layout: the long notice text goes through
        // SkinResourcesUtils.resolveString and is set only when the view exists.
        if (tvLabel != null) {
            tvLabel.setText(SkinResourcesUtils.resolveString("Copyright \u00a9 2016 EXAMPLE AUDIO LTD\n\n\n\nThese terms and conditions give the rights to use certain features on your device. You must agree to these terms and conditions before using the device. Your use of the device confirms or constitutes your agreement to be bound by these terms and conditions. If you do not agree to these terms and conditions, you may return your device to the point of purchase within 7 or 14 days from the purchase date. These terms and conditions do not replace any terms, disclaimers or conditions which were provided with your purchase. All such terms, conditions and disclaimers remain in full force.\n\n\nYou must have a valid age to use and confirm the terms and conditions, at least 14 years, depending on the country.\n\nYou are not allowed to analyse, modify, engineer or tamper with the software or hardware of the device and connected software or hardware.\n\nYou are solely responsible for the streams of data which you stream to the device. The device is a \u2018receiver\u2019 that will be programmed by the user to receive content.\n\nYou (the user of the device) are solely responsible for the follow up of copyright laws, intellectual property or proprietary laws.\n\nExample Audio has not any control on the content nor is liable for any selection of content or is not related to any content or its nature or its delivery.\n\nExample Audio does not guarantee the accuracy, reliability, completeness of the delivery of content.\n\nExample Audio does not guarantee access to any particular stream or content or provider of content.\n\nExample Audio has the right to make any change without prior notice to the hardware, software and the agreements, including those terms and conditions\nAll rights reserved.\n\nExample Audio will respect your privacy and the privacy laws.\n\nExample Audio will not be liable to you or any other party for any damage or loss or interruption or other problem due to the or relating to the (use of) the device.\n\nWarranty will be according to the warranty laws, and never exceed the amount of the purchase of the device.\n\nThe software is provided \u2018AS IS\u2019 and gives you the non-exclusive, non-transferrable right to use on 1 device under license. The software is not sold.\n\nFor warranty disclaimer: see www.speaker.example and the user manual provided with the product.\n\nFor any warranty issue, you can contact support@speaker.example\n\n\n\n"));
        }
        // Assumes the layout provides vtitle. The resolved title is shown upper-cased, so
        // "Disclaimer and privacy information" becomes "DISCLAIMER AND PRIVACY INFORMATION".
        String strTitle = SkinResourcesUtils.resolveString("Disclaimer and privacy information");
        tvTitle.setText(strTitle.toUpperCase());

        btnMore = (Button)findViewById(R.id.vmore);
        // INVISIBLE hides the unused button but, unlike GONE, keeps its space in the header
        // layout.
        btnMore.setVisibility(View.INVISIBLE);

    }

    @Override
    public void bindSlots() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back only closes this activity, returning to whatever started it.
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
