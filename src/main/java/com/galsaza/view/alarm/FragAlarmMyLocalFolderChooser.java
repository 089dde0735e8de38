/*
 * Shows the user's stored music folders as a list with each folder's album count, and hosts the
 * alias editor dialog used to add or rename folders. onCreate builds the folder and album-info
 * actions, and onCreateView then runs initView, bindSlots and initUtils in that order; initView
 * builds the adapter from those actions, so onCreate must come first. The inflated root view is
 * cached and reused across view recreations, while the widgets, dialog and adapter are looked up
 * and rebuilt on every pass. FolderEditListener reaches the actions, dialog and empty-label helper
 * through package-level fields.
 */
package com.galsaza.view.alarm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.adapter.EditMenuMusicAdapter;
import com.galsaza.adapter.MenuMusicAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuMusicItem;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgAliasEditor;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmMyLocalFolderChooser extends FragTabAlarmBase implements IInitView {

	View rootView;

	View headerView;
	ListView listView;
	TextView titleView;
	Button backButton;
	Button moreButton;
	
	TextView emptyLabel;
	/**
	 * Created in onCreate and also used directly by FolderEditListener for delete, rename and
	 * duplicate checks.
	 */
	MusicFolderAction folderAction;
	AlbumInfoAction albumInfoAction;
	List<MusicFolderItem> folderItems = null;
	DlgAliasEditor aliasEditor;
	String title = "";
	
	final boolean editable = false;

	/**
	 * Chooses what the back button does: true opens the new-list dialog, false pops the fragment
	 * back stack; initView resets it to false on each view creation.
	 */
	boolean addMode = false;

	public FragAlarmMyLocalFolderChooser() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		folderAction = new MusicFolderAction();
		albumInfoAction = new AlbumInfoAction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root view is inflated once and kept; on later calls it is detached from its old
		// parent, because a view that still has a parent cannot be attached to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alarm_mymusic, null);			
		} else {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		}
		initView();
		bindSlots();
		initUtils();
		
		System.out.println("createNormalAdapter , onCreateView:");
		
		return rootView;
	}

	@Override
	public void initView() {
		headerView = rootView.findViewById(R.id.vheader);
		listView = (ListView) rootView.findViewById(R.id.vlist4);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		// The more button stays hidden on this screen, and its background is also cleared below.
		moreButton.setVisibility(View.INVISIBLE);
		initPageView(rootView);
		
		moreButton.setBackground(null);
		emptyLabel = (TextView) rootView.findViewById(R.id.tv_playlist_label4);
		emptyLabel.setText(SkinResourcesUtils.resolveString("content_No_Playlist"));
		title = SkinResourcesUtils.resolveString("content_My_Playlists");
		titleView.setText(title.toUpperCase());
		
		// A fresh dialog is made on each view creation and is shared by the add path here and the
		// rename path in FolderEditListener.
		aliasEditor = new DlgAliasEditor(getActivity());
		addMode = false;

		bindAdapter();
	}

	@Override
	public void bindSlots() {

		// Consuming every touch on the root keeps taps from falling through to views beneath this
		// fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		
		this.bindListViewOnScrollListener(listView);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (addMode) {
					aliasEditor.setTitle(SkinResourcesUtils.resolveString("content_New_List"));
					aliasEditor.setAlias("");
					aliasEditor.setHint("");
					aliasEditor.setCancelText(SkinResourcesUtils.resolveString("content_Cancel"));
					aliasEditor.setConfirmText(SkinResourcesUtils.resolveString("content_Confirm"));
					aliasEditor.setListener(new DlgAliasEditor.IAliasEditorListener() {

						@Override
						public void onAliasConfirmed(Dialog dlg, String result) {
							// An empty name only shows a toast and returns, leaving the dialog
							// open for another try.
							if (StringUtils.isEmpty(result)) {
								WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_The_name_of_new_list_is_empty_"));
								return;
							}
							if (result.length() > 0) {
								// A new folder is stored and appended with an album count of 0; a
								// duplicate name shows a toast and keeps the dialog open.
								if (!folderAction.hasFolder(result)) {
									folderAction.insertFolder(result);
									folderItems.add(new MusicFolderItem(result, 0));
									((EditMenuMusicAdapter) listView.getAdapter()).notifyDataSetChanged();
									dlg.dismiss();
									
									setEmptyLabelVisible(folderItems.size() > 0 ? false : true);
								} else {
									WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_List_name_already_exists"));
								}

							}

						}
					});

					aliasEditor.show();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}

		});
	}

	@Override
	public void initUtils() {
	}

	/**
	 * Builds one row per stored folder name, with each row's state set to that folder's album
	 * count, e.g. folders A and B holding 3 and 0 albums give two rows with states 3 and 0. It
	 * also updates the empty label as a side effect.
	 */
	private MenuMusicAdapter createAdapter() {
		List<MenuMusicItem> songs = new ArrayList<MenuMusicItem>();
		
		List<String> folders = folderAction.getFolderNames();
		System.out.println("createNormalAdapter , folders:" + folders.size());
		for (int i = 0; i < folders.size(); i++) {
			MenuMusicItem item = new MenuMusicItem(folders.get(i), R.drawable.icon_mymusic_define_song);
			item.setState(albumInfoAction.countAlbumsInFolder(folders.get(i)));
			songs.add(item);
		}

		
		setEmptyLabelVisible(songs.size() > 0 ? false : true);
		return new MenuMusicAdapter(getActivity(), songs);
	}
	
	/**
	 * true shows the label; false uses GONE, so the label also stops taking up layout space.
	 */
	public void setEmptyLabelVisible(boolean key)
	{
		if(key)
		{
			emptyLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyLabel.setVisibility(View.GONE);
		}
	}

	private void bindAdapter() {
		listView.setAdapter(createAdapter());
		
	}
}
