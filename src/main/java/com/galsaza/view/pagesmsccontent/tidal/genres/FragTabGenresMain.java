/*
 * Shows the available genres in a list and opens a genre's track page when one is tapped. Once the
 * activity exists, loadGenres shows a loading indicator and posts a request to TiDalRequestAction
 * with detailsListener. The listener keeps the result in genreItems and wraps it in one group that
 * showGenres hands to the adapter on the handler's thread. A tap then indexes back into
 * genreItems. The back button pops this page, and the more button opens search and detaches this
 * page, whose inflated view is kept for reuse.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.adapter.tidal.TidalRectNoneGroupMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabGenresMain extends FragTidalBase implements IInitView, Observer
{

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and every UI
     * update below is posted through it.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    /**
     * Set only by a non-empty load result. Tapped positions index straight into it, so the
     * adapter's single group must list the items in this same order.
     */
    private List<TiDalMainBaseItem> genreItems = null;

    private ListView listView = null;
    private TidalRectNoneGroupMainAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once and reused. When the page comes back, the old view is removed
        // from its previous parent first, because a view that still has a parent cannot be
        // attached to a new container.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_genres_main, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }

        // initView must run first, because bindSlots attaches listeners to the buttons and to the
        // adapter that initView creates.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The request starts only here, after onCreateView has built the adapter that the result
        // is written into.
        loadGenres();
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain searchFragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, searchFragment, true);
                FragTabUtils.detachFragment(getActivity(), FragTabGenresMain.this);
            }
        }
    };

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        listView = (ListView) cview.findViewById(R.id.vlist);

        titleView.setText(SkinResourcesUtils.resolveString("tidal_Genres").toUpperCase());

        setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
        // The empty view stays hidden until a load reports no items or an error leaves the adapter
        // empty.
        showEmptyView(false);

        // A fresh adapter is created on each onCreateView, so the list starts empty until the
        // reload from onActivityCreated fills it.
        adapter = new TidalRectNoneGroupMainAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        adapter.setOnGridItemListener(new TidalRectNoneGroupMainAdapter.IOnGridViewItemListener()
        {

            @Override
            public void onGridItemClick(int position, String key)
            {
                // The adapter shows one group, so position maps directly to genreItems; for
                // example, tapping the third tile passes a copy of genreItems.get(2) to the new
                // page.
                FragTidalGenresGroupViewTrack control = new FragTidalGenresGroupViewTrack();
                new TiDalMainBaseItem();
                control.setGenreItem(com.galsaza.model.tidal.TiDalMainBaseItem.copy(FragTabGenresMain.this.genreItems.get(position)));
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, control, true);
                FragTabUtils.detachFragment(getActivity(), FragTabGenresMain.this);
            }
        });

    }

    @Override
    public void initUtils()
    {
        setupPullToRefresh();
    }

    private void setupPullToRefresh()
    {
    }

    TiDalRequestAction.IOnTiDalRequestMainDetailsListener detailsListener = new TiDalRequestAction.IOnTiDalRequestMainDetailsListener()
    {
        @Override
        public void onMainItemsLoaded(List<TiDalMainBaseItem> items)
        {
            if (handler == null)
                return;

            // A null or empty result hides the loader and shows the empty view, and genreItems
            // keeps its previous value.
            if (items != null && items.size() > 0) {
                showEmptyView(false);

                genreItems = items;

                List<TidalWhatsNewMainItem> datas = new ArrayList<TidalWhatsNewMainItem>();

                if (genreItems != null) {
                    // all genres are shown as one single group
                    TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
                    // All genres become a single TidalWhatsNewMainItem. For example, 12 genres
                    // give a datas list of size 1 whose mainItems holds all 12.
                    item.position = -1;
                    item.title = "genres";
                    item.mainItems.addAll(genreItems);
                    datas.add(item);
                }

                showGenres(datas);
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
                showEmptyView(true);
            }
        }

        @Override
        public void onError(Throwable e)
        {
            if (handler == null)
                return;

            // The error handling is posted so the views are touched on the handler's thread. The
            // empty view appears only when the adapter holds nothing, so earlier results stay
            // visible after a failed reload.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    if (adapter != null) {
                        if (adapter.getItems() == null || adapter.getItems().size() <= 0) {
                            showEmptyView(true);
                        } else {
                            showEmptyView(false);
                        }
                    }
                }
            });
        }
    };

    private void loadGenres()
    {
        // The success path hides the loader in showGenres. The delayed runnable below hides it
        // after 15000 ms (15 seconds) whether or not an answer came.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
        // hide the loading indicator after a timeout even if no answer arrives
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        showEmptyView(false);

        // Posting the request, rather than calling it directly, lets it run after the current
        // lifecycle callback returns.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                TiDalRequestAction.loadGenreCategories("220x146", detailsListener);
            }
        });

    }

    private void showGenres(final List<TidalWhatsNewMainItem> datas)
    {
        if (handler == null)
            return;

        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // notifyDataSetChanged makes the ListView redraw from the new group, and the
                // loader is hidden only after the data is in place.
                adapter.setItems(datas);
                adapter.notifyDataSetChanged();
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The observer update is passed straight to the base class.
        super.update(observable, data);
    }

}
