/*
 * Shows the landing page offered when no account is in use, with a sign-up button and a log-in
 * button. Each button replaces this page with the matching fragment in the same host and
 * container, passing on itemInfo. The first time the view is built on the device, a flag in
 * SharedPreferences is set and a client registration request is sent; later creations skip it.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHRClientItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

public class NFragTabIndexPage extends IHeartRadioBase implements IInitView {
    private Button signUpButton = null;
    private Button logInButton = null;
    /**
     * Application context taken in onCreate. registerClientOnce reads SharedPreferences through
     * it.
     */
    private Context context;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // cview comes from the base class; building it only when null keeps setup and the
        // registration check to the first creation.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_index_page, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
            registerClientOnce();
        }

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * setBackground needs API 16, hence the TargetApi annotation; the header is left with no
     * background.
     */
    @TargetApi(16)
    @Override
    public void initView() {
        cview.findViewById(R.id.vheader).setBackground(null);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // The title is blank on this page, and the more button is hidden.
        titleView.setText("");

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        moreButton.setVisibility(View.INVISIBLE);

        signUpButton = (Button) cview.findViewById(R.id.btn_sign_in);
        logInButton = (Button) cview.findViewById(R.id.btn_log_in);

        signUpButton.setText(
                SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Sign_Up"));
        logInButton.setText(
                SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Have_an_account__Log_in"));
    }

    @Override
    public void bindSlots() {
        // The back button's behaviour comes from the base class helper.
        bindSlotsForBackView(backButton);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NFragTabSignUp nFragTabSignUp = new NFragTabSignUp();
                nFragTabSignUp.setItemInfo(itemInfo);
                // Both buttons pass this page's itemInfo to the new fragment, so it can navigate
                // further within the same host and container.
                FragTabUtils.replaceFragment(itemInfo.getHost(), itemInfo.getContainer(), nFragTabSignUp, false);
            }
        });

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NFragTabLoginRequestPage nFragTabLoginRequestPage = new NFragTabLoginRequestPage();
                nFragTabLoginRequestPage.setItemInfo(itemInfo);
                FragTabUtils.replaceFragment(itemInfo.getHost(), itemInfo.getContainer(), nFragTabLoginRequestPage, false);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     * Registers the client once, on the first time this page is created.
     */
    private void registerClientOnce() {
        // A private preferences file named "index" holds a single int under the same key; 0, or a
        // missing value, means registration has not been tried yet.
        SharedPreferences prefs = context.getSharedPreferences("index", Context.MODE_PRIVATE);
        int count = prefs.getInt("index", 0);

        // The flag is written with commit, which is synchronous, before the request is sent.
        // Registration is therefore attempted at most once, even if the request fails.
        if (count == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("index", 1);
            editor.commit();

            // Both callbacks are empty, so the response and any error are ignored.
            IHeartRadioRequestAction.registerRadioClient(new IHeartRadioRequestAction.IHRRegsiterClientResponseListener() {
                @Override
                public void onSuccess(NIHRClientItem response) {
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        }
    }

    @Override
    protected boolean isBlurBackgroundEnabled() {
        return false;
    }

    /**
     * Overridden with an empty body, so the base class's background refresh does nothing on this
     * page.
     */
    @Override
    protected void refreshBackground() {

    }
}
