/*
 * Lists the Pandora items of the total play queue in a pull-to-refresh list and lets the user play
 * one. onCreateView runs initView, bindSlots and initUtils in that order, because bindSlots uses
 * the views and adapter that initView creates. onResume shows a loading indicator, creates a
 * PandoraNetProxy and starts a thread that queries the queue every 3 seconds. The shared listener
 * filters the Pandora items, decides through keepRefreshing whether polling goes on, and posts the
 * list update to the handler. onPause stops and interrupts that thread.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.pandora.PandoraBrowseAdapter;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraNetProxy;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class FragTabPandoraContent extends FragTabPandoraBase implements IInitView {

    Button backButton, moreButton;
    TextView titleView;
    PTRListView listView;
    PandoraBrowseAdapter adapter;

    PandoraNetProxy netProxy = null;
    /**
     * Set by the adapter's click listener just before playPreset reads it.
     */
    SourceItemBase selectedItem = null;
    /**
     * Bound to the looper of the thread that creates the fragment; it carries the 25-second
     * loading timeout and every list update.
     */
    Handler handler = new Handler();
    /**
     * Shared by the polling thread and the listener: it stays true while any Pandora item still
     * has a blank picture URL.
     */
    private boolean keepRefreshing = true;
    private BrowTotalQueueThread queueThread = null;
    RelativeLayout contentLayout;
    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cview = inflater.inflate(R.layout.frag_menu_netradio1, null);
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopRunning clears the flag, and interrupt wakes the thread from its sleep; the
        // exception is caught, and the loop then sees running false and exits.
        if (queueThread != null) {
            queueThread.stopRunning();
            queueThread.interrupt();
            queueThread = null;
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontent);
        titleView.setText(SkinResourcesUtils.resolveString("Pandora").toUpperCase());
        moreButton.setPadding(10, 10, 10, 10);
        moreButton.setBackgroundDrawable(null);
        moreButton.setSingleLine(true);
        moreButton.setEllipsize(TextUtils.TruncateAt.END);
        moreButton.setMaxWidth(200);
        moreButton.setTextColor(GlobalUIConfig.titleBarTextColor);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        adapter = new PandoraBrowseAdapter(this.getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        bindSlotsForBackView(backButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragTabPandoraLogin f = new FragTabPandoraLogin();
                if (f != null && getActivity() != null) {
                    FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, f, false);
                }
            }
        });

        adapter.setItemClickListener(new PandoraBrowseAdapter.OnPandoraItemClickListener() {

            @Override
            public void onItemClick(int position, List<SourceItemBase> byQueue) {
                // position indexes byQueue directly, with no header offset, unlike the list view's
                // own click listener.
                selectedItem = byQueue.get(position);
                playPreset();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // list positions are offset by one for the header row
                SourceItemBase item = adapter.getItems().get(pos - 1);
                MusicPushHelper.playQueueIndex(item.name, 0);
                withWaiting3sShowing();
            }
        });
    }

    private void playPreset() {
        // Builds a preset entry from selectedItem: its name fills both name and songId, picUrl
        // goes into source, stationId is fixed to "Pandora", and the rest get empty, zero or null
        // values before doPresetRadios receives it.
        PresetModeItem m = new PresetModeItem();
        m.activity = this.getActivity();
        m.view = this.cview;
        m.createdAt = 0;
        m.imageUrl = "";
        m.name = selectedItem.name;
        m.position = 0;
        m.type = 0;
        m.source = selectedItem.picUrl;
        m.albums = null;
        m.songId = selectedItem.name;
        m.stationId = "Pandora";
        m.subtitle = "";
        m.extra = "";
        m.enabled = true;
        doPresetRadios(m);
    }

    @Override
    public void initUtils() {
        applyBackgroundColor();
    }

    private void applyBackgroundColor() {
        if (contentLayout != null) contentLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("content_Please_wait"));

        // Hides the loading indicator after 25 seconds if no result or error arrives first; both
        // listener callbacks cancel this runnable through removeCallbacksAndMessages.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 25000);

        // Reset so polling restarts even when the previous thread stopped because every item
        // already had a picture URL.
        keepRefreshing = true;
        netProxy = new PandoraNetProxy();
        queueThread = new BrowTotalQueueThread();
        queueThread.start();
    }

    // Polls the play queue every 3 seconds until every Pandora item has a picture URL
    private class BrowTotalQueueThread extends Thread {
        /**
         * Volatile because onPause writes it on another thread while this thread reads it.
         */
        private volatile boolean running = true;

        public void stopRunning() {
            running = false;
        }

        public void run() {
            super.run();
            // keepRefreshing is checked before each query and running after each 3-second sleep,
            // so either flag ends the loop within one pass.
            while (keepRefreshing) {
                fetchQueue();

                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!running) {
                    break;
                }
            }
            stopRunning();
        }
    }

    private void fetchQueue() {
        netProxy.queryTotalQueue(listener);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // Runs the adapter refresh on the handler's thread rather than on the notifying
                // one.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listView != null && adapter != null) adapter.notifyDataSetChanged();
                    }
                });

            }
        } else if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }

    @Override
    public void updateThemeWisound() {

    }

    /**
     * Receives each queue result or error from netProxy; UI changes are posted to the handler
     * instead of being made in the callback.
     */
    PandoraNetProxy.IPandoraListener listener = new PandoraNetProxy.IPandoraListener() {

        @Override
        public void onResult(String id, final TotalQueueItem queue) {
            final List<SourceItemBase> items = queue.filterBySource("Pandora");
            // The first item with a blank picture URL sets keepRefreshing true and ends the scan;
            // otherwise each item sets it false. Picture URLs "a", "", "b" give false then true,
            // so polling goes on; "a", "b" give false, so the thread exits. An empty list leaves
            // the flag unchanged.
            for (SourceItemBase item : items) {
                // Every item that the "Pandora" filter returns is cast, so each must be a
                // SourceItemPandora with a non-null picUrl.
                SourceItemPandora ip = (SourceItemPandora) item;
                if (ip.picUrl.trim().length() == 0) {
                    keepRefreshing = true;
                    break;
                } else {
                    keepRefreshing = false;
                }
            }
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Clears the pending timeout and any queued updates before posting the new one; in the
            // reverse order the update just posted would be discarded.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Puts the logged-in username on the more button, which opens the login
                        // page.
                        moreButton.setText(PandoraLoginSessions.username);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }

        @Override
        public void onError(Throwable err) {
            // On error the loading indicator and pending runnables are cleared, but keepRefreshing
            // is left as it was, so polling continues.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }
    };
}
