/*
 * Lists the preset entries read from the selected device's play queue and saves a tapped one as
 * the alarm source. initView loads the list through the device's DLNA provider; the result
 * callback keeps only PresetItemSpotify entries in items and posts message 1. That message's
 * handler marks the row matching the last saved preset and refreshes the adapter. A tap records
 * clickedPosition and backs the preset up to the device; on success, message 2 moves the check
 * mark from selectedPosition to the tapped row. setSourceType must be called before the view is
 * created.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmSpotifyAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.util.AlexaAlarmContextUtil;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.BrowseSpotifyController;
import org.teleal.cling.support.playqueue.callback.spotify.BrowseSpotifyItem;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;

public class FragAlarmSpotify extends FragAlexaAlarmBase {

    EmptyRecyclerView recyclerView;
    TextView titleView;
    Button backButton;
    Button moreButton;
    TextView emptyView;

    /**
     * Must be non-null by the time the view is built, because initView reads its name and type.
     */
    AlarmSourceTypeItem sourceType;
    AlarmSpotifyAdapter adapter;

    /**
     * Backs the adapter; it is filled only by addPresetItems, which appends to it and never clears
     * it.
     */
    List<SourceItemBase> items = new ArrayList<>();
    DeviceItem device;
    /**
     * selectedPosition is the row currently shown as checked and clickedPosition the row last
     * tapped; -1 means none.
     */
    private int selectedPosition = -1;
    private int clickedPosition = -1;

    public void setSourceType(AlarmSourceTypeItem sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is built only once, the queue is browsed once per kept rootView, not on
        // every return to this page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_spotify, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        emptyView = rootView.findViewById(R.id.tv_alarm_empty);
        titleView.setText(sourceType.getName().toUpperCase());

        initPageView(rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new AlarmSpotifyAdapter(getActivity());
        adapter.setMode(sourceType.getType());
        recyclerView.setAdapter(adapter);

        recyclerView.setEmptyView(emptyView);
        // Starts with the empty view hidden while the browse result is pending.
        recyclerView.setEmptyViewVisible(false);

        device = WAApplication.instance.selectedDevice;

        // Without a selected device the list is never loaded and the page stays empty.
        if (device != null) {
            selectedUUID = device.uuid;
            loadSpotifyList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    FragTabUtils.popBackStack2(getActivity());
                }
            }
        });
        adapter.setOnItemClickListener(new AlarmSpotifyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clickedPosition = position;
                // refreshList gave the adapter the items list, which holds only PresetItemSpotify
                // entries, so the cast holds.
                PresetItemSpotify presetItem = (PresetItemSpotify) adapter.getItems().get(position);
                // Index 6 matches the "6" passed to backupQueue, and the name takes the
                // display-name presetId set in addPresetItems.
                presetItem.index = 6;
                presetItem.name = presetItem.presetId;
                saveSpotifyAlarm(presetItem);
            }
        });
    }

    @Override
    public void initUtils() {

    }

    private void saveSpotifyAlarm(final PresetItemSpotify presetItem) {
        DlnaServiceProvider.backupQueue(WAApplication.instance.selectedDevice, "6", presetItem, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object object) {
                super.onSuccess2(object);
                // Recording the saved name in the shared spotifyItem lets findSelectedIndex mark
                // this preset the next time the list is built.
                AlexaAlarmContextUtil.spotifyItem.name = presetItem.name;
                Message msg = Message.obtain();
                // Message 2 moves the check mark on the handler's thread; on error the mark stays
                // where it was, while clickedPosition keeps the tapped row.
                msg.what = 2;
                handler.sendMessage(msg);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Success"));
                LogsUtil.logVerbose("MUZO-UI", "set spotify alarm success");
            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Fail"));
                LogsUtil.logVerbose("MUZO-UI", "set spotify alarm failure " + e.getMessage());
            }
        });
    }

    private void loadSpotifyList() {
        if (device != null) {
            // No provider for the device's UUID means no request and no loading dialog.
            DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(device.uuid);
            if (provider != null) {
                WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString(
                        "content_Please_wait"));
                provider.getQueueResult(new IDlnaQueryListener() {
                    @Override
                    public void onResult(Map data) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (data != null) {
                            LogsUtil.logVerbose("MUZO-UI", data.toString());
                            if (data.containsKey("Result")) {
                                // Only a map holding a Result entry is parsed; any other reply
                                // clears the loading dialog and leaves the list unchanged.
                                BrowseSpotifyItem browse = BrowseSpotifyController.parse(data.get("Result").toString());
                                // Items are added here in the callback, and the adapter sees them
                                // only when message 1 runs refreshList.
                                addPresetItems(browse);
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        LogsUtil.logVerbose("MUZO-UI", "Browse Spotify List exception : " + error.getMessage());
                    }
                });
            }
        }
    }

    private void addPresetItems(BrowseSpotifyItem browse) {
        if (browse != null && browse.items != null && browse.items.size() > 0) {
            List<SourceItemBase> tmp = browse.items;
            for (int i = 0, max = tmp.size(); i < max; i++) {
                SourceItemBase itemBase = tmp.get(i);
                if (itemBase instanceof PresetItemSpotify) {
                    PresetItemSpotify presetItem = (PresetItemSpotify) itemBase;
                    // Both name and presetId are replaced by the display name from DlgPresetKey,
                    // so later matching and saving work with display names.
                    String displayName = DlgPresetKey.getDisplayName(presetItem.presetId);
                    presetItem.name = displayName;
                    presetItem.presetId = displayName;
                    items.add(itemBase);
                }
            }
        }
    }

    private void refreshList() {
        // Selection is resolved before the adapter gets the list, so the selected flag is in place
        // when rows bind.
        findSelectedIndex();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void findSelectedIndex() {
        if (items != null && items.size() > 0) {
            for (int i = 0, max = items.size(); i < max; i++) {
                SourceItemBase itemBase = items.get(i);
                if (itemBase instanceof PresetItemSpotify) {
                    PresetItemSpotify presetItem = (PresetItemSpotify) itemBase;
                    if (!StringUtils.isEmpty(presetItem.presetId)) {
                        // Matches when the display name of the saved preset contains this row's
                        // presetId. The first match wins and sets both positions; no match leaves
                        // them unchanged.
                        if (DlgPresetKey.getDisplayName(AlexaAlarmContextUtil.spotifyItem.name).contains(presetItem.presetId)) {
                            presetItem.selected = true;
                            clickedPosition = i;
                            selectedPosition = clickedPosition;
                            break;
                        }
                    }
                }
            }
        } else {
            // An empty list resets both positions to -1, so updateSelection then does nothing.
            clickedPosition = -1;
            selectedPosition = -1;
        }
    }

    private void updateSelection() {
        // A negative clickedPosition means no tap yet, so nothing changes.
        if (clickedPosition >= 0) {
            if (selectedPosition < 0) {
                // With no earlier selection, only the position is recorded.
                selectedPosition = clickedPosition;
            } else {
                // Example: with row 0 checked and row 2 tapped, row 0's check is hidden and its
                // flag cleared, then selectedPosition becomes 2, row 2's flag is set and its check
                // is shown.
                AlarmSpotifyAdapter.HolderView holderView = (AlarmSpotifyAdapter.HolderView) recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                if (holderView != null) {
                    holderView.checkedView.setVisibility(View.GONE);
                } else {
                    adapter.notifyItemChanged(clickedPosition);
                }
                PresetItemSpotify tmp = (PresetItemSpotify) items.get(selectedPosition);
                tmp.selected = false;
                selectedPosition = clickedPosition;
                tmp = (PresetItemSpotify) items.get(selectedPosition);
                tmp.selected = true;
                holderView = (AlarmSpotifyAdapter.HolderView) recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                // This holder is null when the new row is not laid out, and then the row is refreshed instead.
                if (holderView != null) {
                    holderView.checkedView.setVisibility(View.VISIBLE);
                } else {
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that built the fragment. Message 1 runs refreshList after
     * a browse result, and message 2 runs updateSelection after a successful save.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshList();
                    break;
                case 2:
                    updateSelection();
                    break;
                default:
                    break;
            }
        }
    };
}
