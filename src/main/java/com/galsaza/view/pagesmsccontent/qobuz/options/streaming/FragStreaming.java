/*
 * Shows a fixed four-row list of streaming qualities and lets the user pick one, saving the choice
 * through QobuzSharedPreference. updateRefreshMode builds the rows once, from highest quality (4)
 * to lowest (1), and marks the row that matches the saved value. A tap on a row reaches the
 * adapter listener, which posts the row index to messageHandler. The handler then moves the
 * selection mark, saves the quality and redraws the list. The handler turns a row index into a
 * quality on the assumption that the rows stay in that order.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.streaming;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.QobuzStreamingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzStreamingItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import java.util.ArrayList;
import java.util.List;

public class FragStreaming extends FragQobuzBase{

    private Resources resources;

    /**
     * The no-argument Handler is tied to the looper of the thread that creates the fragment, so
     * the list is updated on that thread. msg.what carries the row position that was tapped. Each
     * row is rewritten so that only that row has isFree set.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.what;

            for(int i = 0; i < items.size(); i++){
                QobuzStreamingItem model = items.get(i);
                if(position == i){
                    model.isFree = true;
                    // The rows run from quality 4 down to 1, so the index is reversed. Row 0 saves
                    // 4 and row 3 saves 1. For example, tapping the CD row (index 2) saves 2.
                    quality = 4 - position;
                    QobuzSharedPreference.getInstance().saveStreamingQuality(quality);
                }else{
                    model.isFree = false;
                }

                items.set(i, model);
            }

            // The adapter gets the same list again and is told to redraw, so the moved selection
            // mark shows up.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private QobuzStreamingAdapter adapter = null;

    /**
     * Holds exactly four rows in a fixed order, filled once by updateRefreshMode. Both the
     * isPreview check in the click listener and the 4 - position mapping depend on this order.
     */
    private List<QobuzStreamingItem> items = new ArrayList<>();
    /**
     * The saved streaming quality, 1 to 4 by row. It stays 0 until updateRefreshMode reads the
     * preference.
     */
    int quality = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. Setup therefore runs only on the first call, which
        // keeps the rows from being appended to items a second time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_streaming, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        listView = (PTRListView)cview.findViewById(R.id.vlist);
        // Only pulling from the bottom of the list is enabled.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xffffffff));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);

        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);
        titleView.setText(SkinResourcesUtils.resolveString("qobuz_Streaming").toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // Fills items before the adapter receives the list, so the first draw already shows all
        // four rows.
        updateRefreshMode();
        adapter = new QobuzStreamingAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack(getActivity());
            }
        });

        adapter.setItemClickListener(new QobuzStreamingAdapter.IOnItemClickedListenerImp(){
            @Override
            public void onItemClicked(int position) {
                // Only rows built with isPreview true, the CD and MP3 rows, respond to taps. Taps
                // on the two HiRes rows do nothing.
                if(items.get(position).isPreview) {
                    messageHandler.sendEmptyMessage(position);
                }
            }
        });
    }

    /**
     * Reads the saved quality and appends one row per quality level. It sets isFree only on the
     * row whose level equals that value. A saved value outside 1 to 4 leaves no row marked.
     * Because it appends rather than replaces, it must run only once per list.
     */
    private void updateRefreshMode(){
        quality = QobuzSharedPreference.getInstance().getStreamingQuality();

        // hi-res 192
        QobuzStreamingItem model1 = new QobuzStreamingItem();
        if(quality == 4)
            model1.isFree = true;
        else
            model1.isFree = false;

        model1.isPreview    = false;
        model1.url          = SkinResourcesUtils.resolveString("HiRes - 24 bits / up to 192 kHz");
        // Every row uses the same drawable resource id in its quality field. The selection is
        // carried by isFree, not by this field.
        model1.quality      = R.drawable.global_choice_an;
        items.add(model1);

        // hi-res 96
        QobuzStreamingItem model2 = new QobuzStreamingItem();
        if(quality == 3)
            model2.isFree = true;
        else
            model2.isFree = false;

        model2.isPreview    = false;
        model2.url          = SkinResourcesUtils.resolveString("HiRes - 24 bits / up to 96 kHz");
        model2.quality      = R.drawable.global_choice_an;
        items.add(model2);

        // CD 16 bits
        QobuzStreamingItem model3 = new QobuzStreamingItem();
        if(quality == 2)
            model3.isFree = true;
        else
            model3.isFree = false;

        model3.isPreview    = true;
        model3.url          = SkinResourcesUtils.resolveString("CD - 16 bits / 44,1 kHz");
        model3.quality      = R.drawable.global_choice_an;
        items.add(model3);

        // MP3
        QobuzStreamingItem model4 = new QobuzStreamingItem();
        if(quality == 1)
            model4.isFree = true;
        else
            model4.isFree = false;

        model4.isPreview    = true;
        model4.url          = SkinResourcesUtils.resolveString("MP3 - 320kbps");
        model4.quality      = R.drawable.global_choice_an;
        items.add(model4);
    }
}
