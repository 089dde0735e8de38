package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

/**
 * Sign-up page for users without an iHeartRadio account. The account is made on iHeartRadio's
 * own sign-up page in the browser; afterwards the user logs in from here. Back returns to the
 * index page, which this page replaced.
 */
public class NFragTabSignUp extends IHeartRadioBase implements IInitView {
    private Button backButton;
    private TextView titleView;
    private TextView infoView;
    private Button signUpButton;
    private Button logInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused when the page is shown again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_sign_up, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the footer visible while this page is shown.
        FragMenuContentCT.setFooterVisible(true);
    }

    @Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        infoView = (TextView) cview.findViewById(R.id.sign_up_info);
        signUpButton = (Button) cview.findViewById(R.id.btn_sign_up);
        logInButton = (Button) cview.findViewById(R.id.btn_log_in);

        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Sign_Up").toUpperCase());
        infoView.setText(SkinResourcesUtils.resolveString("iheartradio_Create_a_free_iHeartRadio_account"));
        signUpButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Sign_Up"));
        logInButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Have_an_account__Log_in"));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new index page replaces this one with no back-stack entry, because this page
                // itself replaced the index page.
                NFragTabIndexPage indexPage = new NFragTabIndexPage();
                indexPage.setItemInfo(itemInfo);
                FragTabUtils.replaceFragment(itemInfo.getHost(), itemInfo.getContainer(), indexPage, false);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The system property iheartradio.signup.url, if set, replaces the default
                // address.
                intent.setData(Uri.parse(System.getProperty("iheartradio.signup.url", "https://www.iheart.com/sign-up/")));
                startActivity(intent);
            }
        });

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NFragTabLoginRequestPage loginPage = new NFragTabLoginRequestPage();
                loginPage.setItemInfo(itemInfo);
                // Replaces this page without a back-stack entry, so back from the login page does
                // not come here.
                FragTabUtils.replaceFragment(itemInfo.getHost(), itemInfo.getContainer(), loginPage, false);
            }
        });
    }

    @Override
    public void initUtils() {
        cview.setBackgroundColor(IHeartRadioUIConfig.backgroundColor);
        titleView.setTextColor(IHeartRadioUIConfig.textColor);
        infoView.setTextColor(IHeartRadioUIConfig.textColor);
    }

    @Override
    protected boolean isBlurBackgroundEnabled() {
        return false;
    }

    @Override
    protected void refreshBackground() {

    }
}
