package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NSettingsItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioCustomRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioForYou;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioLiveRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioMyStations1;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPerfectFor;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPodcasts;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioSearch;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;

import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Main page of a logged-in iHeartRadio account: three tabs (For You, My Stations, Perfect For)
 * shown as child pages, buttons that open Live Radio, Artist Radio and Podcasts, search in the
 * header and the account settings.
 */
public class NFragPrivateMainContent extends IHeartRadioBase implements IInitView {
    /** The tab shown: 0 For You, 1 My Stations, 2 Perfect For. */
    public static int selectedTab = 0;

    private TextView titleView;
    private Button backButton;
    private Button searchButton;
    private RadioGroup tabGroup;
    /**
     * Indexed by tab, using the same numbers as selectedTab.
     */
    private RadioButton[] tabButtons = new RadioButton[3];
    private Button liveRadioButton;
    private Button customRadioButton;
    private Button podcastsButton;
    private Button settingsButton;
    /**
     * Each tab page is made on first use and kept, so returning to a tab reuses the same fragment.
     */
    private final IHeartRadioBase[] tabPages = new IHeartRadioBase[3];

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Opened without item info (the alarm picker), the page works in the host's vfrag.
        if (itemInfo == null || itemInfo.getHost() == null) {
            // Requires the host activity to be a FragmentActivity.
            itemInfo = new IHeartItemInfo((FragmentActivity) act, R.id.vfrag, bAlarmMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused when the page returns from the back stack.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_private_main, null);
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
        FragMenuContentCT.setFooterVisible(true);
        // Run here and not in initView, because the child transaction in showTab needs the
        // fragment to be added.
        showTab(selectedTab);
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        searchButton = (Button) cview.findViewById(R.id.vmore);
        tabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        tabButtons[0] = (RadioButton) cview.findViewById(R.id.radio_one);
        tabButtons[1] = (RadioButton) cview.findViewById(R.id.radio_two);
        tabButtons[2] = (RadioButton) cview.findViewById(R.id.radio_three);
        liveRadioButton = (Button) cview.findViewById(R.id.btn_live_radio);
        customRadioButton = (Button) cview.findViewById(R.id.btn_custom_radio);
        podcastsButton = (Button) cview.findViewById(R.id.btn_podcasts);
        settingsButton = (Button) cview.findViewById(R.id.btn_settings);

        titleView.setText(SkinResourcesUtils.resolveString("iheartradio_iHeartRadio").toUpperCase());
        searchButton.setText(SkinResourcesUtils.resolveString("iheartradio_Search"));
        tabButtons[0].setText(SkinResourcesUtils.resolveString("iheartradio_For_You"));
        tabButtons[1].setText(SkinResourcesUtils.resolveString("iheartradio_My_Stations"));
        tabButtons[2].setText(SkinResourcesUtils.resolveString("iheartradio_Perfect_For"));
        liveRadioButton.setText(SkinResourcesUtils.resolveString("iheartradio_Live_Radio"));
        customRadioButton.setText(SkinResourcesUtils.resolveString("iheartradio_Artist_Radio"));
        podcastsButton.setText(SkinResourcesUtils.resolveString("iheartradio_Podcasts"));
        settingsButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Settings"));
        // The alarm picker only chooses stations; the account settings stay on the main screen.
        settingsButton.setVisibility(bAlarmMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindSlots() {
        // Back uses the base page's back handling.
        bindSlotsForBackView(backButton);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < tabButtons.length; i++) {
                    // showTab sets selectedTab before it checks the button. The callback fired by
                    // that check therefore finds i == selectedTab and does not replace the page a
                    // second time.
                    if (tabButtons[i].getId() == checkedId && i != selectedTab) {
                        showTab(i);
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(new IHeartRadioSearch());
            }
        });
        liveRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(new IHeartRadioLiveRadio());
            }
        });
        customRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(new IHeartRadioCustomRadio());
            }
        });
        podcastsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(new IHeartRadioPodcasts());
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows are built at the moment of the tap, so they show the user info stored
                // at that time, including a changed explicit setting.
                NFragPrivateMainSettings settings = new NFragPrivateMainSettings();
                settings.setSettingsItems(buildSettingsItems());
                openPage(settings);
            }
        });
    }

    @Override
    public void initUtils() {
        cview.setBackgroundColor(IHeartRadioUIConfig.backgroundColor);
    }

    /** Opens a full page in the host's container, with a back-stack entry back to this page. */
    private void openPage(IHeartRadioBase page) {
        page.setItemInfo(itemInfo);
        // true adds a back-stack entry, so back returns to this page with its tab.
        replaceFragment(itemInfo.getHost(), itemInfo.getContainer(), page, true);
    }

    /** Shows the tab page at index in this page's content area, creating it on first use. */
    private void showTab(int index) {
        // An out-of-range index, for example a stale static value, falls back to For You.
        if (index < 0 || index >= tabPages.length) {
            index = 0;
        }
        // Set before setChecked so that the group listener sees this tab as current.
        selectedTab = index;
        if (!tabButtons[index].isChecked()) {
            tabButtons[index].setChecked(true);
        }
        if (tabPages[index] == null) {
            if (index == 0) {
                tabPages[index] = new IHeartRadioForYou();
            } else if (index == 1) {
                tabPages[index] = new IHeartRadioMyStations1();
            } else {
                tabPages[index] = new IHeartRadioPerfectFor();
            }
            // Item info is passed once, when the page is created.
            tabPages[index].setItemInfo(itemInfo);
        }
        // Without an attached fragment there is no child manager to use. The page is still
        // remembered, and onActivityCreated shows it later.
        if (isAdded()) {
            // Allowing state loss keeps a tab switch after the state was saved from throwing; such
            // a switch may not survive a restore.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.vcontent, tabPages[index])
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Rows of the settings page. Labels use the same resource keys that the settings page matches
     * taps against; the explicit-content value is "On" or "Off" from the stored user info.
     */
    private List<NSettingsItem> buildSettingsItems() {
        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioSharedPreference.getInstance().loadUserInfo(selectedUUID);
        // A missing account or name shows an empty value.
        String name = userInfo == null || userInfo.name == null ? "" : userInfo.name;
        // Stays empty when the stored value is neither "1" nor "0".
        String explicit = "";
        if (userInfo != null && "1".equals(userInfo.explicitContent)) {
            explicit = SkinResourcesUtils.resolveString("iheartradio_On");
        } else if (userInfo != null && "0".equals(userInfo.explicitContent)) {
            explicit = SkinResourcesUtils.resolveString("iheartradio_Off");
        }

        List<NSettingsItem> items = new ArrayList<NSettingsItem>();
        // Labels come from label(), so they match the keys that the settings page compares taps
        // against. Changing a key here breaks that match.
        items.add(new NSettingsItem(label("iheartradio_Account"), 0, null));
        items.add(new NSettingsItem(label("iheartradio_Logged_In_As"), 1, name));
        items.add(new NSettingsItem(label("iheartradio_Explicit_Content"), 1, explicit));
        items.add(new NSettingsItem(label("iheartradio_About"), 0, null));
        items.add(new NSettingsItem(label("iheartradio_Terms_of_Use"), 1, ""));
        items.add(new NSettingsItem(label("iheartradio_Privacy_Policy"), 1, ""));
        return items;
    }

    private static String label(String key) {
        return SkinResourcesUtils.getResourceString(WAApplication.instance, 0, key);
    }

    @Override
    protected boolean isBlurBackgroundEnabled() {
        return false;
    }

    @Override
    protected void refreshBackground() {

    }
}
