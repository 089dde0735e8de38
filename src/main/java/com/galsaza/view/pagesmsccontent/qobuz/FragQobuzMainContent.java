/*
 * Builds the main browse page: six radio tabs each swap a cached, lazily created fragment into the
 * container, and a slide-out menu of five entries opens search, playlists, favorites, purchases or
 * streaming pages in R.id.vfrag. onCreateView inflates the layout once and then runs initView,
 * bindSlots and initUtils in that order, because the listeners and tinting use the views that
 * initView finds. The static currentTab records the chosen tab, and highlightTab moves the tinted
 * background to match it. Each resume recomputes a badge showing how many genres are selected.
 * Logout runs through a confirm dialog and a remote logout request, and on success swaps in the
 * login fragment.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.QobuzSlideMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzSlideMenuItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.galsaza.view.pagesmsccontent.qobuz.options.playlist.FragOptionsPlaylist;
import com.galsaza.view.pagesmsccontent.qobuz.options.purchases.FragQobuzPurchases;
import com.galsaza.view.pagesmsccontent.qobuz.options.search.FragQobuzSearchMain;
import com.galsaza.view.pagesmsccontent.qobuz.options.streaming.FragStreaming;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragQobuzMainContent extends FragQobuzBase {
	/**
	 * Static, so the last chosen tab (1 for new releases through 6 for the media selection) is
	 * shared by all instances and survives this fragment; selectTab writes it and passes it to
	 * highlightTab.
	 */
	public static int currentTab = 1;

	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	private TextView genreCountView = null;

	private RadioGroup tabRadioGroup = null;
	private RadioButton newReleaseRadio = null;
	private RadioButton playlistRadio = null;
	private RadioButton streamingChartsRadio = null;
	private RadioButton downloadChartsRadio = null;
	private RadioButton selectedByQobuzRadio = null;
	private RadioButton selectedByMediaRadio = null;

	private FrameLayout container = null;
	private LinearLayout slideMenuLayout = null;
	private PTRListView slideMenuListView = null;
	private ImageView slideMenuIcon = null;
	/**
	 * Filled in a fixed order (search, playlists, favorites, purchases, streaming) by initView,
	 * which runs once per instance; the adapter's click tag is used as an index into this list by
	 * both the handler and openSlideMenuItem.
	 */
	private List<QobuzSlideMenuItem> slideMenuItems = new ArrayList<>();
	private QobuzSlideMenuAdapter slideMenuAdapter = null;
	private TextView logoutView = null;

	private Resources resources = null;

	/**
	 * Each tab fragment is created on its first selection and reused afterwards, so switching back
	 * to a tab shows the same instance while this page lives.
	 */
	private Fragment newReleaseFragment = null;
	private Fragment playlistFragment = null;
	private Fragment streamingChartsFragment = null;
	private Fragment downloadChartsFragment = null;
	private Fragment selectedByQobuzFragment = null;
	private Fragment selectedByMediaFragment = null;

	/**
	 * Bound to the looper of the thread that builds the fragment; each message's what is a
	 * slide-menu index whose title is passed to the adapter as the selected name, so the adapter
	 * redraws with that row marked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			String itemName = slideMenuItems.get(tag).title;
			slideMenuAdapter.setSelectedName(itemName);
			slideMenuAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the shared footer once the host activity exists.
		FragMenuContentCT.setFooterVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cview is kept across view re-creation, so inflation, lookups, listeners and the initial
		// tab fragment are set up only the first time, and later calls return the same view tree.
		if (null == cview) {
			cview = inflater.inflate(R.layout.frag_qobuz_main_content, null);

			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume so the badge follows the genre selection stored in preferences each
		// time the page returns.
		updateRefreshMode();
	}

	/**
	 * Sets only the genre badge. It shows the number of selected genre ids when that number is
	 * positive and below the number of stored genres; otherwise it is cleared and hidden. Example:
	 * 12 genres are stored and the selection is "3,7,9", which splits into 3 ids, so the badge
	 * reads 3; with all 12 selected, an empty selection or no stored genres it is hidden.
	 */
	private void updateRefreshMode() {
		List<QobuzBaseItem> genreList = QobuzSharedPreference.getInstance().getGenres();
		if (genreList != null && genreList.size() > 0) {
			String selectedGenreId = QobuzSharedPreference.getInstance().getGenreIds();
			if (StringUtils.isEmpty(selectedGenreId)) {
				genreCountView.setText("");
				genreCountView.setVisibility(View.INVISIBLE);
			} else {
				// split drops trailing empty pieces, so a value made only of commas gives a
				// zero-length array and ends in the hidden branch below.
				String[] selectedGenreIds = selectedGenreId.split(",");
				if (selectedGenreIds != null && selectedGenreIds.length > 0) {
					// Only the counts are compared and the ids are not matched against the genre
					// list, so any selection at least as long as the list counts as all genres and
					// hides the badge.
					if (selectedGenreIds.length < genreList.size()) {
						genreCountView.setText(selectedGenreIds.length + "");
						genreCountView.setVisibility(View.VISIBLE);
					} else {
						genreCountView.setText("");
						genreCountView.setVisibility(View.INVISIBLE);
					}
				} else {
					genreCountView.setText("");
					genreCountView.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			genreCountView.setText("");
			genreCountView.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();

		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		genreCountView = (TextView) cview.findViewById(R.id.vgenre_count);

		tabRadioGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
		newReleaseRadio = (RadioButton) cview.findViewById(R.id.radio_one);
		playlistRadio = (RadioButton) cview.findViewById(R.id.radio_two);
		streamingChartsRadio = (RadioButton) cview.findViewById(R.id.radio_three);
		downloadChartsRadio = (RadioButton) cview.findViewById(R.id.radio_four);
		selectedByQobuzRadio = (RadioButton) cview.findViewById(R.id.radio_five);
		selectedByMediaRadio = (RadioButton) cview.findViewById(R.id.radio_six);

		container = (FrameLayout) cview.findViewById(R.id.container);
		slideMenuLayout = (LinearLayout) cview.findViewById(R.id.layout_slide_menu);
		slideMenuIcon = (ImageView) cview.findViewById(R.id.viv_slidemenu);
		slideMenuListView = (PTRListView) cview.findViewById(R.id.vcombox_list);
		slideMenuListView.setMode(PullToRefreshBase.Mode.BOTH);
		slideMenuListView.setJustScrolling(true);

		newReleaseRadio.setText(SkinResourcesUtils.resolveString("qobuz_New_Releases"));
		playlistRadio.setText(SkinResourcesUtils.resolveString("qobuz_Qobuz_Playlist"));
		streamingChartsRadio.setText(SkinResourcesUtils.resolveString("qobuz_Streaming_charts"));
		downloadChartsRadio.setText(SkinResourcesUtils.resolveString("qobuz_Download_charts"));
		selectedByQobuzRadio.setText(SkinResourcesUtils.resolveString("qobuz_Selected_by_Qobuz"));
		selectedByMediaRadio.setText(SkinResourcesUtils.resolveString("qobuz_Selected_by_the_Media"));
		titleView.setText(SkinResourcesUtils.resolveString("qobuz_Qobuz").toUpperCase());

		initPageView(cview);

		moreButton.setVisibility(View.VISIBLE);
		Drawable moreDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.selector_icon_qobuz_more);
		moreButton.setBackground(moreDrawable);

		// Each entry stores its default drawable in position and its selected drawable in count.
		// openSlideMenuItem later compares the titles with freshly resolved strings to choose the
		// page, so a title set here must match the key used there.
		QobuzSlideMenuItem searchItem = new QobuzSlideMenuItem();
		searchItem.title = SkinResourcesUtils.resolveString("qobuz_Search");
		searchItem.position = R.drawable.sourcemanage_qobuz_002_default;
		searchItem.count = R.drawable.sourcemanage_qobuz_002_selected;
		slideMenuItems.add(searchItem);

		QobuzSlideMenuItem playlistsItem = new QobuzSlideMenuItem();
		playlistsItem.title = SkinResourcesUtils.resolveString("qobuz_Playlists");
		playlistsItem.position = R.drawable.sourcemanage_qobuz_004_default;
		playlistsItem.count = R.drawable.sourcemanage_qobuz_004_selected;
		slideMenuItems.add(playlistsItem);

		QobuzSlideMenuItem favoritesItem = new QobuzSlideMenuItem();
		favoritesItem.title = SkinResourcesUtils.resolveString("qobuz_Favorites");
		favoritesItem.position = R.drawable.sourcemanage_qobuz_005_default;
		favoritesItem.count = R.drawable.sourcemanage_qobuz_005_selected;
		slideMenuItems.add(favoritesItem);

		QobuzSlideMenuItem purchasesItem = new QobuzSlideMenuItem();
		purchasesItem.title = SkinResourcesUtils.resolveString("qobuz_Purchases");
		purchasesItem.position = R.drawable.sourcemanage_qobuz_006_default;
		purchasesItem.count = R.drawable.sourcemanage_qobuz_006_selected;
		slideMenuItems.add(purchasesItem);

		QobuzSlideMenuItem streamingItem = new QobuzSlideMenuItem();
		streamingItem.title = SkinResourcesUtils.resolveString("qobuz_Streaming");
		streamingItem.position = R.drawable.sourcemanage_qobuz_028_default;
		streamingItem.count = R.drawable.sourcemanage_qobuz_028_selected;
		slideMenuItems.add(streamingItem);

		// The header row holds the logout link and the account email; the email is filled only
		// when a current device with a non-null uuid exists.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View headerView = inflater.inflate(R.layout.item_qobuz_slidemenu_header, null);
		logoutView = (TextView) headerView.findViewById(R.id.vlogout);
		TextView emailView = (TextView) headerView.findViewById(R.id.vlable_email);

		if (null != WAApplication.instance.currentDevice) {
			DeviceInfoExt device = WAApplication.instance.currentDevice.deviceInfoExt;
			if (null != device && device.getUuid() != null) {
				emailView.setText(QobuzSharedPreference.getInstance().getLoginInfo().email);
			}
		}

		logoutView.setText(SkinResourcesUtils.resolveString("qobuz_logout"));
		// The header is added before setAdapter, since older platform list views accept headers
		// only before an adapter is set.
		slideMenuListView.getRefreshableView().addHeaderView(headerView);
		slideMenuAdapter = new QobuzSlideMenuAdapter(getActivity());
		slideMenuAdapter.setMenuItems(slideMenuItems);
		slideMenuListView.setAdapter(slideMenuAdapter);

		logoutView.setOnClickListener(clickListener);
		// The highlight is queued through the handler while the page opens synchronously, so the
		// row is redrawn on a later loop pass, after openSlideMenuItem has returned.
		slideMenuAdapter.setItemClickListener(new QobuzSlideMenuAdapter.IOptionListViewItemClickListener() {
			@Override
			public void onItemClicked(int tag) {
				handler.sendEmptyMessage(tag);
				openSlideMenuItem(tag);
			}
		});

		// Shows the first tab's content immediately, matching the tab that initUtils highlights.
		if (newReleaseFragment == null) {
			newReleaseFragment = new FragQobuzNewRelease();
		}

		FragTabUtils.replaceFragment(getActivity(), R.id.container, newReleaseFragment, false);
	}

	@Override
	public void bindSlots() {
		// A single listener tells the clicks apart by comparing the view with these fields, so it
		// must be attached after initView has assigned them.
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		slideMenuLayout.setOnClickListener(clickListener);
		slideMenuIcon.setOnClickListener(clickListener);

		// Fires only when the checked id changes, so tapping the tab that is already checked does
		// not reload its fragment.
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectTab(checkedId);
			}
		});
	}

	/**
	 * Theme-tinted tab background, built once and reused; one Drawable instance is handed from
	 * radio to radio by highlightTab.
	 */
	Drawable tabBackground = null;

	@SuppressWarnings("deprecation")
	@Override
	public void initUtils() {
		genreCountView.setTextColor(GlobalUIConfig.themeColor);

		if (tabBackground == null) {
			tabBackground = SkinResourcesUtils.tintDrawableWithResColor(WAApplication.instance.getResources()
					.getDrawable(R.drawable.select_tabs_radiobtn_color), GlobalUIConfig.themeColor);
		}

		// Each label gets a checked/normal colour list, so text colour follows the radio's checked
		// state while the background is set separately by highlightTab.
		newReleaseRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor, GlobalUIConfig.tabNormalTextColor));
		playlistRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor, GlobalUIConfig.tabNormalTextColor));
		streamingChartsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor,
				GlobalUIConfig.tabNormalTextColor));
		downloadChartsRadio.setTextColor(SkinResourcesUtils
				.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor, GlobalUIConfig.tabNormalTextColor));
		selectedByQobuzRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor,
				GlobalUIConfig.tabNormalTextColor));
		selectedByMediaRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor,
				GlobalUIConfig.tabNormalTextColor));

		// Highlights the first tab at setup regardless of the stored currentTab.
		highlightTab(1);
	}

	@SuppressWarnings("deprecation")
	private void highlightTab(int index) {
		if (null == tabBackground) {
			tabBackground = SkinResourcesUtils.tintDrawableWithResColor(WAApplication.instance.getResources()
					.getDrawable(R.drawable.select_tabs_radiobtn_color), GlobalUIConfig.themeColor);
		}

		newReleaseRadio.setBackground(null);
		playlistRadio.setBackground(null);
		streamingChartsRadio.setBackground(null);
		downloadChartsRadio.setBackground(null);
		selectedByQobuzRadio.setBackground(null);
		selectedByMediaRadio.setBackground(null);

		// If tinting produced no drawable, all tabs stay without a highlight.
		if (tabBackground == null) {
			return;
		}

		if (1 == index) {
			newReleaseRadio.setBackground(tabBackground);
		} else if (2 == index) {
			playlistRadio.setBackground(tabBackground);
		} else if (3 == index) {
			streamingChartsRadio.setBackground(tabBackground);
		} else if (4 == index) {
			downloadChartsRadio.setBackground(tabBackground);
		} else if (5 == index) {
			selectedByQobuzRadio.setBackground(tabBackground);
		} else if (6 == index) {
			selectedByMediaRadio.setBackground(tabBackground);
		}
	}

	/**
	 * The slide-menu overlay closes itself when tapped, while the icon toggles it. The more button
	 * opens the genre activity, and the logout link asks for confirmation.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (backButton == view) {
				goBack();
			} else if (moreButton == view) {
				Intent intent = new Intent(getActivity(), QobuzGenresActivity.class);
				intent.putExtra("QobuzGenresActivity genre type", 3);
				((MusicContentPagersActivity) getActivity()).startActivity(intent);
			} else if (slideMenuLayout == view) {
				slideMenuLayout.setVisibility(View.GONE);
			} else if (view == slideMenuIcon) {
				if (slideMenuLayout.getVisibility() == View.VISIBLE) {
					slideMenuLayout.setVisibility(View.GONE);
				} else {
					slideMenuLayout.setVisibility(View.VISIBLE);
				}
			} else if (view == logoutView) {
				showLogoutDialog();
			}
		}
	};

	/**
	 * Chooses the page by title, not by index, so an entry whose title matches none of the five
	 * resolved strings opens nothing. Each page is a new fragment placed in R.id.vfrag with true
	 * as the last argument, unlike the tab swaps, which target the container with false.
	 */
	private void openSlideMenuItem(int index) {
		QobuzSlideMenuItem item = slideMenuItems.get(index);

		if (item.title.equals(SkinResourcesUtils.resolveString("qobuz_Search"))) {
			FragQobuzSearchMain search = new FragQobuzSearchMain();
			replaceFragment(getActivity(), R.id.vfrag, search, true);
		} else if (item.title.equals(SkinResourcesUtils.resolveString("qobuz_Playlists"))) {
			FragOptionsPlaylist playlist = new FragOptionsPlaylist();
			replaceFragment(getActivity(), R.id.vfrag, playlist, true);
		} else if (item.title.equals(SkinResourcesUtils.resolveString("qobuz_Favorites"))) {
			FragQobuzFavorites favorites = new FragQobuzFavorites();
			replaceFragment(getActivity(), R.id.vfrag, favorites, true);
		} else if (item.title.equals(SkinResourcesUtils.resolveString("qobuz_Purchases"))) {
			FragQobuzPurchases purchases = new FragQobuzPurchases();
			replaceFragment(getActivity(), R.id.vfrag, purchases, true);
		} else if (item.title.equals(SkinResourcesUtils.resolveString("qobuz_Streaming"))) {
			FragStreaming streaming = new FragStreaming();
			replaceFragment(getActivity(), R.id.vfrag, streaming, true);
		}
	}

	/**
	 * Closes the slide menu, maps the checked radio id to tab 1 to 6, swaps that tab's cached
	 * fragment into the container and re-highlights. Example: checking the streaming charts radio
	 * sets currentTab to 3, creates FragStreamingCharts on first use and moves the tinted
	 * background to the third radio. An id that matches no radio leaves currentTab unchanged and
	 * re-highlights the previous tab.
	 */
	private void selectTab(int checkId) {
		slideMenuLayout.setVisibility(View.GONE);

		if (newReleaseRadio.getId() == checkId) {
			currentTab = 1;

			if (newReleaseFragment == null) {
				newReleaseFragment = new FragQobuzNewRelease();
			}

			FragTabUtils.replaceFragment(getActivity(), R.id.container, newReleaseFragment, false);
		} else if (playlistRadio.getId() == checkId) {
			currentTab = 2;

			if (playlistFragment == null) {
				playlistFragment = new FragQobuzPlaylist();
			}

			FragTabUtils.replaceFragment(getActivity(), R.id.container, playlistFragment, false);
		} else if (streamingChartsRadio.getId() == checkId) {
			currentTab = 3;

			if (streamingChartsFragment == null) {
				streamingChartsFragment = new FragStreamingCharts();
			}

			FragTabUtils.replaceFragment(getActivity(), R.id.container, streamingChartsFragment, false);
		} else if (downloadChartsRadio.getId() == checkId) {
			currentTab = 4;
			if (downloadChartsFragment == null) {
				downloadChartsFragment = new FragDownloadCharts();
			}

			FragTabUtils.replaceFragment(getActivity(), R.id.container, downloadChartsFragment, false);
		} else if (selectedByQobuzRadio.getId() == checkId) {
			currentTab = 5;
			if (selectedByQobuzFragment == null) {
				selectedByQobuzFragment = new FragSelectedByQobuz();
			}

			FragTabUtils.replaceFragment(getActivity(), R.id.container, selectedByQobuzFragment, false);
		} else if (selectedByMediaRadio.getId() == checkId) {
			currentTab = 6;
			if (selectedByMediaFragment == null) {
				selectedByMediaFragment = new FragSelectedByTheMedia();
			}

			FragTabUtils.replaceFragment(getActivity(), R.id.container, selectedByMediaFragment, false);
		}

		highlightTab(currentTab);
	}

	/**
	 * Cancel only dismisses the dialog; the logout option sets the base class's skipLoginCheck
	 * flag, starts the logout request and then dismisses.
	 */
	private void showLogoutDialog() {
		QobuzDlgUtils.showDialog(getActivity(), SkinResourcesUtils.resolveString("qobuz_Logout"),
				SkinResourcesUtils.resolveString("qobuz_Would_you_like_to_log_out_"),
				SkinResourcesUtils.resolveString("qobuz_Cancel"), SkinResourcesUtils.resolveString("qobuz_Logout"),
				new MessageDialog.MessageDlgClickListener() {
					@Override
					public void onCancel() {
						QobuzDlgUtils.dismissDialog();
					}

					@Override
					public void onOption() {
						// Set before the request starts, so it is already true by the time the
						// login fragment replaces this page.
						FragQobuzBase.skipLoginCheck = true;
						performLogout();
						QobuzDlgUtils.dismissDialog();
					}
				});
	}

	/**
	 * Shows a loading indicator and sends the logout request. On success the indicator is hidden,
	 * the login fragment replaces the page and the host activity's back stack is cleared; on error
	 * only the indicator is hidden and the page stays.
	 */
	private void performLogout() {
		String loading = SkinResourcesUtils.resolveString("qobuz_Please_wait");
		WAApplication.instance.showLoading(getActivity(), true, loading);

		if (handler != null) {
			// hide the loading dialog after 20 seconds in case no reply arrives
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 20000);

			QobuzRequestAction.logoutUser("Qobuz", new QobuzRequestAction.IGetUserInfoListener() {
				@Override
				public void onSuccess(QobuzGetUserInfoItem item) {
					WAApplication.instance.showLoading(getActivity(), false, null);

					if (handler != null) {
						// The fragment swap and back-stack clearing are posted to the handler's
						// looper instead of running inside the request callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								FragQobuzLogin qobuzLogin = new FragQobuzLogin();
								FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, qobuzLogin, false);

								((MusicContentPagersActivity) getActivity()).clearBackStack();
							}
						});
					}
				}

				@Override
				public void onError(Throwable t) {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			});
		}
	}
}
