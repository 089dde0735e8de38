/*
 * Shows "perfect for" activities in a grid, and a tap opens the detail page for that activity in
 * the same container. onCreateView builds the view once. onActivityCreated starts the request only
 * while no activities are held. PerfectForListener stores the results in both the adapter and the
 * activities field, which the click handler indexes. On an empty result or an error, the grid is
 * cleared and the no-results state is shown; after an error a failure toast appears only when tab
 * 2 is selected.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioPerfectForAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartRadioActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;

import java.util.List;

public class IHeartRadioPerfectFor extends IHeartRadioBase {
    private IHeartRadioPerfectForAdapter perfectForAdapter = null;
    private List<IHeartRadioActivity> activities = null;
    PerfectForListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_listview,
                    null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        // Resources are loaded here because initUtils, which runs after initView, uses them for
        // padding and spacing.
        resources = WAApplication.instance.getResources();
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        perfectForAdapter = new IHeartRadioPerfectForAdapter(this);
        gridView.setAdapter(perfectForAdapter);
    }

    @Override
    public void bindSlots() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openActivityDetail(position);
            }
        });
    }

    @Override
    public void initUtils() {
        // getDimension returns a float, and the int cast drops any fraction.
        gridView.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
        gridView.getRefreshableView().setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
    }

    /**
     * position indexes activities, which is set only when results arrive and matches what the
     * adapter shows.
     */
    private void openActivityDetail(int position) {
        IHeartRadioActivityDetail activityDetail = new IHeartRadioActivityDetail();
        activityDetail.setActivity(activities.get(position));
        activityDetail.setItemInfo(itemInfo);
        replaceFragment(itemInfo.getHostActivity(), itemInfo.getContainerId(), activityDetail, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page that already holds activities keeps them instead of loading again.
        if (activities == null || activities.size() == 0) {
            configurePullToRefresh();
        }
    }

    private void configurePullToRefresh() {
        showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10000l);
        if (listener == null) {
            listener = new PerfectForListener();
        }
        IHeartRadioRequestAction.getPerfectFor(listener);
    }

    class PerfectForListener implements IHeartRadioRequestAction.IHeartRadioListener<IHeartRadioActivity> {
        @Override
        public void onResult(List<IHeartRadioActivity> items, boolean cached) {
            if (items != null && items.size() != 0) {
                perfectForAdapter.setActivities(items);
                activities = items;
                showEmptyState(cview, false, null);
                WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
            } else {
                perfectForAdapter.setActivities((List<IHeartRadioActivity>) null);
                activities = null;
                showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
            }
        }

        @Override
        public void onError(Throwable error) {
            perfectForAdapter.setActivities((List<IHeartRadioActivity>) null);
            activities = null;
            WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
            showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results"));
            showLoadError();
        }
    }

    /**
     * Without tab 2 selected, an error still clears the grid and shows the empty state, but no
     * toast appears.
     */
    private void showLoadError() {
        if ((NFragPrivateMainContent.selectedTab == 2)) {
            String message = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getHostActivity(), true, message);
        }
    }

    @Override
    protected boolean isBlurBackgroundEnabled() {
        return false;
    }

    /**
     * Fully transparent black (alpha 0), so whatever lies behind the page shows through.
     */
    @Override
    protected int getBackgroundColor() {
        return 0x00000000;
    }
}
