/*
 * Shows a fixed list of menu entries loaded from a skin string array, where each entry opens its
 * own detail page in R.id.vfrag. onCreateView builds the view once and runs initView, bindSlots
 * and initUtils in that order. initView has to fill menuItems and set the adapter before bindSlots
 * installs the click handler that reads menuItems. The back button pops the back stack, and the
 * more button opens the search page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.RhapsodyMyMusicAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyMenuItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Rhapsody: 我的音乐
 *
 *
 */
public class FragRhapsodyMyMusic extends FragRhapsodyBase implements IInitView {

	View headerView;
	private Button backButton;
	private TextView titleView;
	private Button moreButton;

	private List<RhapsodyMenuItem> menuItems = null;
	private RhapsodyMyMusicAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == cview) {
			cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);

			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void initView() {
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);

		backButton = (Button)cview.findViewById(R.id.vback);

		titleView = (TextView)cview.findViewById(R.id.vtitle);
		titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_My_Music").toUpperCase());

		moreButton = (Button)cview.findViewById(R.id.vmore);
		// Unlike the featured and login pages, this page shows the more button, which opens the
		// search page.
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);

		listView = (PTRListView)cview.findViewById(R.id.vlist);
		// The divider height is set on the inner list returned by getRefreshableView, which
		// removes the gaps between rows.
		listView.getRefreshableView().setDividerHeight(0);
		initMenuItems();
	}

	/**
	 * Each string in the array becomes one item whose menuId is its position. For example, the
	 * third string gets menuId 2 and opens the playlists page when tapped.
	 */
	private void initMenuItems() {
		menuItems = new ArrayList<RhapsodyMenuItem>();

		String[] items = SkinResourcesUtils.getStringArray("napster_mymusic_array");

		for (int i = 0; i < items.length; i ++) {
			RhapsodyMenuItem item = new RhapsodyMenuItem();
			item.menuId = i;
			item.title = SkinResourcesUtils.resolveString(items[i]);

			menuItems.add(item);
		}

		adapter = new RhapsodyMyMusicAdapter();
		adapter.setItems(menuItems);

		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		super.bindSlots();

		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's first position is taken by its header
				int index = position - 1;
				// Positions that fall outside the items, such as the header at position 0, are
				// ignored. For example, position 3 becomes index 2.
				if (index >= 0 && index < menuItems.size()) {
					openMenuItem(index);
				}
			}
		});
	}

	/**
	 * Maps a list index to a page. Index 2 opens the playlists page, and the other indexes open
	 * FragRhapsodyMemberData with a mode that is not always the index: 0→0, 1→2, 3→3, 4→4, 5→6,
	 * 6→1. Any index above 6 does nothing.
	 */
	private void openMenuItem(int index) {
		switch (index) {
		case 0:
		{
			FragRhapsodyMemberData fragMemberData = new FragRhapsodyMemberData();
			fragMemberData.setMode(0);
			replaceFragment(getActivity(), R.id.vfrag, fragMemberData, true);
		}
			break;
		case 1:
		{
			FragRhapsodyMemberData fragMemberData = new FragRhapsodyMemberData();
			fragMemberData.setMode(2);
			replaceFragment(getActivity(), R.id.vfrag, fragMemberData, true);
		}
			break;
		case 2:
		{
			FragRhapsodyMyPlaylists fragMyPlaylists = new FragRhapsodyMyPlaylists();
			replaceFragment(getActivity(), R.id.vfrag, fragMyPlaylists, true);
		}
			break;
		case 3:
		{
			FragRhapsodyMemberData fragMemberData = new FragRhapsodyMemberData();
			fragMemberData.setMode(3);
			replaceFragment(getActivity(), R.id.vfrag, fragMemberData, true);
		}
			break;
		case 4:
		{
			FragRhapsodyMemberData fragMemberData = new FragRhapsodyMemberData();
			fragMemberData.setMode(4);
			replaceFragment(getActivity(), R.id.vfrag, fragMemberData, true);
		}
			break;
		case 5:
		{
			FragRhapsodyMemberData fragMemberData = new FragRhapsodyMemberData();
			fragMemberData.setMode(6);
			replaceFragment(getActivity(), R.id.vfrag, fragMemberData, true);
		}
			break;
		case 6:
		{
			FragRhapsodyMemberData fragMemberData = new FragRhapsodyMemberData();
			fragMemberData.setMode(1);
			replaceFragment(getActivity(), R.id.vfrag, fragMemberData, true);
		}
			break;
			
		default:
			break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				// Uses the same back-stack pop as the featured page's back button.
				FragTabUtils.popBackStack2(getActivity());
			} else if (v == moreButton) {
				//打开Rhapsody搜索页面
				FragRhapsodySearch fragSearch = new FragRhapsodySearch();
				FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fragSearch, true);
			}
		}
	};

	@Override
	public void initUtils() {
		super.initUtils();

		showUpgradeDialog();
	}

    private void showUpgradeDialog() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
