/*
 * Builds the "my radio" menu page, with three rows that open the for-you, favourite stations and
 * favourite podcasts pages, and a login/logout label beside the user's name. onCreateView inflates
 * the layout once and caches it in cview. It then calls initView to fill in the logged-out texts
 * and bindSlots to wire the listeners, register with MessObservable and switch to the logged-in
 * state when Util reports LOGGED_IN. Later login and logout messages reach update, which rewrites
 * the name and swaps the label's click listener between login and logout. Tapping a menu row
 * pushes a new fragment into R.id.vfrag and then detaches this one.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.control.MessObservable;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouritePodcasts;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouriteStation;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragForYou;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.UserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class FragMyRadio extends FragTabRadioNetBase implements IInitView, Observer {

    /**
     * Captured in onCreateView, before bindSlots and the dialog need it for Util state,
     * credentials, logout and the dialog context.
     */
    FragmentActivity activity;

    private RelativeLayout forYouLayout;
    private RelativeLayout stationsLayout;
    private RelativeLayout podcastsLayout;
    private TextView loginView;
    private TextView forYouText;
    private TextView stationsText;
    private TextView podcastsText;
    private TextView userNameView;

    private Button backButton = null;
    private Button searchButton = null;

    /**
     * Handler() binds to the looper of the thread that builds the fragment; update posts adapter
     * refreshes through it so they run on that thread.
     */
    private Handler uiHandler = new Handler();
    private Resources resources = null;
    private TextView headerText = null;
    private TextView subtitleText = null;
    private TextView emptyText = null;
    private TextView tipText = null;
    private TextView infoText = null;
    private TextView statusText = null;

    private ExpendListView expandListView = null;
    private TiDalWhatsNewListViewAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls return the cached cview, so
        // listeners and the observer are not registered again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_my_radio, null);
            activity = getActivity();

            // loginView is looked up here rather than in initView, but initView sets its text, so
            // this lookup has to come before initView.
            loginView = (TextView) cview.findViewById(R.id.login);

            // initView must run before bindSlots, because bindSlots overwrites the default
            // "Hello"/"Login" texts with the stored user name and the Logout label.
            initView();
            bindSlots();
        }

        return cview;
    }

    @Override
    protected void goBack() {
        // Inside MusicContentPagersActivity, back shows the left page; any other host activity is
        // finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        userNameView = (TextView) cview.findViewById(R.id.vName4);
        forYouText = (TextView) cview.findViewById(R.id.vName1);
        stationsText = (TextView) cview.findViewById(R.id.vName2);
        podcastsText = (TextView) cview.findViewById(R.id.vName3);
        forYouLayout = (RelativeLayout) cview.findViewById(R.id.line1);
        stationsLayout = (RelativeLayout) cview.findViewById(R.id.line2);
        podcastsLayout = (RelativeLayout) cview.findViewById(R.id.line3);

        // These texts are the logged-out state; bindSlots and update replace the name and label
        // once a login is known.
        forYouText.setText(SkinResourcesUtils.resolveString("radionet_For_you"));
        stationsText.setText(SkinResourcesUtils.resolveString("radionet_Stations"));
        podcastsText.setText(SkinResourcesUtils.resolveString("radionet_Podcasts"));
        userNameView.setText(SkinResourcesUtils.resolveString("radionet_Hello_"));
        loginView.setText(SkinResourcesUtils.resolveString("radionet_Login"));
        initPageView(cview);
    }

    @Override
    public void bindSlots() {
        loginView.setOnClickListener(loginClickListener);
        forYouLayout.setOnClickListener(menuClickListener);
        stationsLayout.setOnClickListener(menuClickListener);
        podcastsLayout.setOnClickListener(menuClickListener);
        // Registering here is what lets update receive the login (what == 1) and logout (what ==
        // 2) messages.
        MessObservable.getInstance().addObserver(this);
        // When a session is stored, the name comes from the "username" credential key, and the
        // label becomes Logout with the logout listener attached.
        if (Util.getState(activity).equals(UserState.LOGGED_IN)) {
            HashMap<String, String> map = Util.getCredentials(activity);
            String login = map.get("username");
            String password = map.get("password");
            userNameView.setText(login);
            loginView.setText(SkinResourcesUtils.resolveString("radionet_Logout"));
            loginView.setOnClickListener(logoutClickListener);
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();

        // initPlaceholder has an empty body, so this only adds the base class setup.
        initPlaceholder();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the login page in R.id.vfrag; unlike the menu rows, this page is not detached.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragRadiodeLogin radiodeLogin = new FragRadiodeLogin();
            FragTabUtils.addFragment(getActivity(), R.id.vfrag, radiodeLogin, true);
        }
    };

    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLogoutDialog();
        }
    };

    /**
     * Confirm dismisses the dialog and then calls Util.logout; cancel only dismisses it. The label
     * itself is reset only when update gets a what == 2 message.
     */
    public void showLogoutDialog() {
        DlgLinkWarning dlg = new DlgLinkWarning(activity);
        dlg.setTitleText(SkinResourcesUtils.resolveString("radionet_Logout"));
        dlg.setAliasText(SkinResourcesUtils.resolveString("radionet_Would_you_like_to_log_out_"));
        dlg.setButtonTexts(SkinResourcesUtils.resolveString("radionet_Cancel"), SkinResourcesUtils.resolveString("radionet_Log_Out"));
        dlg.setCancelVisible(true);
        dlg.setConfirmVisible(true);
        dlg.setListener(new DlgLinkWarning.ILinkWarningListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                Util.logout(activity);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    public void update(Observable observable, final Object data) {
        // The menu-object and Message checks below are independent, so each applicable one runs.
        super.update(observable, data);


        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // The handler is read into a local and null-checked before posting; only the
                // refresh goes through it.
                final Handler handler = uiHandler;
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        }

        if (data instanceof Message) {
            Message msg = (Message) data;
            // For what == 1, obj is cast to a HashMap and the name is read from key "login", so
            // {"login": "x"} shows "x" and turns the label into Logout.
            if (msg.what == 1) {
                HashMap<String, String> credentials = (HashMap<String, String>) msg.obj;
                String login = credentials.get("login");
                userNameView.setText(login);
                loginView.setText(SkinResourcesUtils.resolveString("radionet_Logout"));
                loginView.setOnClickListener(logoutClickListener);
            } else if (msg.what == 2) {
                userNameView.setText(SkinResourcesUtils.resolveString("radionet_Hello_"));
                loginView.setText(SkinResourcesUtils.resolveString("radionet_Login"));
                loginView.setOnClickListener(loginClickListener);
                FragRadiodeLogin radiodeLogin = new FragRadiodeLogin();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, radiodeLogin, true);
            }
        }
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row is chosen by comparing the clicked view's identity with the stored fields.
            // Each matched row adds its page and then detaches this fragment.
            if (v == backButton) {
                goBack();
            } else if (v == searchButton) {
                FragSearchMain frag = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragMyRadio.this);
            } else if (v == forYouLayout) {
                FragForYou frag = new FragForYou();
                frag.setTitle(SkinResourcesUtils.resolveString("radionet_For_you"));
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragMyRadio.this);
            } else if (v == stationsLayout) {
                FragFavouriteStation frag = new FragFavouriteStation();
                String tracks = SkinResourcesUtils.resolveString("radionet_Stations");
                // Stations opens with an empty list, the localized title and an empty third
                // argument.
                frag.setData(new ArrayList(), tracks, "");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragMyRadio.this);
            } else if (v == podcastsLayout) {
                FragFavouritePodcasts frag = new FragFavouritePodcasts();
                String featured = SkinResourcesUtils.resolveString("radionet_Podcasts");
                // Podcasts opens with an empty list and the localized title.
                frag.setPlaylist(new ArrayList(), featured);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragMyRadio.this);
            }
        }
    };

    /**
     * Called from initUtils; the body is empty.
     */
    private void initPlaceholder() {

    }
}
