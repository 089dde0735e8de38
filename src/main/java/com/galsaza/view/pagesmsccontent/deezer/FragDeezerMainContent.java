/*
 * Shows the Deezer home menu for the saved user and sends taps to sub-pages. On first view
 * creation it inflates the layout and loads the main entry from the user's list URL. showEntries
 * then filters that entry's children into the adapter and starts separate fetches for the charts,
 * listen and programs sections. Their results are kept in fields that the item-click handler later
 * hands to the sub-pages. Each fetch listener retries up to three times before calling
 * requestDeezerUserInfo. Logout goes through a confirmation dialog, and the shared
 * DeezerConstants.enabled flag lets dismissSongOptionsDialog tell a user-chosen logout from one
 * that needs a notice dialog.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerLoginRequest;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.deezer.DeezerSharedPreference;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerMainContent extends FragDeezerBase {
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;

	DeezerMainAdapter adapter;
	private View headerView = null;

	/**
	 * The last entry seen for each section, compared by summary so a section is not fetched again
	 * when the main entry reloads with an unchanged summary.
	 */
	private DeezerEntry flowEntry = null;
	private DeezerEntry chartsEntry = null;
	private DeezerEntry recommendationsEntry = null;
	private DeezerEntry mixesEntry = null;
	/**
	 * Read in loadMainEntry. MainEntryListener retries reuse its listUrl, so it must be set before
	 * any main-entry request.
	 */
	DeezerUserInfoItem userInfo = null;

	/**
	 * Created once and reused, so its failCount spans every main-entry request made from this
	 * fragment.
	 */
	MainEntryListener mainListener = null;

	FlowEntryListener flowListener = null;
	ChartsEntryListenr chartsListener = null;
	RecommendationsEntryListenr recommendationsListener = null;
	MixesEntryListenr mixesListener = null;

	/**
	 * Both dialogs are held so that showing a new one can first dismiss an earlier one that is
	 * still showing.
	 */
	MessageDialog logoutDialog = null;
	MessageDialog logoutNoticeDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once. Later calls return the cached cview, so init, binding and
		// loading do not repeat.
		if (cview == null) {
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
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setText("Deezer");
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		// The adapter must exist before loadMainEntry below, because showEntries can fill it
		// straight from the entry that getEntry returns.
		adapter = new DeezerMainAdapter();
		listView.setAdapter(adapter);

		loadMainEntry();
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		// Routing goes by lowercase substrings of the entry key, tested in this order, so a key
		// containing both "charts" and "listen" opens charts. Flow rows never reach here because
		// the adapter gives them no row click.
		adapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
			@Override
			public void onItemClick(int position, List<DeezerEntry> datas) {
				// Guards against a null list and null rows. The position comes from the adapter
				// and is taken to be within range.
				if (datas == null || datas.get(position) == null) {
					return;
				}

				DeezerEntry entry = datas.get(position);
				if (entry.key.toLowerCase().contains("charts")) {
					// Charts, listen and programs open only once their separately fetched entry
					// has child entries; otherwise the tap does nothing. Genres and library pass
					// the tapped menu entry itself.
					if (hasItems(chartsEntry)) {
						FragDeezerCharts frag = new FragDeezerCharts();
						frag.setChartsEntry(chartsEntry);
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
					}
				} else if (entry.key.toLowerCase().contains("listen")) {
					if (hasItems(recommendationsEntry)) {
						FragDeezerRecommendation frag = new FragDeezerRecommendation();
						frag.setEntry(recommendationsEntry);
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
					}
				} else if (entry.key.toLowerCase().contains("programs")) {
					if (hasItems(mixesEntry)) {
						FragDeezerMixes frag = new FragDeezerMixes();
						frag.setEntry(mixesEntry);
						FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
					}
				} else if (entry.key.toLowerCase().contains("genres")) {
					FragDeezerGenres frag = new FragDeezerGenres();
					frag.setGenreEntry(entry);
					FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
				} else if (entry.key.toLowerCase().contains("library")) {
					FragDeezerMyLibrary frag = new FragDeezerMyLibrary();
					frag.setEntry(entry);
					FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
				} else if (entry.key.toLowerCase().contains("logout")) {
					showLogoutDialog();
				}
			}
		});
	}

	/**
	 * True only for a non-null entry with a non-empty content.entries list. For example, an entry
	 * whose content is present but has zero entries gives false.
	 */
	private boolean hasItems(DeezerEntry entry) {
		return entry != null && entry.content != null && entry.content.entries != null
				&& entry.content.entries.size() > 0;
	}

	/**
	 * Shared by the back and more buttons and compared by identity to tell which was pressed. The
	 * more button opens the search page, which reads the searchSource set in showEntries.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				goBack();
			} else if (v == moreButton) {
				FragDeezerSearch frag = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void initUtils() {
		// Hides the shared footer while this page is shown.
		FragMenuContentCT.setFooterVisible(false);
	}

	private void loadMainEntry() {
		// Nothing is requested when no user is saved, so the list stays empty.
		userInfo = DeezerSharedPreference.getInstance().getCurrentUserInfo();
		if (userInfo != null) {
			if (mainListener == null) {
				mainListener = new MainEntryListener();
			}
			String msg = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____");
			// showEntries is told loading is true here, so an empty immediate result leaves this
			// message up for the listener's later callback.
			showMessageLoading(msg, true, 15000L);
			showEntries(DeezerRequestAction.getEntry(userInfo.listUrl, mainListener), true);
		}
	}

	/**
	 * Retries with the same listUrl. Failures one to three each send a new request; the fourth
	 * gives up, hides the loading message and calls requestDeezerUserInfo. A non-null success
	 * resets the count, so later failures get three fresh retries.
	 */
	class MainEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failCount = 0;

		@Override
		public void onSuccess(DeezerEntry entry) {
			// A null success is ignored, which leaves any loading message shown.
			if (entry != null) {
				failCount = 0;
				showEntries(entry, false);
			}
		}

		@Override
		public void onError(Throwable e) {
			failCount++;
			if (failCount <= 3) {
				DeezerRequestAction.getEntry(userInfo.listUrl, this);
			} else {
				LogsUtil.logVerbose("Deezer", "主界面获取MainEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				requestDeezerUserInfo(null);
			}
		}
	}

	/**
	 * Fills the menu and starts section fetches from one main entry. From a callback (loading
	 * false), an empty result still hides the loading message; from loadMainEntry (loading true),
	 * it is left up.
	 */
	private void showEntries(DeezerEntry main, boolean loading) {
		if (main == null || main.content == null || main.content.entries == null || main.content.entries.size() == 0) {
			if (!loading) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			return;
		}
		List<DeezerEntry> menuEntries = main.content.entries;
		// The adapter gets only the recognised sections. The lookups below search the unfiltered
		// list, so the search entry, which the filter drops, is still found.
		List<DeezerEntry> entries = filterMenuEntries(menuEntries);
		adapter.setEntries(entries);
		// Stored in a static field of FragDeezerSearch, shared by all its instances.
		FragDeezerSearch.searchSource = findEntry(menuEntries, "search");
		setFlowEntry(findEntry(menuEntries, "flow"));
		updateCharts(findEntry(menuEntries, "charts"));
		updateRecommendations(findEntry(menuEntries, "listen"));
		updateMixes(findEntry(menuEntries, "programs"));
		WAApplication.instance.showLoading(getActivity(), false, null);
	}

	/**
	 * Keeps entries whose lowercased key contains one of the seven section words, in their
	 * original order, and drops null entries. For empty input it returns null rather than an empty
	 * list, which the adapter's getCount treats as zero rows.
	 */
	private List<DeezerEntry> filterMenuEntries(List<DeezerEntry> entries) {
		List<DeezerEntry> result = null;
		if (entries == null || entries.size() == 0) {
			return result;
		}
		result = new ArrayList<DeezerEntry>();
		for (int i = 0; i < entries.size(); i++) {
			DeezerEntry entry = entries.get(i);
			if (entry != null) {
				String key = entry.key.toLowerCase();
				if (key.contains("flow") || key.contains("charts") || key.contains("listen") || key.contains("programs")
						|| key.contains("genres") || key.contains("library") || key.contains("logout")) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first entry whose lowercased key contains key, or null. Because the comparison
	 * is against a lowercased string, key must itself be lowercase: "charts" finds "Top_Charts",
	 * but "Charts" finds nothing.
	 */
	private DeezerEntry findEntry(List<DeezerEntry> entries, String key) {
		DeezerEntry result = null;
		if (entries == null || entries.size() == 0) {
			return result;
		}
		for (int i = 0; i < entries.size(); i++) {
			DeezerEntry entry = entries.get(i);
			if (entry != null && entry.key.toLowerCase().contains(key)) {
				result = entry;
				break;
			}
		}

		return result;
	}

	/**
	 * Replaces the stored flow entry only when none is stored or the summary differs; unlike the
	 * other sections, no request is started. The stored entry's summary must be non-null for the
	 * comparison.
	 */
	private void setFlowEntry(DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (flowEntry == null) {
			flowEntry = entry;
		} else {
			if (!flowEntry.summary.equals(entry.summary)) {
				flowEntry = entry;
			}
		}
	}

	/**
	 * Returns the cover URL of the first child entry, or an empty string when there are no
	 * children; the adapter skips image loading for an empty URL.
	 */
	private String getFlowImageUrl(DeezerEntry entry) {
		if (entry != null && entry.content != null && entry.content.entries != null
				&& entry.content.entries.size() != 0) {
			DeezerEntry flowEntry = entry.content.entries.get(0);
			return DeezerEntry.pickCoverUrl(flowEntry.images);
		}
		return "";
	}

	/**
	 * On success, sets the header image from the first child's cover. Failures follow the same
	 * three-retry rule as the main listener, using requestId.
	 */
	class FlowEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failCount = 0;
		private String requestId = null;

		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry != null) {
				failCount = 0;
				adapter.setHeaderImageUrl(getFlowImageUrl(entry));
			}
		}

		@Override
		public void onError(Throwable e) {
			failCount++;
			if (failCount <= 3) {
				DeezerRequestAction.getEntry(requestId, this);
			} else {
				LogsUtil.logVerbose("Deezer", "主界面获取FlowEntry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
	}

	/**
	 * For example, the first call stores the entry and requests its summary. A later call with the
	 * same summary returns early, and one with a different summary replaces the entry and requests
	 * again. The field is then overwritten with getEntry's immediate return, and
	 * ChartsEntryListenr replaces it again on success.
	 */
	private void updateCharts(DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (chartsEntry == null) {
			chartsEntry = entry;
		} else {
			if (!chartsEntry.summary.equals(entry.summary)) {
				chartsEntry = entry;
			} else {
				return;
			}
		}

		String requestId = chartsEntry.summary;
		// The listener is built only once, so its retries use the summary it was built with.
		if (chartsListener == null) {
			chartsListener = new ChartsEntryListenr(requestId);
		}
		chartsEntry = DeezerRequestAction.getEntry(requestId, chartsListener);
	}

	/**
	 * Stores a non-null result as chartsEntry, which the item click then hands to
	 * FragDeezerCharts. Failures retry three times, then call requestDeezerUserInfo.
	 */
	class ChartsEntryListenr implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failCount = 0;
		String requestId = "";

		ChartsEntryListenr(String requestId) {
			this.requestId = requestId;
		}

		@Override
		public void onSuccess(DeezerEntry t) {
			if (t != null) {
				failCount = 0;
				chartsEntry = t;
			}
		}

		@Override
		public void onError(Throwable t) {
			failCount++;
			if (failCount <= 3) {
				DeezerRequestAction.getEntry(requestId, this);
			} else {
				LogsUtil.logVerbose("Deezer", "主界面获取ChartsEntry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
	}

	/**
	 * Same update rule as updateCharts, applied to the "listen" section and its listener.
	 */
	private void updateRecommendations(DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (recommendationsEntry == null) {
			recommendationsEntry = entry;
		} else {
			if (!recommendationsEntry.summary.equals(entry.summary)) {
				recommendationsEntry = entry;
			} else {
				return;
			}
		}

		String requestId = recommendationsEntry.summary;
		if (recommendationsListener == null) {
			recommendationsListener = new RecommendationsEntryListenr(requestId);
		}
		recommendationsEntry = DeezerRequestAction.getEntry(requestId, recommendationsListener);
	}

	/**
	 * Stores a non-null result as recommendationsEntry for FragDeezerRecommendation, with the same
	 * three-retry rule.
	 */
	class RecommendationsEntryListenr implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failCount = 0;
		String requestId = "";

		RecommendationsEntryListenr(String requestId) {
			this.requestId = requestId;
		}

		@Override
		public void onSuccess(DeezerEntry t) {
			if (t != null) {
				failCount = 0;
				recommendationsEntry = t;
			}
		}

		@Override
		public void onError(Throwable t) {
			failCount++;
			if (failCount <= 3) {
				DeezerRequestAction.getEntry(requestId, this);
			} else {
				LogsUtil.logVerbose("Deezer", "主界面获取RecommendationsEntry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
	}

	/**
	 * Same update rule as updateCharts, applied to the "programs" section and its listener.
	 */
	private void updateMixes(DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		if (mixesEntry == null) {
			mixesEntry = entry;
		} else {
			if (!mixesEntry.summary.equals(entry.summary)) {
				mixesEntry = entry;
			} else {
				return;
			}
		}

		String requestId = mixesEntry.summary;
		if (mixesListener == null) {
			mixesListener = new MixesEntryListenr(requestId);
		}
		mixesEntry = DeezerRequestAction.getEntry(requestId, mixesListener);
	}

	/**
	 * Stores a non-null result as mixesEntry for FragDeezerMixes, with the same three-retry rule.
	 */
	class MixesEntryListenr implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int failCount = 0;
		String requestId = "";

		MixesEntryListenr(String requestId) {
			this.requestId = requestId;
		}

		@Override
		public void onSuccess(DeezerEntry t) {
			if (t != null) {
				failCount = 0;
				mixesEntry = t;
			}
		}

		@Override
		public void onError(Throwable t) {
			failCount++;
			if (failCount <= 3) {
				DeezerRequestAction.getEntry(requestId, this);
			} else {
				LogsUtil.logVerbose("Deezer", "主界面获取MixesEntry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
	}

	/**
	 * Dismisses a confirm dialog that is still showing before making a new one, so only one is
	 * tracked. The option button dismisses the dialog and calls logout, and a touch outside does
	 * not close it.
	 */
	private void showLogoutDialog() {
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
			logoutDialog = null;
		}
		logoutDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
		logoutDialog.show();
		logoutDialog.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Logout"));
		logoutDialog.setMessageText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Would_you_like_to_log_out_"));
		logoutDialog.setCancelButtonText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Cancel"));
		logoutDialog.setOptionButtonTextAndColor(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Logout"), GlobalUIConfig.buttonTextColor);
		logoutDialog.setTwoButtonMode(true);
		logoutDialog.setCanceledOnTouchOutside(false);
		logoutDialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
			@Override
			public void onOption() {
				logoutDialog.dismiss();
				logout();
			}

			@Override
			public void onCancel() {
				logoutDialog.dismiss();
			}
		});
	}

	/**
	 * Sends the logout request behind a loading message. On failure, the flag set below is
	 * cleared, so a later logout notification counts as not user-chosen.
	 */
	private void logout() {
		// marks the coming logout notification as user-initiated
		DeezerConstants.enabled = true;
		String msg = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Log_Out");
		showMessageLoading(msg, true, 15000L);
		DeezerLoginRequest.getInstance().logout("Deezer", new DeezerLoginRequest.DeezerUserInfoListener() {
			@Override
			public void onSuccess(DeezerUserInfoItem result) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				// Only a reply whose msg is exactly "ok" moves to the login page; any other reply
				// just hides the loading message. msg must be non-null here.
				if (result != null && result.msg.equals("ok")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The fragment may be detached by the time this runs, so the activity
							// is checked first.
							if (getActivity() != null) {
								FragDeezerLogin fragment = new FragDeezerLogin();
								FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
								((MusicContentPagersActivity) getActivity()).clearBackStack();
							}
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable error) {
				DeezerConstants.enabled = false;
				WAApplication.instance.showLoading(getActivity(), false, null);
				String tips = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Log_out_failed");
				WAApplication.instance.showToast(getActivity(), true, tips);
			}
		});
	}

	/**
	 * Logs the event and runs the base behaviour, then uses up the flag once. If it is set, the
	 * user chose logout and no notice appears. If it is clear, the account was logged out some
	 * other way, so the notice dialog is shown.
	 */
	@Override
	protected void dismissSongOptionsDialog() {
		LogsUtil.logVerbose("Deezer", "deezer account has logout.");
		super.dismissSongOptionsDialog();
		if (DeezerConstants.enabled) {
			DeezerConstants.enabled = false;
		} else {
			showLoggedOutDialog();
		}
	}

	/**
	 * Closes any confirm or notice dialog that is showing, then shows a notice that back and
	 * outside touches cannot cancel. Its single button clears the back stack and shows the login
	 * page without adding it to the stack.
	 */
	private void showLoggedOutDialog() {
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
			logoutDialog = null;
		}
		if (logoutNoticeDialog != null && logoutNoticeDialog.isShowing()) {
			logoutNoticeDialog.dismiss();
			logoutNoticeDialog = null;
		}

		logoutNoticeDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
		logoutNoticeDialog.show();
		logoutNoticeDialog.setTitleText(null);
		logoutNoticeDialog.setMessageText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Deezer_account_has_logout"));
		logoutNoticeDialog.setSingleButtonTextAndColor(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_I_got_it"), GlobalUIConfig.buttonTextColor);
		logoutNoticeDialog.setTwoButtonMode(false);
		logoutNoticeDialog.setCanceledOnTouchOutside(false);
		logoutNoticeDialog.setCancelable(false);
		logoutNoticeDialog.setSingleButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutNoticeDialog.dismiss();
				((MusicContentPagersActivity) getActivity()).clearBackStack();
				FragDeezerLogin fragment = new FragDeezerLogin();
				FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, fragment, false);
			}
		});
		logoutNoticeDialog.show();
	}

	/**
	 * Has two row types: type 0 for a flow entry, drawn as a header with a play button and a
	 * cover, and type 1 for every other section, drawn as a name row.
	 */
	public class DeezerMainAdapter extends DeezerBaseAdadpter {
		private List<DeezerEntry> entries;
		private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

		private String headerImageUrl = "";

		/**
		 * Changing the URL redraws all rows, so the header picks up the new cover.
		 */
		public void setHeaderImageUrl(String url) {
			headerImageUrl = url;
			this.notifyDataSetChanged();
		}

		public void setEntries(List<DeezerEntry> entries) {
			this.entries = entries;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return entries == null ? 0 : entries.size();
		}

		@Override
		public int getItemViewType(int position) {
			// With no entries, every position reports type 1.
			if (entries != null && entries.size() != 0) {
				DeezerEntry entry = entries.get(position);
				if (entry.key.toLowerCase().contains("flow")) {
					return 0;
				} else {
					return 1;
				}
			}
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DeezerMainHolder holder = null;

			// New views get a holder stored as the tag, and recycled views reuse it, so the
			// holder's fields match whichever layout the view was inflated from.
			if (convertView == null) {
				if (getItemViewType(position) == 0) {
					convertView = inflater.inflate(R.layout.deezer_main_header, null);
					holder = new DeezerMainHolder();

					holder.image = (ImageView) convertView.findViewById(R.id.vimg);
					// The header is sized square, scanCount by scanCount.
					AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(WAApplication.instance.scanCount,
							WAApplication.instance.scanCount);
					convertView.setLayoutParams(linearParams);

					holder.playButton = (ImageButton) convertView.findViewById(R.id.vplay);
					holder.nameView = (TextView) convertView.findViewById(R.id.flow);
					holder.labelView = (TextView) convertView.findViewById(R.id.tv_header_lablel1);

					convertView.setTag(holder);
				} else {
					convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
					holder = new DeezerMainHolder();

					holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(holder);
				}
			} else {
				holder = (DeezerMainHolder) convertView.getTag();
			}

			DeezerEntry entry = entries.get(position);
			if (getItemViewType(position) == 0) {
				if (holder.nameView != null) {
					holder.nameView.setText(entry.title.toUpperCase());
				}
				if (holder.playButton != null) {
					holder.playButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Playing flow pushes a one-item queue holding a blank AlbumInfo at
							// index 0. The flow entry's summary goes in searchUrl as the source to
							// play from.
							SourceItemBase source = new SourceItemBase();
							source.name = "Deezer flow";
							source.source = "Deezer";
							source.searchUrl = entry.summary;
							MusicPushHelper.pushPlayQueue(source, Arrays.asList(new AlbumInfo[] { new AlbumInfo() }), 0);
							showDefaultLoading(true);
						}
					});
				}
				if (holder.labelView != null) {
					holder.labelView.setText(SkinResourcesUtils.resolveString("deezer_A_mix_based_on_your_favorites"));
				}
				// Skipped until setHeaderImageUrl supplies a non-empty URL, since the field starts
				// as an empty string.
				if (holder.image != null && !headerImageUrl.isEmpty()) {
					loadCoverImage(holder.image, headerImageUrl);
				}
			} else {
				if (holder.nameView != null) {
					holder.nameView.setText(entry.title);
				}

				// This resolves to the adapter's inherited item listener set in bindSlots, since
				// only that listener has onItemClick(int, List). The whole entries list is passed,
				// and the handler indexes it with position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onItemClick(position, entries);
						}
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Header rows fill all four fields, while menu rows fill only nameView, which is why getView
	 * null-checks each field.
	 */
	class DeezerMainHolder {
		public ImageView image;
		public ImageButton playButton;
		public TextView labelView;
		public TextView nameView;
	}
}
