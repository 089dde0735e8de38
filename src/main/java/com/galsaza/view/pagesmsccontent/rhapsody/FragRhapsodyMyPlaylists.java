/*
 * Lists the user's library playlists, grouped under a pinned letter header, and lets the user open
 * one, add a track or an album to one, or create a new one. The shared playlists list drives the
 * adapter, the header text and both section lookups. Each time it changes, the list is re-tagged
 * with letters by buildSectionedList, sorted by PinyinComparator, handed to the adapter, and the
 * header is refreshed by showPlaylists. setSource has to be called before the user taps a row,
 * because the item click reads mode, tracks and album.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.adapter.rhapsody.RhapsodyMyPlaylistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgInput;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragRhapsodyMyPlaylists extends FragRhapsodyBase {
	/**
	 * The header is pinned through titleLayout and titleCatalog. onScroll moves it by changing
	 * titleLayout's top margin.
	 */
	private ListView listView;
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	private TextView createPlaylistView;
	private LinearLayout titleLayout;
	private TextView titleCatalog;
	// 数据列表
	private RhapsodyMyPlaylistsAdapter adapter;
	// 拼音排序
	private PinyinComparator comparator;
	/**
	 * This is null until the first successful fetch or create. Every reader checks for null or an
	 * empty list, except updatePlaylist.
	 */
	private List<Playlists> playlists;
	// 用于滑动实现悬停字母
	private int lastFirstVisibleItem = -1;
	private Tracks tracks = null;
	private Album album = null;
	private int mode = 0;// 0：创建/进入playlist，1：添加单曲至playlist，2：添加专辑至playlist

	/**
	 * One listener serves three views and tells them apart by reference. Back pops the tab stack,
	 * more opens the search page, and the create label opens the new-playlist dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else if (v == moreButton) {
				FragRhapsodySearch fRhapsodySearch = new FragRhapsodySearch();
				FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fRhapsodySearch, true);
			} else if (v == createPlaylistView) {
				applyPullToRefreshMode();
			}
		}
	};

	// 设置模式
	public void setSource(int mode, Tracks tracks, Album album) {
		// Only the object that matches the mode is stored. A tracks argument passed with mode 2 is
		// ignored, and the click handler for that mode then finds album null and does nothing.
		this.mode = mode;
		if (mode == 0) {
			// 创建/进入playlist
		} else if (mode == 1) {
			// 添加单曲至playlist
			this.tracks = tracks;
		} else if (mode == 2) {
			// 添加专辑至playlist
			this.album = album;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in cview. When the fragment is shown again, the old view is
		// returned and the setup is not run twice.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_rhapsody_my_playlists, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		// The title comes from skin resources and is upper-cased here, so the raw string may use
		// any case.
		titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Playlists").toUpperCase());
		createPlaylistView = (TextView) cview.findViewById(R.id.create_new_playlist);
		createPlaylistView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Create_New_Playlist"));

		listView = (ListView) cview.findViewById(R.id.vlist);
		titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);
		// The header stays hidden until a list arrives. After that it is set to VISIBLE or
		// INVISIBLE, never back to GONE.
		titleLayout.setVisibility(View.GONE);
		titleCatalog = (TextView) cview.findViewById(R.id.title_layout_catalog);

		comparator = new PinyinComparator();
		// playlists may still be null at this point. Data reaches the adapter later through
		// setPlaylists.
		adapter = new RhapsodyMyPlaylistsAdapter(getActivity(), playlists);
		listView.setAdapter(adapter);

		listView.setDividerHeight(0);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		createPlaylistView.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The local shadows the field of the same name. The row's playlist is read from
				// the adapter, which holds the sorted list.
				Playlists playlists = (Playlists) adapter.getItem(position);
				LogsUtil.logVerbose("RHAPSODY", "FragRhapsodyMyPlaylists playlistId:" + playlists.id + "   " + playlists.name);
				if (mode == 0) {
					// 创建/进入playlist
					FragRhapsodyPlaylistTracks fm = new FragRhapsodyPlaylistTracks();
					fm.setPlaylist(playlists);
					fm.setEditable(true);
					fm.setMyPlaylists(FragRhapsodyMyPlaylists.this);
					// FragRhapsodyPlaylistTracks gets a reference to this fragment through
					// setMyPlaylists, so it can call updatePlaylist on it later.
					FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, fm, true);
				} else if (mode == 1) {
					// 添加单曲至playlist
					if (tracks != null) {
						addTrackToPlaylist(tracks, playlists);
					}
				} else if (mode == 2) {
					// 添加专辑至playlist
					if (album != null && album.tracks != null && album.tracks.size() != 0) {
						fetchAndAddAlbum(album, playlists);
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LogsUtil.logVerbose("RHAPSODY", "onScroll....   firstVisibleItem:" + firstVisibleItem + "       lastFirstVisibleItem:"
						+ lastFirstVisibleItem);
				if (playlists == null || playlists.size() == 0) {
					return;
				}
				// Sections are character codes of the first letter of a row's token. For example,
				// a row tagged "A" gives 65, and a row tagged "#" gives 35.
				int sectionId = getSectionForPosition(firstVisibleItem);
				int nextSectionId = getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = getPositionForSection(nextSectionId);
				LogsUtil.logVerbose("RHAPSODY", "section:" + (char) sectionId + "   nextSection:" + (char) nextSectionId + "  nextSecPosition:"
						+ nextSecPosition);
				// The header is reset to its unpushed position and relabelled only when the first
				// visible row changes. Small scrolls within the same row leave the text alone.
				if (firstVisibleItem != lastFirstVisibleItem) {
					LogsUtil.logVerbose("RHAPSODY", "firstVisibleItem != lastFirstVisibleItem");
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					int index = getPositionForSection(sectionId);
					Playlists lists = playlists.get(index);
					titleCatalog.setText(lists.getPageToken());
				}
				// The next row starts a new section. While that row's top edge overlaps the
				// header, the header is shifted up.
				if (nextSecPosition == firstVisibleItem + 1) {
					LogsUtil.logVerbose("RHAPSODY", "nextSecPosition == firstVisibleItem + 1");
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						LogsUtil.logVerbose("RHAPSODY", "titleHeight:" + titleHeight + "       bottom:" + bottom);
						// Worked example: the top row's bottom is at 30 px and the header is 48 px
						// high, so topMargin becomes -18. The header slides up as the next
						// letter's row comes in.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	DlgInput inputDialog = null;

	/**
	 * Despite its name, this builds and shows the new-playlist name dialog. Any dialog still
	 * showing is dismissed first, so only one exists at a time.
	 */
	private void applyPullToRefreshMode() {
		if (inputDialog != null && inputDialog.isShowing()) {
			inputDialog.dismiss();
			inputDialog = null;
		}

		inputDialog = new DlgInput(getActivity(), R.style.CustomDialog);
		inputDialog.setTitleText(SkinResourcesUtils.resolveString("napster_Create_New_Playlist"));
		inputDialog.setMessageText(SkinResourcesUtils.resolveString("napster_Enter_a_name_for_the_new_playlist"));
		inputDialog.setCancelText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Cancel"), GlobalUIConfig.highlightColor);
		inputDialog.setConfirmText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Create"), GlobalUIConfig.highlightColor);
		// Confirm starts disabled. The edit listener below enables it only once the text is
		// non-empty.
		inputDialog.setConfirmEnabled(false);
		inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogsUtil.logVerbose("RHAPSODY", "onDismiss");
				// The keyboard is hidden on every dismiss, whether the user cancelled or
				// confirmed.
				hideKeyboard(inputDialog.editText);
			}
		});
		inputDialog.setListener(new DlgInput.DlgInputListener() {
			@Override
			public void onCancel() {
				inputDialog.dismiss();
			}

			@Override
			public void onConfirm(String text) {
				inputDialog.dismiss();
				// The empty check is repeated here and in createPlaylist, so an empty name never
				// reaches the request.
				if (!StringUtils.isEmpty(text)) {
					createPlaylist(text);
				}
			}
		});
		inputDialog.setEditListener(new DlgInput.DlgInputEditListener() {
			@Override
			public void onTextChanged2(CharSequence s, Button confirmBtn) {
				if (s.length() <= 0) {
					confirmBtn.setTextColor(GlobalUIConfig.secondaryColor);
					confirmBtn.setEnabled(false);
				} else {
					confirmBtn.setTextColor(GlobalUIConfig.highlightColor);
					confirmBtn.setEnabled(true);
				}
			}
		});
		inputDialog.show();
	}

	protected void hideKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Created lazily on first use and then reused for every later create request.
	 */
	CreatePlaylistAndAddToLibraryListener createPlaylistListener = null;

	private void createPlaylist(String playlistName) {
		if (!StringUtils.isEmpty(playlistName)) {
			if (createPlaylistListener == null) {
				createPlaylistListener = new CreatePlaylistAndAddToLibraryListener();
			}
			// selectedUUID is inherited from FragRhapsodyBase and is passed unchanged to every
			// request in this class.
			RhapsodyRequestAction.createPlaylistAndAddToLibrary(selectedUUID, playlistName, createPlaylistListener);
		}
	}

	class CreatePlaylistAndAddToLibraryListener implements RhapsodyRequestListener.RhapsodyListRequestListener1<Playlists> {
		@Override
		public void onSuccess(Playlists playlist) {
			// The new playlist is appended and shown at once, then the whole library is fetched
			// again. That refresh replaces the local list when it succeeds.
			if (playlist != null) {
				if (playlists == null) {
					playlists = new ArrayList<Playlists>();
				}
				playlists.add(playlist);
				// Sorting has to follow buildSectionedList, because the comparator reads the page
				// token that the build step sets.
				playlists = buildSectionedList(playlists);
				// 实现ListView按字母排序
				Collections.sort(playlists, comparator);
				adapter.setPlaylists(playlists);
				showPlaylists(playlists);
				LogsUtil.logVerbose("RHAPSODY", "createPlaylistListener size:" + playlists.size());
				if (allPlaylistsListener == null) {
					allPlaylistsListener = new AllPlaylistsInLibraryListener();
				}
				RhapsodyRequestAction.getAllPlaylistsInLibrary(selectedUUID, allPlaylistsListener, false);
			}
		}

		@Override
		public void onError(Throwable arg0) {

		}
	}

	@Override
	public void initUtils() {
		if (createPlaylistView != null) {
			createPlaylistView.setTextColor(GlobalUIConfig.primaryTextColor);
		}
		if (titleCatalog != null) {
			titleCatalog.setBackgroundColor(GlobalUIConfig.secondaryColor);
			titleCatalog.setTextColor(GlobalUIConfig.primaryTextColor);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onFragAnimationEnd() {
		super.onFragAnimationEnd();
		// The loading indicator is shown with a 5000 ms limit. The library request is posted 150
		// ms later, after the entry animation has ended.
		showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (allPlaylistsListener == null) {
					allPlaylistsListener = new AllPlaylistsInLibraryListener();
				}
				// This initial load passes true as the last argument, while the refreshes after a
				// create or an update pass false.
				RhapsodyRequestAction.getAllPlaylistsInLibrary(selectedUUID, allPlaylistsListener, true);
			}
		}, 150);
	}

	AllPlaylistsInLibraryListener allPlaylistsListener;

	class AllPlaylistsInLibraryListener implements RhapsodyRequestListener.RhapsodyListRequestListener {
		@Override
		public void onSuccess(List list) {
			// A null or empty result shows the empty-state message and leaves any earlier
			// playlists field untouched.
			if (list != null && list.size() != 0) {
				titleLayout.setVisibility(View.VISIBLE);
				setEmptyLayout(cview, false, null);
				playlists = buildSectionedList(list);
				// 实现ListView按字母排序
				Collections.sort(playlists, comparator);
				adapter.setPlaylists(playlists);
				LogsUtil.logVerbose("RHAPSODY", "playlistListener size:" + playlists.size());
				showPlaylists(playlists);
				// Loading is hidden here on success and in onError. The empty-result branch does
				// not hide it.
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				titleLayout.setVisibility(View.INVISIBLE);
				setEmptyLayout(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Create_playlists_to_play_"));
			}
		}

		@Override
		public void onError(Throwable arg0) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * Removes every entry whose id matches the given playlist, re-sorts, shows the remaining list,
	 * then fetches the whole library again. this.playlists must already be non-null.
	 */
	public void updatePlaylist(Playlists playlists) {
		LogsUtil.logVerbose("RHAPSODY", "updatePlaylist playlistId:" + playlists.id + "   " + playlists.name);
		// Iterating backwards means that removing index i does not shift the entries not yet
		// checked. With ids [a, b, a] and target a, indices 2 and 0 are removed and [b] remains.
		for (int i = this.playlists.size() - 1; i >= 0; i--) {
			Playlists obj = this.playlists.get(i);
			if (obj.id.equals(playlists.id)) {
				this.playlists.remove(i);
			}
		}
		this.playlists = buildSectionedList(this.playlists);
		// 实现ListView按字母排序
		Collections.sort(this.playlists, comparator);
		adapter.setPlaylists(this.playlists);
		showPlaylists(this.playlists);
		LogsUtil.logVerbose("RHAPSODY", "updatePlaylist size:" + this.playlists.size());
		if (allPlaylistsListener == null) {
			allPlaylistsListener = new AllPlaylistsInLibraryListener();
		}
		RhapsodyRequestAction.getAllPlaylistsInLibrary(selectedUUID, allPlaylistsListener, false);
	}

	/**
	 * Every caller passes the playlists field itself, so section lookups on the field and on lists
	 * see the same data.
	 */
	private void showPlaylists(List<Playlists> lists) {
		int sectionId = getSectionForPosition(this.listView.getFirstVisiblePosition());
		if (lists != null && lists.size() != 0) {
			titleLayout.setVisibility(View.VISIBLE);
			setEmptyLayout(cview, false, null);
			// The first visible position is read before the adapter redraws. If that section no
			// longer exists, for example after a removal, the index is -1 and the first entry is used.
			int index = getPositionForSection(sectionId);
			Playlists playlists = lists.get(index < 0 ? 0 : index);
			titleCatalog.setText(playlists.getPageToken());
		} else {
			// An empty list hides the header without removing its space and shows the
			// create-playlists hint.
			titleLayout.setVisibility(View.INVISIBLE);
			setEmptyLayout(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Create_playlists_to_play_"));
		}
	}

	/**
	 * The token is set on the same Playlists objects, so the input list's items are changed in
	 * place. The returned list is a new ArrayList that holds those same objects.
	 */
	private List<Playlists> buildSectionedList(List<Playlists> lists) {
		CharacterParser characterParser = CharacterParser.getInstance();
		List<Playlists> sectionedList = new ArrayList<Playlists>();
		for (int i = 0; i < lists.size(); i++) {
			Playlists bean = lists.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.toPinyin(lists.get(i).name);
			// Only the first character of the pinyin is used, so toPinyin has to return a
			// non-empty string for every name.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				bean.setPageToken(sortString.toUpperCase());
			} else {
				bean.setPageToken("#");
			}
			sectionedList.add(bean);
		}
		return sectionedList;
	}

	/**
	 * Returns the character code of the first character of the row's token, or -1 when the list is
	 * empty or the position is outside it.
	 */
	public int getSectionForPosition(int position) {
		if (playlists == null || playlists.size() == 0) {
			return -1;
		}
		if (position >= 0 && position < playlists.size()) {
			int sectionId = playlists.get(position).getPageToken().charAt(0);
			return sectionId;
		} else {
			return -1;
		}
	}

	/**
	 * A linear scan that returns the first index whose token starts with the given code. Because
	 * the list is sorted by token, that index is where the section starts. It returns -1 when no
	 * row matches.
	 */
	public int getPositionForSection(int section) {
		if (playlists == null || playlists.size() == 0) {
			return -1;
		}
		for (int i = 0; i < playlists.size(); i++) {
			char firstChar = playlists.get(i).getPageToken().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	// 添加一首单曲至playlist
	private void addTrackToPlaylist(final Tracks tracks, final Playlists playlists) {
		// The loading overlay is shown, and it is hidden after 5000 ms whether or not the request
		// has answered. The album path below uses the same pattern.
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Adding____"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 5000);
		// Adding a single track goes through moveTrackInPlaylist with the track id and the
		// playlist id.
		RhapsodyRequestAction.moveTrackInPlaylist(selectedUUID, tracks.trackId, playlists.id, new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object anything) {
				String albumStr = tracks.title;
				String addedStr = albumStr + " " + SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_added_to") + " "
						+ playlists.name;
				WAApplication.instance.showToast(getActivity(), true, addedStr);
				WAApplication.instance.showLoading(getActivity(), false, null);
				// On success, a toast reads "title added to name" and the page pops back to where
				// the add started. On error, the user stays on the list.
				FragTabUtils.popBackStack2(getActivity());
			}

			@Override
			public void onError2(Exception exception) {
				String albumStr = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Added_failed");
				WAApplication.instance.showToast(getActivity(), true, albumStr);
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}

	// 获取所有单曲数据并添加至playlist
	private void fetchAndAddAlbum(Album album, Playlists playlists) {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Adding____"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 5000);
		// The playlist's own tracks are fetched and sent after a copy of album.tracks, as the add
		// replaces the playlist's tracks; the album keeps its own list. The add runs even when
		// the fetch returns nothing.
		RhapsodyRequestAction.getPlaylistTracks(playlists.id, new RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>() {

			@Override
			public void onError(Throwable arg0) {
				// A failed fetch of the playlist's tracks stops the whole add. Only the failure
				// toast is shown.
				String albumStr = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Added_failed");
				WAApplication.instance.showToast(getActivity(), true, albumStr);
				WAApplication.instance.showLoading(getActivity(), false, null);
			}

			@Override
			public void onSuccess(List<Tracks> tracksList) {
				// The combined order is the album's tracks first, then the tracks the playlist
				// already had.
				List<Tracks> allTracks = new ArrayList<Tracks>(album.tracks);
				if (tracksList != null && tracksList.size() != 0) {
					allTracks.addAll(tracksList);
				}
				addAlbumToPlaylist(album, allTracks, playlists);
			}
		}, false);
	}

	// 播放列表中添加一个专辑
	private void addAlbumToPlaylist(final Album album, final List<Tracks> tracks, final Playlists playlists) {
		RhapsodyRequestAction.addTrackToPlaylist(selectedUUID, tracks, playlists.id, new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object anything) {
				// Success hides loading before the toast and the back-stack pop. The timer posted
				// in fetchAndAddAlbum may still fire later and hide it again.
				WAApplication.instance.showLoading(getActivity(), false, null);
				String albumStr = album.title;
				String addedStr = albumStr + " " + SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_added_to") + " "
						+ playlists.name;
				WAApplication.instance.showToast(getActivity(), true, addedStr);
				FragTabUtils.popBackStack2(getActivity());
			}

			@Override
			public void onError2(Exception exception) {
				String albumStr = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Added_failed");
				WAApplication.instance.showToast(getActivity(), true, albumStr);
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}

	// 根据拼音来排列ListView里面的数据类
	@SuppressWarnings("rawtypes")
	private class PinyinComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			Playlists b1 = (Playlists) o1;
			Playlists b2 = (Playlists) o2;
			return comparePlaylists(b1, b2);
		}

		public int comparePlaylists(Playlists b1, Playlists b2) {
			// A "#" token sorts after any letter. Comparing "B" with "#" returns -1, so B comes
			// first, and comparing "#" with "A" returns 1. Two letter tokens compare as strings,
			// so "A" comes before "C".
			if (b1.getPageToken().equals("@") || b2.getPageToken().equals("#")) {
				return -1;
			} else if (b1.getPageToken().equals("#") || b2.getPageToken().equals("@")) {
				return 1;
			} else {
				return b1.getPageToken().compareTo(b2.getPageToken());
			}
		}
	}
}
