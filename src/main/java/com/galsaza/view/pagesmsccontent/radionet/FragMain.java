/*
 * Builds the radio.net home screen: a title bar with back and search buttons, and two radio-button
 * tabs that swap FragRadionetMain or FragMyRadio into R.id.content. onCreateView runs initView,
 * bindSlots and initUtils once, in that order. bindSlots sets the server host and locale on
 * RadioNetGetData, asks for a user account, and on success logs in again with stored credentials
 * if the saved state is signed in or signed up. Messages from MessObservable with what 1 or 3
 * switch back to the Discover tab, and 3 also saves the signed-out state. selectedTab decides
 * which tab button gets the tinted background.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.MessObservable;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.UserState;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Radiode首页FragMain页面
 */
public class FragMain extends FragTabRadioNetBase implements IInitView, Observer {
    /**
     * Taken in onCreateView and used by the tab listener and the account callback.
     */
    FragmentActivity activity;

    /**
     * Each child fragment is created on first need and then reused across tab switches.
     */
    FragRadionetMain radionetFragment;
    FragMyRadio myRadioFragment;

    private RadioGroup tabGroup = null;
    private RadioButton discoverButton = null;
    private RadioButton myRadioButton = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();

    /**
     * 1 means Discover and 2 means My Radio. updateTabBackground reads it.
     */
    private int selectedTab = 1;
    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_main, null);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        // The title is fixed text, not a resolved string.
        titleView.setText("radio.net");

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        discoverButton = (RadioButton) cview.findViewById(R.id.radio_one);
        myRadioButton = (RadioButton) cview.findViewById(R.id.radio_two);
        // Tab labels are looked up by key through SkinResourcesUtils.
        discoverButton.setText(SkinResourcesUtils.resolveString("radionet_Discover"));
        myRadioButton.setText(SkinResourcesUtils.resolveString("radionet_My_Radio"));
    }

    @Override
    public void bindSlots() {
        // Registering here lets login and logout messages drive update.
        MessObservable.getInstance().addObserver(this);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is matched against each tab button. The fragment swap is skipped
                // if the activity has no R.id.content yet, but the background is still updated.
                if (i == discoverButton.getId()) {
                    selectedTab = 1;
                    if (radionetFragment == null) radionetFragment = new FragRadionetMain();
                    if (activity != null && activity.findViewById(R.id.content) != null) {
                        FragTabUtils.replaceFragment(activity, R.id.content, radionetFragment, false);
                    }
                } else if (i == myRadioButton.getId()) {
                    selectedTab = 2;
                    if (myRadioFragment == null) myRadioFragment = new FragMyRadio();
                    if (activity != null && activity.findViewById(R.id.content) != null) {
                        FragTabUtils.replaceFragment(activity, R.id.content, myRadioFragment, false);
                    }
                }
                updateTabBackground();
            }
        });

        // Host and locale are set on RadioNetGetData's static fields before the account request
        // below is made.
        RadioNetGetData.serverHost = SkinResourcesUtils.resolveString("api.radio.net");

        String lang = SkinResourcesUtils.resolveString("en_US");
        // Formats RadioNetGetData.localeFormat with the resolved language string to build the
        // locale parameter.
        RadioNetGetData.localeParam = String.format(RadioNetGetData.localeFormat, lang);
        // After the account call succeeds, a saved state of SIGNED_IN or SIGNED_UP triggers a
        // login with the stored username and password. Errors and paged results are only logged.
        RadioNetGetData.getUserAccount(activity, new RadioNetGetData.ResponseLister() {
            @Override
            public void onListResult(String queryType, int sortType, List<RadioItem> list) {
                LogsUtil.logVerbose("MUZO-UI", "getAnonymousAccount success");
                String state = Util.getState(activity);
                // equals is called on the saved state, so Util.getState must return a non-null
                // value.
                if (state.equals(UserState.SIGNED_IN) || state.equals(UserState.SIGNED_UP)) {
                    HashMap<String, String> credentials = Util.getCredentials(activity);
                    String userName = credentials.get("username");
                    String password = credentials.get("password");
                    Util.login(activity, userName, password);
                }
            }

            @Override
            public void onListResultWithPage(String queryType, int sortType, int totalSize, List<RadioItem> list) {
                LogsUtil.logVerbose("MUZO-UI", "getAnonymousAccount success");
            }

            @Override
            public void onError(Throwable error) {
                LogsUtil.logVerbose("MUZO-UI", "getAnonymousAccount failed");
            }
        });

        // Only a fragment created here gets setParentFrag. One created lazily in the tab listener
        // does not.
        if (radionetFragment == null) {
            radionetFragment = new FragRadionetMain();
            radionetFragment.setParentFrag(this);
        }
        if (myRadioFragment == null) myRadioFragment = new FragMyRadio();
        // check fires the listener set above, which sets selectedTab to 1 and updates the
        // background. The replace on the next line then runs without the container check.
        tabGroup.check(discoverButton.getId());
        FragTabUtils.replaceFragment(activity, R.id.content, radionetFragment, false);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Applies tab text colors and the background for the current selectedTab.
        initTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume turns off left-right swiping in the view pager while this page shows.
        RUDY_ViewPagerCompat.bScrollLeftRight = false;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                goBack();
            } else if (view == moreButton) {
                FragSearchMain fragSearchMain = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
                FragTabUtils.detachFragment(getActivity(), FragMain.this);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (whatsNewAdapter != null) whatsNewAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        // Only Message objects with what 1 or 3 are handled. Both reselect Discover, and 3 also
        // stores SIGNED_OUT.
        if (data instanceof Message) {
            Message message = (Message) data;
            if (message.what == 1) {
                LogsUtil.logVerbose("MUZO-UI", "radionet 登录成功");
                tabGroup.check(discoverButton.getId());
            } else if (message.what == 3) {
                tabGroup.check(discoverButton.getId());
                Util.saveState(activity, UserState.SIGNED_OUT);
            }
        }
    }

    private void applyTextColors() {
        // Each tab shows the normal color when unchecked and the highlight color when checked.
        discoverButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightTextColor));
        myRadioButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightTextColor));
    }

    /**
     * Built once on first use and then shared between the two tab buttons.
     */
    Drawable tabDrawable = null;

    private void updateTabBackground() {
        // AppConfig.useHighlightTabColor picks the tint: the highlight text color or the theme
        // color.
        if (tabDrawable == null) {
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            if (AppConfig.useHighlightTabColor) {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(drawable, GlobalUIConfig.highlightTextColor);
            } else {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(drawable, GlobalUIConfig.themeColor);
            }
        }

        // Both backgrounds are cleared first, so only one button holds the shared drawable. For
        // example, with selectedTab 2 Discover ends with none and My Radio gets the tint.
        discoverButton.setBackground(null);
        myRadioButton.setBackground(null);
        if (tabDrawable != null) {
            if (selectedTab == 1) {
                discoverButton.setBackground(tabDrawable);
            } else if (selectedTab == 2) {
                myRadioButton.setBackground(tabDrawable);
            }
        }
    }

    /**
     * Reapplies text colors and then the selected-tab background.
     */
    private void refreshUi() {
        applyTextColors();
        updateTabBackground();
    }

    private void initTabs() {
        refreshUi();
    }

    @Override
    protected void goBack() {
        // Inside the pager activity, back shows its left page. Anywhere else it finishes the
        // activity.
        if (getActivity() instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        else
            getActivity().finish();
    }
}
