/*
 * Shows a list of albums, supplied by the caller, in a two-column pull-to-refresh grid titled with
 * the similar-albums string. setData must be called before the view is built, because initView
 * hands albumItems and sourceName to a new adapter. Tapping an album opens
 * FragTabGenresTracksDetail for it, after setting the album's queryId to its albumId. The more
 * button opens search without detaching this page, and back pops it. No data is loaded here.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class FragTabOtherAlbumsMoreInfo extends FragTidalBase implements IInitView, Observer
{

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler handler = new Handler();
    private Resources resources = null;

    private TiDalWhatsNewGridViewAdapter adapter = null;
    /**
     * Starts as an empty list, so the grid shows nothing if setData is never called.
     */
    private List<TiDalTracksBaseItem> albumItems = new ArrayList<TiDalTracksBaseItem>();
    private String sourceName = "";

    /**
     * The caller's list is kept by reference. Changes reach the grid only the next time initView
     * builds an adapter from it.
     */
    public void setData(List<TiDalTracksBaseItem> items, String source)
    {
        albumItems = items;
        sourceName = source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Read here because initView and onResume take dimensions and colours from it.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Same view reuse as the genres page: the kept view is detached from any old parent before
        // it is returned.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_otheralbums_info, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }

        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // These settings are reapplied on every resume: the grid can be pulled only from its end,
        // and its loading text is light grey.
        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                // Unlike the genres page, this page stays attached when search is opened.
                FragTiDalSearchMain searchFragment = new FragTiDalSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, searchFragment, true);
            }
        }
    };

    @Override
    public void initView()
    {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        titleView.setText(SkinResourcesUtils.resolveString("tidal_Similar_Albums").toUpperCase());

        showEmptyView(false);

        // Two columns, with the width_20 dimension used for the horizontal and vertical spacing
        // and for all four padding sides.
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), resources.getDimensionPixelSize(R.dimen.width_20), resources.getDimensionPixelSize(R.dimen.width_20), resources.getDimensionPixelSize(R.dimen.width_20));

        adapter = new TiDalWhatsNewGridViewAdapter(getActivity(), sourceName, -1);
        adapter.setItems(albumItems);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        adapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener()
        {

            @Override
            public void onItemClick(int position)
            {
                FragTabGenresTracksDetail tracksDetail = new FragTabGenresTracksDetail();
                new TiDalTracksBaseItem();
                // get returns the object held in albumItems, so setting queryId also changes the
                // item in the caller's list.
                TiDalTracksBaseItem tracksBaseItem = albumItems.get(position);
                // the detail page looks the album up by this id
                tracksBaseItem.queryId = tracksBaseItem.albumId;
                // The detail page receives this item together with the "albums" source string.
                tracksDetail.setItemAndSource(tracksBaseItem, "albums");
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, tracksDetail, true);
            }
        });
    }

    @Override
    public void initUtils()
    {
        // Pull-to-refresh setup is left to the base class.
        super.initUtils();
    }

}
