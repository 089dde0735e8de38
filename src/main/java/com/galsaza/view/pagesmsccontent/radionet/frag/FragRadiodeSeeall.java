/*
 * Shows the user's library playlists in a list grouped by initial letter, with a header strip
 * above the list that names the current group and is pushed up as the next group scrolls in. Once
 * the enter animation ends, the playlists are fetched and each gets a letter, stored with
 * setPageToken: A–Z taken from the name's pinyin, or "#" otherwise. The list is then sorted by
 * that letter before it goes to the adapter. The scroll handler and showPlaylists both read the
 * field playlists through getSectionForPosition and getPositionForSection, so that field must hold
 * the sorted, lettered list. A row tap either opens the playlist or, depending on pickMode, adds
 * the selected track or tracks to it; the create dialog adds a playlist and then refetches the
 * library.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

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
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgInput;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPlaylistTracks;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragRadiodeSeeall extends FragTabRadioNetBase {
	private Button backButton = null;
	private TextView titleText = null;
	private Button moreButton = null;
	private ListView playlistListView;
	private RhapsodyMyPlaylistsAdapter playlistAdapter;
	
	private TextView createPlaylistText;
	private List<Playlists> playlists;
	
	/**
	 * 下面4个变量用来实现滚动时显示分类标题
	 */

	private PinyinComparator pinyinComparator;
	private LinearLayout titleLayout;
	private TextView catalogTitle;
	/**
	 * Starts at -1, which no real position equals, so the first onScroll call always relabels the
	 * header.
	 */
	private int lastFirstVisibleItem = -1;
	
	/**
	 * The view is inflated and set up only while cview is null, so a fragment returning from the
	 * back stack reuses its earlier view and listeners instead of binding them again; initView
	 * must run before bindSlots, which attaches listeners to the views initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(
					R.layout.frag_radiode_seeall, null);
			
			initView();
			bindSlots();
			initUtils();
		}
        
		return cview;
	}
	
	@Override
	public void initView() {
		backButton = (Button) cview.findViewById(R.id.vback);
		titleText = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		titleText.setText(SkinResourcesUtils.resolveString("radionet_Playlists").toUpperCase());
		
		createPlaylistText = (TextView) cview.findViewById(R.id.create_new_playlist);
		playlistListView = (ListView) cview.findViewById(R.id.vlist);
		
		
		titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);
		// Kept hidden until a non-empty playlist response arrives; the fetch listener and
		// showPlaylists make it visible.
		titleLayout.setVisibility(View.GONE);
		catalogTitle = (TextView) cview.findViewById(R.id.title_layout_catalog);
		pinyinComparator = new PinyinComparator();
		// playlists is still null at this point; the adapter receives real data later through
		// setPlaylists.
		playlistAdapter = new RhapsodyMyPlaylistsAdapter(getActivity(), playlists);
		playlistListView.setAdapter(playlistAdapter);
		playlistListView.setDividerHeight(0);
		
		createPlaylistText.setText(SkinResourcesUtils.resolveString("radionet_Create_New_Playlist"));
	}
	
	/**
	 * One listener is shared by three views and dispatches by comparing the clicked view's
	 * identity with each field.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else if (v == moreButton) {
				FragRhapsodySearch fragSearch = new FragRhapsodySearch();
				
				replaceFragment(getActivity(), R.id.vfrag, fragSearch, true);
				
			} else if (v == createPlaylistText) {
				showCreatePlaylistDialog();
			}
		}
    };

	
	
    @Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		createPlaylistText.setOnClickListener(clickListener);
		
		playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local playlists is the tapped row and hides the field of the same name
				// inside this method.
				Playlists playlists = (Playlists) playlistAdapter.getItem(position);
				LogsUtil.logVerbose("RHAPSODY", "FragRhapsodyMyPlaylists playlistId:" + playlists.id 
						+ "   " + playlists.name);
				
				// pickMode 0 opens the playlist's tracks as editable, 1 adds selectedTracks, and 2
				// adds selectedTrackList only when it holds at least one track.
				if(pickMode == 0) {
					FragRhapsodyPlaylistTracks fragPlaylistTracks = new FragRhapsodyPlaylistTracks();
					fragPlaylistTracks.setPlaylist(playlists);
					fragPlaylistTracks.setEditable(true);
					replaceFragment(getActivity(), R.id.vfrag, fragPlaylistTracks, true);
				} else if (pickMode == 1) {
					if (selectedTracks != null) {
						addTrackToPlaylist(selectedTracks, playlists);
					}
				
				} else if (pickMode == 2) {
					if (selectedTrackList != null && selectedTrackList.size() != 0) {
						addTracksToPlaylist(selectedTrackList, playlists);
					}
					
				}
				
			}
		});
		
		playlistListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				LogsUtil.logVerbose("RHAPSODY", "onScroll....   firstVisibleItem:" + firstVisibleItem + "       lastFirstVisibleItem:" + lastFirstVisibleItem);
				
				// Without data both section helpers return -1, so the header is left untouched.
				if (playlists == null || playlists.size() == 0) {
					return;
				}
				// 第一个可见项所在分类的首字母的Char ascii值
				int section = getSectionForPosition(firstVisibleItem);
				// 下一项所在分类的首字母的Char ascii值
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				// 下一个分类在整个list中第一次出现的位置
				int nextSecPosition = getPositionForSection(+nextSection);
				// When the first visible row is the last one, getSectionForPosition(first + 1) is
				// -1 and no letter's char code equals -1, so nextSecPosition is -1 and the push
				// branch below is skipped.
				LogsUtil.logVerbose("RHAPSODY", "section:" + (char)section 
						+ "   nextSection:" + (char)nextSection + "  nextSecPosition:" + nextSecPosition	);
				// When a different row becomes the first visible one, the header is returned to
				// its resting margin and relabelled with the letter of the first entry in that
				// row's group.
				if (firstVisibleItem != lastFirstVisibleItem) {
					LogsUtil.logVerbose("RHAPSODY", "firstVisibleItem != lastFirstVisibleItem");
					// 获得分类标题栏的布局参数
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					// 设置其topMargin值为0
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					catalogTitle.setText(playlists.get(
							getPositionForSection(section)).getPageToken());
				}
				// 如果下一项开始新的分类，则把标题栏往上推
				if (nextSecPosition == firstVisibleItem + 1) {

					LogsUtil.logVerbose("RHAPSODY", "nextSecPosition == firstVisibleItem + 1");
					
					// 获得第一个可见项的view
					View childView = view.getChildAt(0);
					if (childView != null) {
						// 获得分类标题栏的高度
						int titleHeight = titleLayout.getHeight();
						// 获得该view底边的位置
						int bottom = childView.getBottom();
						// 获得分类标题栏的布局参数
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						LogsUtil.logVerbose("RHAPSODY", "titleHeight:" + titleHeight + "       bottom:" + bottom);
						
						// Pushing happens only when the next row starts a new group. Example:
						// titleHeight 60 and the first child's bottom at 20 give topMargin -40, so
						// 20 px of the header stay visible and it slides out with the row; once
						// bottom is 60 or more, the margin goes back to 0.
						if (bottom < titleHeight) {
							// 用负的topMargin把标题栏往上推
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
				// Saved so the relabel step above runs only when the first visible row changes.
				lastFirstVisibleItem = firstVisibleItem;
				
			
			}
		});
	}
    
    
    /**
     * Holds the current create dialog; the dismiss listener also reads it to reach its editText.
     */
    DlgInput createPlaylistDialog = null;
    private void showCreatePlaylistDialog() {
	    // A dialog that is still showing is dismissed and replaced, so at most one create dialog
	    // is on screen.
	    if(createPlaylistDialog!=null && createPlaylistDialog.isShowing())
	    {
	    	createPlaylistDialog.dismiss();
	    	createPlaylistDialog = null;
	    }
	    
		createPlaylistDialog = new DlgInput(getActivity(), R.style.CustomDialog);
		
		createPlaylistDialog.setTitleText(SkinResourcesUtils.resolveString("radionet_Create_New_Playlist"));
		createPlaylistDialog.setMessageText(SkinResourcesUtils.resolveString("Enter a name for this playlist"));
		createPlaylistDialog.setCancelText(SkinResourcesUtils.resolveString("radionet_Cancel"), GlobalUIConfig.dialogButtonColor);
		createPlaylistDialog.setConfirmText(SkinResourcesUtils.resolveString("radionet_Confirm"), GlobalUIConfig.dialogButtonColor);
		// Confirm starts disabled; the edit listener below enables it once the text is non-empty,
		// and onConfirm still skips an empty name.
		createPlaylistDialog.setConfirmEnabled(false);
		createPlaylistDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogsUtil.logVerbose("RHAPSODY", "onDismiss");
				// Runs on every dismissal path, confirm, cancel or outside touch, so the keyboard
				// never outlives the dialog.
				hideKeyboard(createPlaylistDialog.editText);
			}
		});
		
		createPlaylistDialog.setListener(new DlgInput.DlgInputListener() {
			
			@Override
			public void onConfirm(String inputString) {
				// Dismissing before the request fires onDismiss, which hides the keyboard.
				createPlaylistDialog.dismiss();
				if (!StringUtils.isEmpty(inputString)) {
					createPlaylist(inputString);
				}
			}
			
			@Override
			public void onCancel() {
				createPlaylistDialog.dismiss();
			}
		});
		
		createPlaylistDialog.setEditListener(new DlgInput.DlgInputEditListener(){

			@Override
			public void onTextChanged2(CharSequence s, Button confirmButton) {
				if (s.length() <= 0) {
					confirmButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.dark_gray));
					confirmButton.setEnabled(false);
				} else {
					confirmButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.rhapsody_sign_up));
					confirmButton.setEnabled(true);
				}
			}
			
		});
		
		createPlaylistDialog.show();
	}
	
	protected void hideKeyboard(EditText editTextTitle) {
		InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		// HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
		imm.hideSoftInputFromWindow(editTextTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	AllPlaylistsInLibraryListener allPlaylistsListener;
    /**
     * Repeats the emptiness check so no request is sent for an empty name; the listener is built
     * once and reused for later creations.
     */
    private void createPlaylist(String inputString) {
		if(!StringUtils.isEmpty(inputString)) {
			if (createPlaylistListener == null) {
				createPlaylistListener = new CreatePlaylistAndAddToLibraryListener();
			}
			
			RhapsodyRequestAction.createPlaylistAndAddToLibrary(selectedUUID, inputString, createPlaylistListener);
			
		}
	}

	CreatePlaylistAndAddToLibraryListener createPlaylistListener = null;
    
	@Override
	public void initUtils() {
		
	}


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        

    }

	
	@Override
	protected void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		
		// The loading indicator is shown first and the fetch is posted 150 ms later on the
		// fragment's handler; the result listener is created once and kept in
		// allPlaylistsListener.
		showLoadingDialog(SkinResourcesUtils.resolveString("radionet_Loading____"), true, 5000L);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (allPlaylistsListener == null) {
					allPlaylistsListener = new AllPlaylistsInLibraryListener();
				}
				
				RhapsodyRequestAction.getAllPlaylistsInLibrary(selectedUUID, allPlaylistsListener, true);
			}
		}, 150);
	}
	

	/**
	 * show the playlists
	 * @param playlists 
	 */
	private void showPlaylists(List<Playlists> playlists) {
		// 第一个可见位置的分类
		int section = getSectionForPosition(playlistListView.getFirstVisiblePosition());
		// The group is taken from the field playlists at the first visible position before the
		// argument is checked; with data, the header shows the letter of that group's first entry;
		// otherwise the header is made invisible and the empty message is shown.
		if (playlists == null || playlists.size() == 0) {
			titleLayout.setVisibility(View.INVISIBLE);
			showEmptyView3(cview, true, SkinResourcesUtils.resolveString("radionet_Create_playlists_to_play"));
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			showEmptyView3(cview, false, null);
			catalogTitle.setText(playlists.get(getPositionForSection(section)).getPageToken());
		}
		
	}
	

	/**
	 * Receives the library fetch. A non-empty result is lettered, sorted, stored in the field
	 * playlists and handed to the adapter, the header is refreshed, and loading is hidden. An
	 * empty result leaves the field and adapter as they were and shows the create-playlists
	 * message.
	 */
	class AllPlaylistsInLibraryListener implements RhapsodyRequestListener.RhapsodyListRequestListener {
		@Override
		public void onSuccess(List list) {
			
			List<Playlists> tempPlaylists = list;
			
			if (tempPlaylists != null && tempPlaylists.size() != 0) {
				titleLayout.setVisibility(View.VISIBLE);
				showEmptyView3(cview, false, null);
				
				playlists = assignSectionLetters(tempPlaylists);

				// Collections.sort is stable and the comparator looks only at the letter, so
				// playlists under one letter keep their fetched order; e.g. "Bravo" fetched before
				// "Beta" stays before it.
				Collections.sort(playlists, pinyinComparator);
				playlistAdapter.setPlaylists(playlists);
				
				LogsUtil.logVerbose("RHAPSODY", "playlistListener size:" + playlists.size());
				showPlaylists(playlists);
				
				WAApplication.instance.showLoading(getActivity(), false, null);
			} 
			// should create the new playlists
			else {
			
				titleLayout.setVisibility(View.INVISIBLE);
				showEmptyView3(cview, true, SkinResourcesUtils.resolveString("radionet_Create_playlists_to_play"));
			}
		}

		@Override
		public void onError(Throwable t) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}
	

	/**
	 * The new playlist is added to the local list, re-lettered, sorted and shown at once. The
	 * whole library is then fetched again, and AllPlaylistsInLibraryListener replaces the list
	 * with that response when it arrives.
	 */
	class CreatePlaylistAndAddToLibraryListener implements RhapsodyRequestListener.RhapsodyListRequestListener1<Playlists> {
		@Override
		public void onSuccess(Playlists playlist) {
			if (playlist != null) {
				
				
				if (playlists == null) {
					playlists = new ArrayList<Playlists>();
				}
				playlists.add(playlist);
				playlists = assignSectionLetters(playlists);
				Collections.sort(playlists, pinyinComparator);
				playlistAdapter.setPlaylists(playlists);
				
				showPlaylists(playlists);
				
				LogsUtil.logVerbose("RHAPSODY", "createPlaylistListener size:" + playlists.size());

				if (allPlaylistsListener == null) {
					allPlaylistsListener = new AllPlaylistsInLibraryListener();
				}
				RhapsodyRequestAction.getAllPlaylistsInLibrary(selectedUUID, allPlaylistsListener, false);
			}
		}

		@Override
		public void onError(Throwable t) {
			
		}
	}

	/**
	 * Orders by the letter in getPageToken: equal letters tie, "@" comes before everything, "#"
	 * after everything, and other letters use String.compareTo. Example: "B" against "#" hits the
	 * second branch and returns -1, so B sorts first; "C" against "A" returns 2.
	 */
	private class PinyinComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Playlists playlists1 = (Playlists) o1;
			Playlists playlists2 = (Playlists) o2;
			return comparePlaylists(playlists1, playlists2);
		}
		
		public int comparePlaylists(Playlists playlists1, Playlists playlists2) {
			if (playlists1.getPageToken().equals(playlists2.getPageToken())) {
				return 0;
			} else if (playlists1.getPageToken().equals("@") || playlists2.getPageToken().equals("#")) {
				return -1;
			} else if (playlists1.getPageToken().equals("#") || playlists2.getPageToken().equals("@")) {
				return 1;
			} else {
				return (playlists1.getPageToken().compareTo(playlists2.getPageToken()));
			}
		}
		
	}
	
	/**
	 * 为List中的对象赋值索引字母
	 * 
	 * @param playlists
	 */
	private List<Playlists> assignSectionLetters(List<Playlists> playlists) {
		// Each name is turned into pinyin by CharacterParser, and its first character,
		// upper-cased, becomes the letter when it is A–Z; any other first character gives "#".
		// substring(0, 1) needs a pinyin of at least one character. The same Playlists objects are
		// changed in place and gathered into a new list, so the argument and the result share
		// elements. Example: pinyin starting with "m" gives "M"; pinyin starting with "3" gives
		// "#".
		List<Playlists> list =new ArrayList<Playlists>();
		

		for (int i = 0; i < playlists.size(); i++) {
			Playlists tempPlaylists = playlists.get(i);
			// 汉字转换成拼音
			String pinyin = CharacterParser.getInstance().toPinyin(playlists.get(i).name);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				tempPlaylists.setPageToken(sortString.toUpperCase());
			} else {
				tempPlaylists.setPageToken("#");
			}
			list.add(tempPlaylists);
		}
	
		return list;
	}
	
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's letter, e.g. 65 for "A", or -1 for an empty list or a
		// position outside it; onScroll passes firstVisibleItem + 1, which can be one past the
		// end.
		if (playlists != null && playlists.size() != 0) {
			if (position >= 0 && position < playlists.size()) {
				return (int) playlists.get(position).getPageToken().charAt(0);
			}
		} 
		return -1;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans the sorted list for the first row whose letter matches; since sorting puts each
		// letter's rows together, that row is where the group starts. A section of -1 never
		// matches a char, so it yields -1.
		if (playlists != null && playlists.size() != 0) {
			for (int i = 0; i < playlists.size(); i++) {
				String sortStr = playlists.get(i).getPageToken()
						.toUpperCase();
				int firstChar = sortStr.charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		} 
		return -1;
	}
	
	
	/**
	 * Chooses what a row tap does, as handled in onItemClick; it starts at 0, which opens the
	 * playlist.
	 */
	private int pickMode = 0;

	private Tracks selectedTracks = null;
	private List<Tracks> selectedTrackList = null;
	

	
	private void addTrackToPlaylist(final Tracks tracks, final Playlists playlists) {
		// A hide is posted for 5000 ms later so the indicator goes away even if no callback
		// arrives; the callbacks below hide it sooner.
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Add____"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("radionet_Add____"));
			}
		}, 5000);
		
		RhapsodyRequestAction.moveTrackInPlaylist(selectedUUID, tracks.trackId, playlists.id, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object arg0) {
				// The toast text is formatted from the track title and the playlist name, and then
				// this page is popped.
				String tempString = String.format(SkinResourcesUtils.resolveString("radionet___added_to__"),  tracks.title, playlists.name);
				
				WAApplication.instance.showToast(getActivity(), true, tempString);
				WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("radionet_Add____"));
				FragTabUtils.popBackStack2(getActivity());
			}
			
			@Override
			public void onError2(Exception arg0) {
				String tempString = SkinResourcesUtils.resolveString("radionet_Add_Failedy");
				WAApplication.instance.showToast(getActivity(), true, tempString);
				WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("radionet_Add____"));
			}
		});
		
	}
	
	
	
	/**
	 * The playlist's current tracks are fetched first and appended to a copy of the passed list,
	 * so the caller's list keeps only the selected tracks. The combined list is then sent with
	 * sendAddTracksRequest.
	 */
	private void addTracksToPlaylist(final List<Tracks> tracks, final Playlists playlists) {
		// Uses the same 5000 ms fallback hide as the single-track path.
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Add____"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("radionet_Add____"));
			}
		}, 5000);
		
		RhapsodyRequestAction.getPlaylistTracks(playlists.id, new RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>() {
			@Override
			public void onSuccess(List<Tracks> list) {
				List<Tracks> allTracks = new ArrayList<Tracks>(tracks);
				// A null or empty existing list means only the selected tracks are sent.
				if (list == null || list.size() == 0) {	
				} else {
					allTracks.addAll(list);
				}
				
				sendAddTracksRequest(allTracks, playlists);
			}
			
			@Override
			public void onError(Throwable t) {
				String tempString = SkinResourcesUtils.resolveString("radionet_Add_Failedy");
				WAApplication.instance.showToast(getActivity(), true, tempString);
				WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("radionet_Add____"));
			}
		}, false);
		
	}
	

	private void sendAddTracksRequest(final List<Tracks> tracks, final Playlists playlists) {

		// Unlike the single-track path, success shows no toast; it only hides loading and pops the
		// page, while failure shows the failure toast and stays here.
		RhapsodyRequestAction.addTrackToPlaylist(selectedUUID, tracks, playlists.id, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object arg0) {
				
				WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("radionet_Add____"));
				FragTabUtils.popBackStack2(getActivity());
			}
			
			@Override
			public void onError2(Exception arg0) {
				String tempString = SkinResourcesUtils.resolveString("radionet_Add_Failedy");
				WAApplication.instance.showToast(getActivity(), true, tempString);
				WAApplication.instance.showLoading(getActivity(), false, SkinResourcesUtils.resolveString("radionet_Add____"));
			}
		});
	}
	
	
	
}
