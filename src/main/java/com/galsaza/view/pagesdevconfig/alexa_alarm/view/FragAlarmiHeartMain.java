/*
 * Hosts the iHeartRadio source picker for an Alexa alarm in one of two forms. If headerVisible was
 * set before the view is first created, it shows a header and a Recently/Favorites tab bar and
 * swaps one of two long-lived child fragments into the viheart_content container. Otherwise it
 * replaces the vfrag container with the iHeartRadio index page. Tab changes go through a handler
 * message, and onPause drops any pending switch. When no device is selected, the header and tabs
 * stay hidden and no page is shown.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;

import config.GlobalUIConfig;

public class FragAlarmiHeartMain extends FragAlexaAlarmBase {
    View headerView,
            radioButtonsLayout;
    Button backButton,
            moreButton;
    TextView titleView;
    RadioGroup radioGroup;
    RadioButton recentlyRadio,
            favoritesRadio;

    DeviceItem device;

    /**
     * Each child fragment is created once and reused, so switching back to a tab brings back the
     * same fragment instance.
     */
    FragAlarmiHeartRecently recentlyFragment;
    FragAlarmiHeartFavorites favoritesFragment;

    /**
     * Read only once, in initView, so setHeaderVisible must be called before the view is first
     * created. Later calls have no effect because rootView is cached.
     */
    boolean headerVisible = false;

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_main, null);

            initView();
            bindSlots();
            initUtils();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        headerView = rootView.findViewById(R.id.vheader);
        radioButtonsLayout = rootView.findViewById(R.id.radiobtns_layout);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        recentlyRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        favoritesRadio = (RadioButton) rootView.findViewById(R.id.radio_two);

        titleView.setText("iHeartradio".toUpperCase());
        recentlyRadio.setText(SkinResourcesUtils.resolveString("Recently").toUpperCase());
        favoritesRadio.setText(SkinResourcesUtils.resolveString("Favorites").toUpperCase());

        recentlyRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.rgb_txt_top_radio_fgt_slt, GlobalUIConfig.rgb_txt_top_radio_fgt));
        favoritesRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.rgb_txt_top_radio_fgt_slt, GlobalUIConfig.rgb_txt_top_radio_fgt));

        // 初始化UI
        initPageView(rootView);

        createFragments();

        // The header and tabs start hidden and are shown only when a device is selected and
        // headerVisible is true.
        headerView.setVisibility(View.GONE);
        radioButtonsLayout.setVisibility(View.GONE);

        device = WAApplication.instance.selectedDevice;

        if (device != null) {
            selectedUUID = device.uuid;

            if (headerVisible) {
                headerView.setVisibility(View.VISIBLE);
                radioButtonsLayout.setVisibility(View.VISIBLE);
                showRecentlyTab();
            } else {
                showIndexPage();
            }
        }
    }

    @Override
    public void initUtils() {

    }

    private void createFragments() {
        if (recentlyFragment == null) {
            recentlyFragment = new FragAlarmiHeartRecently();
        }
        // Each call replaces the arguments with a fresh bundle holding a single tag string whose
        // key and value are the same.
        Bundle b = new Bundle();
        b.putString("iheart recently tag", "iheart recently tag");
        recentlyFragment.setArguments(b);

        if (favoritesFragment == null) {
            favoritesFragment = new FragAlarmiHeartFavorites();
        }
        Bundle b1 = new Bundle();
        b1.putString("iheart favorites tag", "iheart favorites tag");
        favoritesFragment.setArguments(b1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only while the fragment is still attached, since getActivity() returns null
                // otherwise.
                if (FragAlarmiHeartMain.this.getActivity() != null) {
                    FragTabUtils.popBackStack2(FragAlarmiHeartMain.this.getActivity());
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The switch is posted to the handler, with 1 for Recently and 2 for Favorites, so
                // it runs after this check-change callback returns.
                if (checkedId == recentlyRadio.getId()) {
                    handler.sendEmptyMessage(1);
                } else if (checkedId == favoritesRadio.getId()) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private void showRecentlyTab() {
        recentlyFragment.setUserVisibleHint(true);
        FragTabUtils.switchFragment(getActivity(), recentlyFragment, R.id.viheart_content);
    }

    private void showFavoritesTab() {
        // The visibility hint is set before the switch. For the favorites fragment, this
        // recomputes its checked row from the alarm item's name each time the tab is shown.
        favoritesFragment.setUserVisibleHint(true);
        FragTabUtils.switchFragment(getActivity(), favoritesFragment, R.id.viheart_content);
    }

    private void showIndexPage() {
        // The index page receives an item info bound to the same vfrag container that it then
        // replaces this page in.
        IHeartItemInfo iheartItem = new IHeartItemInfo(getActivity(), R.id.vfrag, true);
        NFragTabIndexPage mNFragTabIndexPage = new NFragTabIndexPage();
        mNFragTabIndexPage.setItemInfo(iheartItem);

        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, mNFragTabIndexPage, false);
    }

    /**
     * Maps messages 1 and 2 to the two tab switches; any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showRecentlyTab();
                    break;
                case 2:
                    showFavoritesTab();
                    break;
            }
        }

    };
}
