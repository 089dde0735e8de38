/*
 * Lists an account's radio channels grouped by group name, for either normal playback or, when
 * bAlarmMode is set, choosing alarm music. onActivityCreated shows a loading indicator with a 25 s
 * fallback and asks DoubanNetProxy for the channels of selectedUUID. groupChannelsListener then
 * hides the indicator, clears the handler and posts a UI update that groups the items, shows the
 * account name and icon and fills the adapter. Clicking a channel either hands it to the alarm
 * picker or plays it through MusicPushHelper. setSelectedItem must be called before the channels
 * arrive, because the listener reads selectedItem.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.doubanradio.DoubanAppChlsGroupAdapter;
import com.galsaza.action.doubanradio.DoubanLoginSessions;
import com.galsaza.action.doubanradio.DoubanNetProxy;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

/**
 * 豆瓣MusicRadio
 */
public class FragTabDoubanAppChls extends FragTabDoubanBase implements IInitView {
    /**
     * Inflated in onCreateView; initView looks up every view through it, and it is also passed as
     * the view of preset items.
     */
    View rootView;
    Button backButton, moreButton;
    ListView listView;
    DoubanAppChlsGroupAdapter adapter;
    TextView titleText = null;
    /**
     * The account whose channels are listed; the channel listener reads it to choose between
     * showing the account and showing the not-logged-in text.
     */
    SourceItemDouban selectedItem = null;
    String selectedName = null;

    private LinearLayout signInLayout = null;
    private ImageView userIcon = null;
    private TextView userNameText = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. It carries the 25 s loading
     * fallback, the UI updates posted by the network callbacks and QueueRecordCallback's reload,
     * so removeCallbacksAndMessages(null) clears all of them at once.
     */
    Handler handler = new Handler();
    /**
     * Name and picture URL of the last clicked preset, copied in playPresetRadio.
     */
    String selectedTitle = "";
    String selectedImage = "";
    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the layout's root are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.frag_menu_douban, null);
        // initView must run before bindSlots, because bindSlots attaches listeners to the adapter
        // that initView creates.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The indicator is hidden by whichever comes first: onChannels or onError in the listener,
        // which also clear this fallback from the handler, or the fallback itself after 25000 ms.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("douban_Loading____"));
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 25000);

        // selectedUUID comes from the base class; the result arrives in groupChannelsListener.
        new DoubanNetProxy().getGroupChannels(selectedUUID, groupChannelsListener);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {

        signInLayout = (LinearLayout) rootView.findViewById(R.id.vlayoutSignIn);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        userIcon = (ImageView) rootView.findViewById(R.id.vUserIcon);
        userNameText = (TextView) rootView.findViewById(R.id.vtv_curr_user);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);

        userNameText.setText(SkinResourcesUtils.resolveString("douban_Not_logged_in"));



        titleText.setText(SkinResourcesUtils.resolveString("douban_Douban_FM").toUpperCase());
        signInLayout.setVisibility(View.VISIBLE);

        adapter = new DoubanAppChlsGroupAdapter(getActivity());
        // bAlarmMode is read once here, so whether presets are hidden follows the mode the
        // fragment had when its view was built.
        adapter.setHidePreset(bAlarmMode);
        listView.setAdapter(adapter);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In alarm mode the picker's back stack is cleared and the login page replaces the
                // current fragment; otherwise the content container is cleared and the login page
                // is added.
                if (bAlarmMode) {
                    ((AlarmMusicSelectActivity) getActivity()).clearBackStack();
                    FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, new FragTabDoubanLogin(), false);
                } else {
                    FragMenuContentCT.clearFragmentContainer(getActivity());
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, new FragTabDoubanLogin(), false);
                }

            }
        });


        adapter.setGroupItemClickListener(new DoubanAppChlsGroupAdapter.IGroupItemAdapterOnClickListener() {

            @Override
            public void onGroupItemClick(int index1, int index2, List<TotalQueueItem> list) {
                // index1 picks the group and index2 the channel inside it, matching the nested
                // lists from groupChannels. groupChannels adds only SourceItemDouban entries, so
                // the cast holds for lists it built.
                if (bAlarmMode) {
                    SourceItemDouban item = (SourceItemDouban) list.get(index1).items.get(index2);
                    selectAlarmItem(item);
                } else {
                    // The trimmed channel name is sent as the queue name with start index 0, then
                    // withWaiting3sShowing is called.
                    MusicPushHelper.playQueueIndex(list.get(index1).items.get(index2).name.trim(), 0);
                    withWaiting3sShowing();
                }

            }
        });

        adapter.setPresetClickListener(new DoubanAppChlsGroupAdapter.IPresetAdapterOnClickListener() {

            @Override
            public void onPresetClick(SourceItemDouban item) {
                selectedName = item.stationId;
                playPresetRadio(item);
            }
        });

    }

    /**
     * Builds an alarm context tagged with the source string and keyed by the channel name, and
     * passes it to the host activity, which must be an AlarmMusicSelectActivity for the cast to
     * succeed.
     */
    private void selectAlarmItem(SourceItemDouban item) {
        AlarmContextItem aci = new AlarmContextItem("Douban", null);
        aci.setKey(item.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(aci);
    }

    @Override
    public void initUtils() {
        userNameText.setTextColor(GlobalUIConfig.secondaryTextColor);
    }


    public void setSelectedItem(SourceItemDouban selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Repeats the request from onActivityCreated without the loading indicator or its fallback;
     * QueueRecordCallback calls it after a successful update.
     */
    public void loadChannels() {
        new DoubanNetProxy().getGroupChannels(selectedUUID, groupChannelsListener);
    }

    /**
     * Posts the refresh so it runs on the handler's thread even when called from a callback, and
     * does nothing if no adapter exists yet.
     */
    public void refreshAdapter() {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.refresh();
                    }

                }
            });

        }
    }

    /**
     * Both callbacks hide the loading indicator and clear every pending handler message, including
     * the 25 s fallback.
     */
    final DoubanNetProxy.IDoubanGroupChlsListener groupChannelsListener = new DoubanNetProxy.IDoubanGroupChlsListener() {

        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onChannels(String name, final TotalQueueItem item) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only an account for which isMarkSearch returns true gets its name, icon,
                        // grouped channel list and saved credentials. Any other account shows the
                        // not-logged-in text and leaves the list as it was.
                        if (selectedItem.isMarkSearch()) {
                            userNameText.setText(selectedItem.name);
                            String url = selectedItem.icon;

                            // The icon is requested as a width_80 square, with the empty-user
                            // drawable used both as placeholder and as error image.
                            int wd = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                            ImageLoadConfig.OverrideSize override = new ImageLoadConfig.OverrideSize(wd, wd);
                            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                    .setSkipMemoryCache(false)
                                    .setAsBitmap(true)
                                    .setPlaceHolderResId(R.drawable.icon_empty_user)
                                    .setErrorResId(R.drawable.icon_empty_user)
                                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                    .setSize(override)
                                    .build();
                            GlideMgtUtil.loadStringRes(getContext(), userIcon, url, config, null);

                            List<TotalQueueItem> list = groupChannels(item);
                            adapter.setItems(list);
                            // The adapter is attached again and refreshed after setItems has
                            // replaced its data.
                            listView.setAdapter(adapter);
                            adapter.refresh();

                            DoubanLoginSessions.saveCredentials(selectedItem.loginUsername, selectedItem.loginPassword);
                        } else {

                            userNameText.setText(SkinResourcesUtils.resolveString("douban_Not_logged_in"));
                        }
                    }
                });

            }
        }
    };

    /**
     * Groups the flat channel list by groupName, keeping groups in the order their first channel
     * appears and channels in input order; items whose source is not the source string are
     * dropped. For example, A(g1), B(g2), C(g1) gives [[A, C], [B]]. A null item gives an empty
     * list. Each channel is matched against every existing group in turn.
     */
    private List<TotalQueueItem> groupChannels(TotalQueueItem item) {
        List<TotalQueueItem> buffer = new ArrayList<TotalQueueItem>();
        if (item != null) {
            for (int idx = 0; idx < item.items.size(); idx++) {
                if (item.items.get(idx).source.equals("Douban")) {
                    SourceItemDouban si = (SourceItemDouban) item.items.get(idx);

                    int index = -1;
                    for (int i = 0; i < buffer.size(); i++) {
                        // A group is always created already holding one channel, so this check
                        // passes for each group built here, and its first channel stands for the
                        // whole group.
                        if (buffer.get(i).items.size() > 0) {
                            SourceItemDouban siItem = (SourceItemDouban) buffer.get(i).items.get(0);
                            if (si.groupName.equals(siItem.groupName)) {
                                index = i;
                                break;
                            }
                        }
                    }

                    if (index >= 0) {
                        buffer.get(index).items.add(si);
                    } else {
                        TotalQueueItem tqi = new TotalQueueItem();
                        tqi.items.add(si);
                        buffer.add(tqi);
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * Wraps the clicked preset channel in a PresetModeItem for doPresetRadios: the channel name
     * goes into name and songId, its picture URL into source, and stationId gets the fixed source
     * string.
     */
    private void playPresetRadio(SourceItemDouban item) {
        selectedTitle = item.name;
        selectedImage = item.picUrl;
        PresetModeItem presetRadio = new PresetModeItem();
        presetRadio.activity = getActivity();
        presetRadio.view = rootView;
        presetRadio.createdAt = 0l;
        presetRadio.imageUrl = "";
        presetRadio.name = selectedTitle;
        presetRadio.position = 0;
        presetRadio.type = 0;
        presetRadio.source = selectedImage;
        presetRadio.albums = null;
        presetRadio.songId = selectedTitle;
        presetRadio.stationId = "Douban";
        presetRadio.subtitle = "";
        presetRadio.extra = "";
        presetRadio.enabled = true;
        doPresetRadios(presetRadio);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {

            MessageMenuType type = ((MessageMenuObject) data).getType();
            // refreshAdapter posts again itself, so the refresh runs two handler turns after the
            // hide message.
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE && handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshAdapter();

                    }
                });
            }
        }
    }

}
