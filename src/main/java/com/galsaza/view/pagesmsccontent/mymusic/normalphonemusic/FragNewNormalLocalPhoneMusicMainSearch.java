/*
 * Searches the phone's local music library for songs, artists and albums that contain the typed
 * text, and shows up to three matches per section. Each accepted keystroke is debounced through
 * taskHandler, which runs a chain on fresh threads: songs (message 0), then artists (1), then
 * albums (2), then cover refresh (3). Each stage fetches a page from MusicPageController, caches
 * pinyin, sorts, filters by case-insensitive substring, and reports its count to resultHandler.
 * Once all three have reported, resultHandler decides whether the empty view shows. The loading
 * flags and pendingFlag defer keystrokes that arrive mid-chain and rerun the search after the
 * album stage.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.phonemusic.LocalNormalPhoneMusicSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.InputerChecker;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.chinesesort.PinyinComparator;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.custom_view.ClearEditText;
import com.galsaza.view.dlg.DlgToast;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.ParseImgUrlUtil;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * onCreateView calls initView, bindSlots and initUtils, in that order.
 */
public class FragNewNormalLocalPhoneMusicMainSearch extends FragTabLocBase implements IInitView
{
	/**
	 * Each of the three sections has its own adapter, and each adapter is given at most the first
	 * three matches of that section.
	 */
	private LocalNormalPhoneMusicSearchMainAdapter songAdapter;
	private LocalNormalPhoneMusicSearchMainAdapter artistAdapter;
	private LocalNormalPhoneMusicSearchMainAdapter albumAdapter;

	private Button moreButton = null, backButton, searchButton = null;
	private TextView titleText = null;
	protected TextView emptyTextView = null;
	private Resources resources = null;


	private RelativeLayout searchBoxLayout;
	private View headerView;
	private ListView songListView, artistListView;


	private Button searchBackButton = null;
	private TextView cancelText = null;
	private ClearEditText searchInput;
	private TextView emptyMessage, emptyMessageSecond;
	private ImageView emptyImage;
	private TextView songHeader, artistHeader, albumHeader, songMoreText, artistMoreText, albumMoreText;


	private RelativeLayout searchToastLayout;

	/**
	 * autoOpenSearch opens the search panel as soon as the view is built, and makes Cancel leave
	 * the page. While suppressSearch is true the text watcher ignores every change; closeSearch
	 * sets it and openSearch clears it.
	 */
	private boolean autoOpenSearch, suppressSearch;
	/**
	 * Chooses how goBack2 leaves the page: by sliding the pager to its left page, or by popping
	 * the fragment back stack.
	 */
	private boolean hostedInPager;
	private RelativeLayout mainLayout, searchContainer;


	public void setHostedInPager(boolean hosted) {
		this.hostedInPager = hosted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// assignSectionLetters depends on this parser, so it must exist before the first song
		// search runs.
		characterParser = CharacterParser.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// The inflated layout is kept across view recreation, but the init steps below run every
		// time and re-attach adapters and listeners to the same views.
		if (cview == null)
		{
			cview = inflater.inflate(R.layout.frag_new_normal_local_music_search, null);
		}

		// Views must be looked up before bindSlots attaches listeners to them, and initUtils comes
		// last because openSearch uses those views.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	/**
	 * These hold the filtered matches of the last search. The More buttons, updateEmptyView and
	 * refreshCovers read them, and worker threads replace them.
	 */
	private List<AlbumInfo> songs = null;
	private List<AlbumInfo> artists = null;
	private List<AlbumInfo> albums = null;
	private MusicSplitPageItem songPageItem, artistPageItem, albumPageItem;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These are created here, so searches that run later can read them. The second argument is
		// the page size: the controller's default for songs, and 50 for artists and albums.
		songPageItem = new MusicSplitPageItem(true, MusicPageController.getPageSize(), 1, 2);
		artistPageItem = new MusicSplitPageItem(true, 50, 1, 0);
		albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);
	}


	private ViewGroup contentLayout = null;
	private ListView albumListView = null;


	@Override
	public void initView()
	{
		resources = WAApplication.instance.getResources();


		songAdapter = new LocalNormalPhoneMusicSearchMainAdapter(getActivity());
		artistAdapter = new LocalNormalPhoneMusicSearchMainAdapter(getActivity());
		albumAdapter = new LocalNormalPhoneMusicSearchMainAdapter(getActivity());


		headerView = cview.findViewById(R.id.vheader);
		backButton = (Button) cview.findViewById(R.id.vback);

		mainLayout = (RelativeLayout) cview.findViewById(R.id.relayout1);
		searchButton = (Button) cview.findViewById(R.id.vearch_btn);
		titleText = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		// INVISIBLE rather than GONE, so the button still takes up its space in the header.
		moreButton.setVisibility(View.INVISIBLE);
		initPageView(cview);

		searchToastLayout = (RelativeLayout) cview.findViewById(R.id.vsearch_Toast);
		emptyMessage = (TextView) cview.findViewById(R.id.vsearch_msg);
		emptyMessageSecond = (TextView) cview.findViewById(R.id.vsearch_msg_2);
		emptyImage = (ImageView) cview.findViewById(R.id.vsearch_img);

		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		songHeader = (TextView) cview.findViewById(R.id.search_song_header);
		artistHeader = (TextView) cview.findViewById(R.id.search_artist_header);
		albumHeader = (TextView) cview.findViewById(R.id.search_album_header);
		songMoreText = (TextView) cview.findViewById(R.id.tv_song_more);
		artistMoreText = (TextView) cview.findViewById(R.id.tv_artist_more);
		albumMoreText = (TextView) cview.findViewById(R.id.tv_album_more);

		String srt1 = SkinResourcesUtils.resolveString("search_Find_your_favorite_music");
		String srt2 = SkinResourcesUtils.resolveString("search_Search_for_songs__artists_and_albums");
		contentLayout = (ViewGroup) cview.findViewById(R.id.line_content);
		songListView = (ListView) cview.findViewById(R.id.list_view_song);
		artistListView = (ListView) cview.findViewById(R.id.list_view_artist);
		albumListView = (ListView) cview.findViewById(R.id.list_view_album);

		// applyThemeImages replaces this text later, because initUtils runs after initView.
		emptyMessage.setText(Html.fromHtml(String.format("%s <br> %s", srt1, "<font color=#999999>" + srt2 + "</font>")));

		searchToastLayout.setVisibility(View.VISIBLE);
		searchBoxLayout = (RelativeLayout) cview.findViewById(R.id.vsearch_box);

		titleText.setText(SkinResourcesUtils.resolveString("search_Search"));
		// EmptyView
		this.setEmptyText(cview, SkinResourcesUtils.resolveString("search_No_search_result"));
		// The no-result view stays hidden until updateEmptyView finds that all three sections are
		// empty.
		showEmptyView(false);

		searchButton.setText(SkinResourcesUtils.resolveString("search_Search"));
		songHeader.setText(SkinResourcesUtils.resolveString("search_Song"));
		artistHeader.setText(SkinResourcesUtils.resolveString("search_Artist"));
		albumHeader.setText(SkinResourcesUtils.resolveString("search_Album"));
		songMoreText.setText(SkinResourcesUtils.resolveString("search_More"));
		artistMoreText.setText(SkinResourcesUtils.resolveString("search_More"));
		albumMoreText.setText(SkinResourcesUtils.resolveString("search_More"));

		initSearchViews();
	}


	private void initSearchViews() {
		searchContainer = (RelativeLayout) cview.findViewById(R.id.rl_search_container);
		searchBackButton = (Button) cview.findViewById(R.id.btn_back);
		cancelText = (TextView) cview.findViewById(R.id.tv_cancel);
		searchInput = (ClearEditText) cview.findViewById(R.id.et_input);

		backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
		searchInput.setVisibility(View.VISIBLE);
		searchInput.setHint(SkinResourcesUtils.resolveString("search_Search"));
		cancelText.setText(SkinResourcesUtils.resolveString("setting_Cancel"));
	}


	@Override
	public void bindSlots()
	{
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack2();
			}
		});


		// When the search opened automatically there is no landing view to return to, so Cancel
		// leaves the page.
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoOpenSearch) {
					goBack2();
				} else {
					closeSearch();
				}
			}
		});


		// Tapping the search box on the landing view swaps it for the live search panel.
		searchBoxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearch();
			}
		});


		// Each More button passes the whole filtered list of its section, not only the three rows
		// shown. It also passes the section type: 0 songs, 1 artists, 2 albums.
		songMoreText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				FragNormalLocalMusicSearchListByType fragment = new FragNormalLocalMusicSearchListByType();
				fragment.setSearchType(0);
				fragment.setAlbumList(songs);
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
				FragTabUtils.detachFragment(getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
			}
		});

		artistMoreText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				FragNormalLocalMusicSearchListByType fragment = new FragNormalLocalMusicSearchListByType();
				fragment.setSearchType(1);
				fragment.setAlbumList(artists);
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
				FragTabUtils.detachFragment(getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);

			}
		});

		albumMoreText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				FragNormalLocalMusicSearchListByType fragment = new FragNormalLocalMusicSearchListByType();
				fragment.setSearchType(2);
				fragment.setAlbumList(albums);
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
				FragTabUtils.detachFragment(getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);

			}
		});

		searchBackButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the container is hidden: the text, results and suppressSearch stay as they
				// are, unlike closeSearch.
				searchContainer.setVisibility(View.GONE);
			}
		});

		searchInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// This keeps closeSearch's setText("") and any edits made while the panel is
				// closed from starting a search.
				if (suppressSearch) {
					return;
				}
				String searchkey = s.toString();
				// Blank text never starts a search. The prompt toast appears only when no custom
				// skin is active.
				if (searchkey == null || searchkey.trim().length() == 0)
				{
					if (!AppConfig.customSkin) {
						DlgToast.showToast(SkinResourcesUtils.resolveString("search_Please_enter_a_key"));
						return;
					}
				} else if (!InputerChecker.isNotBlankWithinLimit(searchkey)) {
					DlgToast.showToast(SkinResourcesUtils.resolveString("mymusic_The_length_of_name_is_too_long"));
					return;
				} else {
					// A search is still running, so the keystroke is only recorded. The album
					// stage reruns the search with the current text once it finishes.
					if (songLoading || artistLoading || albumLoading) {
						pendingFlag = true;
						return;
					}

					scheduleSearch();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

	}

	public void setAutoOpenSearch(boolean autoOpenSearch) {
		this.autoOpenSearch = autoOpenSearch;
	}

	/**
	 * Re-enables the watcher before focusing the input, so typing works at once. The landing
	 * layout and prompt are hidden behind the search panel.
	 */
	private void openSearch() {
		suppressSearch = false;
		searchContainer.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		searchToastLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.GONE);
		showEmptyView(cview, false);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		// The keyboard is forced open 300 ms later on a Timer thread, after focus has been
		// requested.
		showKeyboardDelayed();
	}

	private void closeSearch() {
		// Set before the text is cleared, so that clearing it triggers neither the blank-key toast
		// nor a search.
		suppressSearch = true;
		searchInput.setText("");
		clearResults();
		hideKeyboard();
		searchInput.clearFocus();
		searchContainer.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		searchToastLayout.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.VISIBLE);
		showEmptyView(cview, false);
	}

	/**
	 * Hides the keyboard first, so that it does not stay open over the page shown next.
	 */
	private void goBack2() {
		this.hideKeyboard();
		if (hostedInPager) {
			if (getActivity() instanceof MusicContentPagersActivity) {
				((MusicContentPagersActivity) getActivity()).showLeftPage(true);
			}
		} else {
			FragTabUtils.popBackStack2(getActivity());
		}
	}

	private void showKeyboardDelayed() {
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED opens the keyboard even without the user touching the field.
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
			}
		};
		timer.schedule(timerTask, 300);
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The decor view's token is used, so the keyboard closes whichever view in the window
			// has focus.
			inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Clears the result lists in place and detaches every adapter, so the sections are empty when
	 * the panel next opens. The try block keeps a failure here from stopping closeSearch.
	 */
	private void clearResults() {
		try {
			if (this.songs != null) {
				this.songs.clear();
			}
			if (this.artists != null) {
				this.artists.clear();
			}
			if (this.albums != null) {
				this.albums.clear();
			}
			if (this.songListView != null) {
				cview.findViewById(R.id.rl_song_more).setVisibility(View.GONE);
				this.songListView.setAdapter(null);
			}
			if (this.artistListView != null) {
				cview.findViewById(R.id.rl_artist_more).setVisibility(View.GONE);
				this.artistListView.setAdapter(null);
			}
			if (this.albumListView != null) {
				cview.findViewById(R.id.rl_album_more).setVisibility(View.GONE);
				this.albumListView.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initUtils()
	{
		applyThemeImages();
		// openSearch runs only after the theme has been applied, so the panel opens already
		// styled.
		if (autoOpenSearch) {
			openSearch();
		}
	}

	/**
	 * Rebuilds the landing prompt as two HTML-coloured lines in the title and secondary colours.
	 * It also tints the search icon with the secondary colour, or with the accent colour when
	 * accent tinting is enabled.
	 */
	private void applyThemeImages() {
		String clSearchSongs = MixTextImg.toHexColorString(GlobalUIConfig.titleTextColor);
		String clSearchHint = MixTextImg.toHexColorString(GlobalUIConfig.secondaryColor);
		String strFavoriteMusic = SkinResourcesUtils.resolveString("search_Find_your_favorite_music");
		String strSearchFor = SkinResourcesUtils.resolveString("search_Search_for_");
		String strSongsArtistsAlbums = SkinResourcesUtils.resolveString("search_songs__artists_and_albums");

		emptyMessage.setText(Html.fromHtml(new StringBuilder().append("<font color=").append(clSearchSongs).append(">").append(strFavoriteMusic).append("</font>").toString()));
		emptyMessageSecond.setText(Html.fromHtml(new StringBuilder().append("<font color=").append(clSearchHint).append(">").append(strSearchFor).append(strSongsArtistsAlbums).append("</font>").toString()));

		int clEmpty = GlobalUIConfig.secondaryColor;
		if (AppConfig.useAccentIconTint) {
			clEmpty = GlobalUIConfig.accentColor;
		}
		Drawable songDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
		if (songDrawable != null)
		{
			Drawable drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, songDrawable, clEmpty);
			if (drawable != null)
			{
				emptyImage.setImageDrawable(drawable);
			}
		}

		// With a custom skin, applyThemeColors overrides part of this, including the prompt text.
		if (AppConfig.customSkin) {
			applyThemeColors();
		}
	}

	/**
	 * The body and landing layouts are hidden at once, and the search starts after a short delay.
	 */
	private void scheduleSearch() {
		cview.findViewById(R.id.vbody).setVisibility(View.GONE);
		mainLayout.setVisibility(View.GONE);
		if (taskHandler != null) {
			// Clearing every queued callback and message debounces typing. For example, three
			// letters typed 50 ms apart leave one search, run 100 ms after the last letter, for
			// the final text.
			taskHandler.removeCallbacksAndMessages(null);
			taskHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					taskHandler.sendEmptyMessage(0);
				}
			}, 100);
		}

	}

	/**
	 * The search methods are synchronized on the fragment, so at most one stage touches the shared
	 * lists at a time.
	 */
	private Runnable songTask = new Runnable() {
		@Override
		public synchronized void run() {
			searchSongs();
		}
	};

	private Runnable artistTask = new Runnable() {
		@Override
		public synchronized void run() {
			searchArtists();
		}
	};

	private Runnable albumTask = new Runnable() {
		@Override
		public synchronized void run() {
			searchAlbums();
		}
	};

	private Runnable refreshCoversTask = new Runnable() {
		@Override
		public synchronized void run() {
			refreshCovers();
		}
	};

	/**
	 * Created with no Looper, so it runs on the thread that builds the fragment. Each message
	 * number starts one stage on a new thread, which keeps the MusicPageController fetch off this
	 * thread.
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					new Thread(songTask).start();
					break;
				case 1:
					new Thread(artistTask).start();
					break;
				case 2:
					new Thread(albumTask).start();
					break;
				case 3:
					new Thread(refreshCoversTask).start();
					break;
			}
		}
	};

	/**
	 * Worker threads send a visibility constant as the message number, so mainLayout changes only
	 * on this handler's thread.
	 */
	private Handler visibilityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mainLayout.setVisibility(msg.what);
		}
	};

	/**
	 * Loading flags are set on worker threads and cleared in posts to taskHandler; while any is
	 * true, onTextChanged defers the keystroke, and a search for the current text is scheduled
	 * once the album stage finishes.
	 */
	private boolean songLoading, artistLoading, albumLoading;
	/**
	 * Incremented by resultHandler as each section reports. All three are reset together once
	 * every section has reported.
	 */
	private int songLoadedCount, artistLoadedCount, albumLoadedCount = 0;

	/**
	 * Runs on a worker thread. It fetches the songs page, sorts it by pinyin title, filters it by
	 * the current text, and hands the result to the UI through resultHandler and taskHandler.
	 */
	private synchronized void searchSongs() {
		songLoading = true;
		visibilityHandler.sendEmptyMessage(View.GONE);
		// A null result keeps a copy of the previous songs list, or an empty list if songs was
		// never set.
		Collection<AlbumInfo> songCollection = MusicPageController.getMusicPage(songPageItem);
		if (songCollection != null) {
			List<AlbumInfo> infoList = new ArrayList<>();
			infoList.addAll(songCollection);
			songs = infoList;

			cachePinyin(songPageItem, songCollection);
		} else {
			songs = songs == null ? new ArrayList<AlbumInfo>() : new ArrayList<AlbumInfo>(songs);
		}

		Comparator<AlbumInfo> comparator = getSongComparator();
		if (comparator != null) {
			Collections.sort(songs, comparator);
		}

		List<AlbumInfo> searchInfos = new ArrayList<>();
		// The key is read when this stage runs, so the artist and album stages may filter by newer
		// text than the song stage.
		String key = searchInput.getText().toString();
		// An empty key yields no matches, so the section shows nothing rather than every song.
		if (!TextUtils.isEmpty(key) && songs.size() > 0) {
			for (AlbumInfo info: songs) {
				if (TextUtils.isEmpty(info.getTitle())) continue;
				// A case-insensitive substring match on the title. For example, the key "lo"
				// matches both "Hello" and "LOVE".
				if (info.getTitle().toLowerCase().indexOf(key.toLowerCase()) == -1) continue;
				searchInfos.add(info);
			}
		}

		songAdapter.setType(0);
		// From here on, songs holds only the matches, each with a sort key and section letter, and
		// not the fetched page.
		songs = this.assignSectionLetters(searchInfos);
		// For example, 7 matches give the adapter the first 3; arg2 then carries 7, which makes
		// the More text visible.
		songAdapter.setAlbumList(songs.size() > 3 ? songs.subList(0, 3) : songs);
		songAdapter.setScrolling(false);
		Message message = Message.obtain();
		message.what = 0;
		// arg1 shows the section when it has any match. arg2 carries the full count, which
		// resultHandler compares with 3.
		message.arg1 = songs.size() > 0 ? View.VISIBLE : View.GONE;
		message.arg2 = songs.size();
		resultHandler.sendMessage(message);
		bindAdapterListeners(songAdapter);

		// Adapter binding must happen on the handler thread because it touches views; songLoading
		// is cleared only there, so a search typed meanwhile waits until the UI has the new list.
		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				songListView.setAdapter(songAdapter);
				songAdapter.notifyDataSetChanged();
				songLoading = false;
			}
		});
		// Queued after the binding post, so the artist stage starts only after the song list is
		// bound and songLoading is false.
		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				taskHandler.sendEmptyMessage(1);
			}
		});
	}


	/**
	 * Same flow as searchSongs, but keyed on the artist field. A null fetch gives an empty list
	 * here instead of reusing the previous results.
	 */
	private synchronized void searchArtists() {
		artistLoading = true;
		visibilityHandler.sendEmptyMessage(View.GONE);
		Collection<AlbumInfo> artistCollection = MusicPageController.getMusicPage(artistPageItem);
		List<AlbumInfo> infoList = new ArrayList<>();
		if (artistCollection != null) {
			infoList.addAll(artistCollection);
			cachePinyin(artistPageItem, artistCollection);
		}

		Comparator<AlbumInfo> comparator = getArtistComparator();
		if (comparator != null) {
			Collections.sort(infoList, comparator);
		}
		artists = infoList;

		List<AlbumInfo> searchInfos = new ArrayList<>();
		String key = searchInput.getText().toString();
		if (!TextUtils.isEmpty(key) && artists.size() > 0) {
			for (AlbumInfo info : artists) {
				if (TextUtils.isEmpty(info.getArtist())) continue;
				if (info.getArtist().toLowerCase().indexOf(key.toLowerCase()) == -1) continue;
				searchInfos.add(info);
			}
		}
		// artists now holds only the matches, which the More button and refreshCovers then read.
		artists = searchInfos;

		artistAdapter.setType(1);
		artistAdapter.setAlbumList(artists.size() > 3 ? artists.subList(0, 3) : artists);
		artistAdapter.setScrolling(false);
		Message message = Message.obtain();
		message.what = 1;
		message.arg1 = artists.size() > 0 ? View.VISIBLE : View.GONE;
		message.arg2 = artists.size();
		resultHandler.sendMessage(message);
		this.bindAdapterListeners(artistAdapter);

		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				artistListView.setAdapter(artistAdapter);
				artistAdapter.notifyDataSetChanged();
				artistLoading = false;
			}
		});
		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				taskHandler.sendEmptyMessage(2);
			}
		});
	}


	/**
	 * Same flow again, keyed on the album name, and it ends the chain.
	 */
	private synchronized void searchAlbums() {
		albumLoading = true;
		visibilityHandler.sendEmptyMessage(View.GONE);
		// Each search reads the first page again.
		albumPageItem.pageIndex = 1;
		Collection<AlbumInfo> albumCollection = MusicPageController.getMusicPage(albumPageItem);
		List<AlbumInfo> infoList = new ArrayList<>();
		if (albumCollection != null) {
			infoList.addAll(albumCollection);
			cachePinyin(albumPageItem, albumCollection);
		}

		Comparator<AlbumInfo> comparator = getAlbumComparator();
		if (comparator != null) {
			Collections.sort(infoList, comparator);
		}
		albums = infoList;

		// The page counter c of albumPageItem advances after every non-empty fetch; songs and
		// artists keep their page fixed. Each search starts again from the first page.
		if (albumCollection != null && albumCollection.size() > 0) {
			albumPageItem.pageIndex++;
		}

		List<AlbumInfo> searchInfos = new ArrayList<>();
		String key = searchInput.getText().toString();
		if (!TextUtils.isEmpty(key) && albums.size() > 0) {
			for (AlbumInfo info:albums) {
				if (TextUtils.isEmpty(info.getAlbum())) continue;
				if (info.getAlbum().toLowerCase().indexOf(key.toLowerCase()) == -1) continue;
				searchInfos.add(info);
			}
		}
		albums = searchInfos;

		albumAdapter.setType(2);
		albumAdapter.setAlbumList(albums.size() > 3 ? albums.subList(0, 3) : albums);
		albumAdapter.setScrolling(false);
		Message message = Message.obtain();
		message.what = 2;
		message.arg1 = albums.size() > 0 ? View.VISIBLE : View.GONE;
		message.arg2 = albums.size();
		resultHandler.sendMessage(message);
		this.bindAdapterListeners(albumAdapter);
		// Unlike the other stages, this flag is cleared on the worker thread, before the adapter
		// binding has been posted.
		albumLoading = false;

		taskHandler.post(new Runnable() {
			@Override
			public void run() {
				albumListView.setAdapter(albumAdapter);
				albumAdapter.notifyDataSetChanged();
			}
		});
		// The 100 ms delay lets the binding post run first. This is also where the chain either
		// restarts or moves on to covers.
		taskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A keystroke deferred during loading reruns the whole chain with the current text
				// and skips the cover refresh. If the search has been closed meanwhile, the flag
				// is simply dropped.
				if (pendingFlag) {
					pendingFlag = false;
					if (!suppressSearch) {
						scheduleSearch();
						return;
					}
				}
				taskHandler.sendEmptyMessage(3);
			}
		}, 100);
	}

	/**
	 * Runs on the main-thread handler and sets each section's container and More visibility. The
	 * empty view waits until all three sections have reported.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					songLoadedCount += 1;
					cview.findViewById(R.id.rl_song_more).setVisibility(msg.arg1);
					// More appears only when there are more matches than the three rows shown. For
					// example, arg2 = 4 shows it and arg2 = 3 hides it.
					songMoreText.setVisibility(msg.arg2 > 3? View.VISIBLE : View.GONE);
					break;

				case 1:
					artistLoadedCount += 1;
					cview.findViewById(R.id.rl_artist_more).setVisibility(msg.arg1);
					artistMoreText.setVisibility(msg.arg2 > 3? View.VISIBLE : View.GONE);
					break;
				case 2:
					albumLoadedCount += 1;
					cview.findViewById(R.id.rl_album_more).setVisibility(msg.arg1);
					albumMoreText.setVisibility(msg.arg2 > 3? View.VISIBLE : View.GONE);
					break;

				default:
					break;
			}

			// Returns until every section has reported at least once since the last reset.
			if (songLoadedCount <= 0 || artistLoadedCount <= 0 || albumLoadedCount <= 0) return;
			updateEmptyView();
			songLoadedCount = 0;
			artistLoadedCount = 0;
			albumLoadedCount = 0;
		}
	};

	private void updateEmptyView() {
		if (taskHandler != null) {
			taskHandler.post(new Runnable() {
				@Override
				public void run() {
					// true when any section has a match; the next line inverts it into "nothing
					// matched".
					boolean isEmpty = (songs != null && !songs.isEmpty())
							|| (artists != null && !artists.isEmpty())
							|| (albums != null && !albums.isEmpty());
					isEmpty = !isEmpty;
					// The no-result view appears only while the search panel is visible.
					// Otherwise, or when there are results, the keyboard is hidden and the view
					// stays off.
					if (isEmpty && searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
						showEmptyView(true);
					} else {
						hideKeyboard();
						showEmptyView(false);
					}
				}
			});
		}
	}

	/**
	 * Set by the text watcher when a keystroke arrives during loading; read and cleared at the end
	 * of the album stage.
	 */
	private boolean pendingFlag = false;

	/**
	 * Runs on a worker thread. It resolves cover URLs for the rows on screen, then asks each
	 * adapter to redraw on the handler thread.
	 */
	private void refreshCovers() {
		if (songs != null && songs.size() > 0) {
			// Only the first three entries, which are the rows the adapter shows, get their cover
			// URL resolved.
			List<AlbumInfo> list = songs.size() > 3 ? songs.subList(0, 3) : songs;
			for (int i = 0; i < list.size(); i++) {
				AlbumInfo info = songs.get(i);
				if (info == null) continue;
				info.albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(info);
			}
			taskHandler.post(new Runnable() {
				@Override
				public void run() {
					songAdapter.notifyDataSetChanged();
				}
			});
		}

		if (artists != null && artists.size() > 0) {
			List<AlbumInfo> list = artists.size() > 3 ? artists.subList(0, 3) : artists;
			for (int i = 0; i < list.size(); i++) {
				AlbumInfo info = artists.get(i);
				if (info == null) continue;
				info.albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(info);
			}
			taskHandler.post(new Runnable() {
				@Override
				public void run() {
					artistAdapter.notifyDataSetChanged();
				}
			});
		}

		if (albums != null && albums.size() > 0) {
			List<AlbumInfo> list = albums.size() > 3 ? albums.subList(0, 3) : albums;
			for (int i = 0; i < list.size(); i++) {
				AlbumInfo info = albums.get(i);
				if (info == null) continue;
				info.albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(info);
			}
			taskHandler.post(new Runnable() {
				@Override
				public void run() {
					albumAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Pushes the whole list as a new play queue starting at position, with an empty search URL and
	 * loaded set to false. The host activity must be a MusicContentPagersActivity, or the cast
	 * below fails.
	 */
	protected void playAlbumList(int position, List<AlbumInfo> albulist)
	{
		hideKeyboard();
		List<AlbumInfo> mySongList = albulist;
		SourceItemBase sourceItem =  new SourceItemBase();
		sourceItem.name = IPlayQueueType.remoteLocalName;
		sourceItem.source = IPlayQueueType.remoteLocalName;
		sourceItem.searchUrl = "";
		sourceItem.loaded = false;

		MusicPushHelper.pushPlayQueue(sourceItem, mySongList, position, new Object[0]);
		MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
		activity.showMenuPageAnimated(true);
	}

	/**
	 * Prepares the item menu for one entry. The artist and album actions are enabled only when
	 * those fields are usable.
	 */
	public void showAlbumMoreDialog(int position, List<AlbumInfo> searchList)
	{
		hideKeyboard();
		setAlbumInfos(searchList, position);
		setDelOption(false);
		setFavoriteOption();
		AlbumInfo item = searchList.get(position);
		// A field is usable when it is not null, not blank and not "<UNKNOWN>" in any letter case.
		// For example, "<unknown>" disables the artist action.
		if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0)
		{
			setSingerOption(true);
		}
		else
		{
			setSingerOption(false);
		}
		if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0)
		{
			setAlbumOption(true);
		}
		else
		{
			setAlbumOption(false);
		}
		// The dialog is anchored to the song list, whichever section the item came from.
		this.showDlg(songListView);
	}

	/**
	 * Called again after every stage, so each adapter's listeners are set on each search.
	 */
	private void bindAdapterListeners(final LocalNormalPhoneMusicSearchMainAdapter adapter) {
		if (adapter == null) return;

		adapter.setOnAdapterItemClickListener(new LocalNormalPhoneMusicSearchMainAdapter.OnAdapterItemClickListener() {
			@Override
			public void onItemClick(int position, int state, List<AlbumInfo> albulist) {
				// The state says what was tapped: 0 plays the list from that position, 1 opens
				// artist details and 2 opens album details. Each opened page is added into
				// R.id.vfrag, and this fragment is detached.
				if (state == 0) {
					playAlbumList(position, albulist);
				} else if (state == 1) {
					FragNormalLocalMusicArtistDetails fragment = new FragNormalLocalMusicArtistDetails();
					fragment.setArtistName(albulist.get(position).artist);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
					FragTabUtils.detachFragment(getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
				} else if (state == 2) {
					FragNormalLocalMusicAlbumDetails fragment = new FragNormalLocalMusicAlbumDetails();
					fragment.setKeyword(albulist.get(position).album);
					FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
					FragTabUtils.detachFragment(getActivity(), FragNewNormalLocalPhoneMusicMainSearch.this);
				}
			}
		});

		adapter.setOnAlbumItemMoreClickListener(new LocalNormalPhoneMusicSearchMainAdapter.OnAlbumItemMoreClickListener() {
			@Override
			public void onMoreClick(int positon, List<AlbumInfo> albumList) {
				showAlbumMoreDialog(positon, albumList);
			}
		});
	}

	protected Comparator<AlbumInfo> getSongComparator()
	{
		Comparator<AlbumInfo> comparator =  new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo first, AlbumInfo second) {
				int ret = 0;
				// A null element compares as equal to anything, so it keeps no defined place in
				// the sort.
				if (first != null && second != null) {
					String pinyin1 = pinyinCache.get(first.title);
					String pinyin2 = pinyinCache.get(second.title);
					// Cached pinyin is used only when both titles have an entry. Otherwise
					// PinyinComparator converts both titles itself.
					if (pinyin1 != null && pinyin2 != null) {
						ret = pinyin1.compareToIgnoreCase(pinyin2);
					} else {
						ret = PinyinComparator.compareByPinyin(first.title, second.title);
					}
				}
				return ret;
			}
		};

		return comparator;
	}


	protected Comparator<AlbumInfo> getAlbumComparator()
	{
		Comparator<AlbumInfo> comparator =  new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo first, AlbumInfo second) {
				int ret = 0;
				if (first != null && second != null) {
					String pinyin1 = pinyinCache.get(first.album);
					String pinyin2 = pinyinCache.get(second.album);
					if (pinyin1 != null && pinyin2 != null) {
						ret = pinyin1.compareToIgnoreCase(pinyin2);
					} else {
						ret = PinyinComparator.compareByPinyin(first.album, second.album);
					}
				}
				return ret;
			}
		};

		return comparator;
	}

	protected Comparator<AlbumInfo> getArtistComparator()
	{
		Comparator<AlbumInfo> comparator =  new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo first, AlbumInfo second) {
				int ret = 0;
				if (first != null && second != null) {
					String pinyin1 = pinyinCache.get(first.artist);
					String pinyin2 = pinyinCache.get(second.artist);
					if (pinyin1 != null && pinyin2 != null) {
						ret = pinyin1.compareToIgnoreCase(pinyin2);
					} else {
						ret = PinyinComparator.compareByPinyin(first.artist, second.artist);
					}
				}
				return ret;
			}
		};

		return comparator;
	}

	/**
	 * Static and synchronized, so every instance and the worker threads share one cache. Keys are
	 * raw titles, artist names or album names, and entries are never removed.
	 */
	public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>()) ;
	/**
	 * Fills pinyinCache for one fetched page. It takes the title, artist or album as the key
	 * according to the page type, so the comparators can find cached pinyin for them.
	 */
	private void cachePinyin(MusicSplitPageItem pageItem, Collection<AlbumInfo> infos) {
		for (AlbumInfo info: infos) {
			if (pageItem == null || info == null) continue;

			// page type: 2 = songs, 0 = artists, 1 = albums
			String key = null;
			if (pageItem.type == 2) {
				key = info.title;
			} else if (pageItem.type == 0) {
				key = info.artist;
			} else if (pageItem.type == 1) {
				key = info.album;
			}

			if (key == null) continue;
			// A key already cached is skipped, so a name repeated within a page is converted only
			// once.
			if (pinyinCache.containsKey(key)) continue;

			// The LocalPinyin store is checked before converting. A new conversion is written back
			// to it, so later runs can skip the conversion.
			String pinyin = LocalPinyin.getPinyin(key);
			if (pinyin == null) {
				pinyin = PinyinUtil.toPinyinWithSeparator(key, "");
				if (pinyin != null) {
					LocalPinyin.insertPinyin(key, pinyin);
				}
			}

			if (pinyin == null) continue;
			pinyinCache.put(key, pinyin);
		}
	}

	private CharacterParser characterParser;
	/**
	 * Gives each matched song its title as sort key and a section letter, changing the same
	 * objects in place. A null list gives null.
	 */
	private List<AlbumInfo> assignSectionLetters(List<AlbumInfo> searchList)
	{
		String pinyin;
		List<AlbumInfo> favCacheLists = null;
		if (searchList == null)
			favCacheLists = null;
		else
		{
			favCacheLists = new ArrayList<AlbumInfo>();
			for (int i = 0; i < searchList.size(); i++)
			{
				AlbumInfo item = searchList.get(i);
				item.setSortKey(searchList.get(i).getTitle());
				// 拼音
				pinyin = (characterParser.toPinyin((searchList.get(i).getTitle())));
				// The letter is the upper-cased first character of the title's pinyin. Anything
				// outside A–Z, or an empty pinyin, becomes "#"; for example, a pinyin starting
				// with "z" gives "Z".
				String sortString = StringUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]"))
				{
					item.setSortLetters(sortString.toUpperCase());
				}
				else
				{
					item.setSortLetters("#");
				}
				favCacheLists.add(item);
			}
		}
		return favCacheLists;
	}


	@Override
	public void update(Observable o, Object arg)
	{
		if (arg instanceof MessageMenuObject)
		{
			MessageMenuObject obj = (MessageMenuObject) arg;
			if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
			{

			}
		}
	}

	// to apply skin
	private void applyThemeColors()
	{
		songHeader.setTextColor(GlobalUIConfig.normalTextColor);
		artistHeader.setTextColor(GlobalUIConfig.normalTextColor);
		albumHeader.setTextColor(GlobalUIConfig.normalTextColor);
		songMoreText.setTextColor(GlobalUIConfig.normalTextColor);
		artistMoreText.setTextColor(GlobalUIConfig.normalTextColor);
		albumMoreText.setTextColor(GlobalUIConfig.normalTextColor);

		mainLayout.setBackgroundColor(GlobalUIConfig.secondaryColor);
		titleText.setText(SkinResourcesUtils.resolveString("search_Search").toUpperCase());
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension, since that already
		// returns pixels.
		titleText.setTextSize(0, getResources().getDimension(R.dimen.font_20));
		emptyMessage.setTextSize(0, getResources().getDimension(R.dimen.font_18));
		emptyMessage.setTextColor(GlobalUIConfig.titleTextColor);
		// This plain string replaces the two-colour HTML prompt set in applyThemeImages.
		emptyMessage.setText(SkinResourcesUtils.resolveString("search_Find_your_favorite_music"));


		searchButton.setTextSize(0, getResources().getDimension(R.dimen.font_15));

	}

}
