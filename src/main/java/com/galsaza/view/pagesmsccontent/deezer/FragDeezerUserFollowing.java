/*
 * Lists the Deezer users tied to the entry given through setEntry, and fetches them on resume
 * while the adapter is still empty. onResume takes the entry's summary as the request id for
 * DeezerRequestAction.getEntryWithFlag. It shows the entry that call returns right away and leaves
 * results passed to FollowingEntryListener to be shown or retried. showEntries either swaps in or
 * appends to the adapter's list, and then calls showLoading with false. A tapped user opens
 * FragDeezerUsers, back pops the back stack, and more opens FragDeezerSearch.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerUserAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;
import java.util.Observable;

public class FragDeezerUserFollowing extends FragDeezerBase {

	View headerView;
	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	
	private DeezerEntry entry = null;
	private DeezerUserAdapter adapter = null;
	
	String titleText = "";
	/**
	 * A null argument is skipped, so titleText keeps its previous value, which starts empty;
	 * initView reads it once, so set it before the view exists.
	 */
	public void setTitle(String str) {
		if (str != null)
			titleText = str;
	}
	
	/**
	 * onResume uses this entry's summary as the request id; with no entry, nothing is fetched.
	 */
	public void setEntry(DeezerEntry entry) {
		this.entry = entry;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cview is inflated only once and then returned again, so the setup below runs once per
		// instance and the adapter's list survives later calls.
		if (cview == null) {
			cview = inflater
					.inflate(R.layout.frag_rhapsody_listview, null);
			
			initView();		
			// Depends on initView having created the buttons and the adapter.
			bindSlots();
			initUtils();
		}
		
		return cview;
	}
	
	@Override
	public void initView() {
		headerView = cview.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		titleView = (TextView)cview.findViewById(R.id.vtitle);
		titleView.setText(titleText);
		backButton = (Button)cview.findViewById(R.id.vback);
		moreButton = (Button)cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
				
		initPageView(cview);

		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		adapter = new DeezerUserAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		adapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {

			@Override
			public void onItemClick(int index, List<DeezerEntry> entries) {
				DeezerEntry selectedEntry = entries.get(index);
				if (selectedEntry != null) {
					// Opens a page for the tapped user, titled with its upper-cased title, in
					// place of the content of R.id.vfrag.
					FragDeezerUsers fragment = new FragDeezerUsers();
					fragment.setTitle(selectedEntry.title.toUpperCase());
					fragment.setUserEntry(selectedEntry);
					FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
				}
			}
			
		});
	}
	
	private void completeRefresh() {
		// Goes through handler rather than a direct call, so onRefreshComplete runs on the
		// handler's thread regardless of where the result arrived.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}
		
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			}else if (v == moreButton) {
				FragDeezerSearch fragment = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
	};
	
	@Override
	public void initUtils() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * entryId is written in onResume and read by each retry; listener is built once, so its retry
	 * count persists from one load to the next.
	 */
	String entryId = "";
	FollowingEntryListener listener = null;
	class FollowingEntryListener implements DeezerRequestAction.DeezerListener<DeezerEntry> {
		/**
		 * Number of failures in a row; only a success with a non-null entry sets it back to zero.
		 */
		private int retryCount = 0;
		@Override
		public void onSuccess(DeezerEntry entry, boolean more) {
			// A null entry does nothing here, so the refresh state and the loading display stay
			// unchanged.
			if (entry != null) {
				retryCount = 0;
				completeRefresh();
				showEntries(entry, more, false);
			}
		}

		@Override
		public void onError(Throwable e, boolean more) {
			// retry up to three times before giving up
			retryCount++;
			// Repeats the request with the same entryId and more flag. The first three failures
			// each retry, and the fourth reaches the else branch, so a load sends at most four
			// requests.
			if (retryCount <= 3)
				DeezerRequestAction.getEntryWithFlag(entryId, more, this);
			else {
				listView.onRefreshComplete();
				WAApplication.instance.showLoading(getActivity(), false, null);
				LogsUtil.logVerbose("Deezer", "FragDeezerFollowing中获取Entry失败超过3次");
				requestDeezerUserInfo(null);
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogsUtil.logVerbose("Deezer", "onResume....");
		// Fetches only when an entry exists and the adapter has no rows. For example, with 15
		// users already listed, resuming just shows them again.
		if (entry != null && (adapter.getEntries() == null || adapter.getEntries().size() == 0)) {
			if (listener == null) {
				listener = new FollowingEntryListener();
			}
			showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
			// Kept in the field so FollowingEntryListener retries the same id.
			entryId = entry.summary;
			// Local variable that shadows the entry field; it is getEntryWithFlag's immediate
			// return value and can be null.
			DeezerEntry entry =  DeezerRequestAction.getEntryWithFlag(entryId, false, listener);
			// With getFromMemory true, an immediate result that is null or empty changes neither
			// the adapter nor the loading display, and the listener's answer decides.
			showEntries(entry, false, true);
		}
	}
	
	private void showEntries(DeezerEntry entry, boolean more, boolean getFromMemory) {
		if (entry == null) {
			if (!getFromMemory) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			return;
		}
		// Replacing the field means a later onResume reads this entry's summary.
		this.entry = entry;
		
		boolean getSuccess = (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0);
		// For more, an empty page only shows the no-more toast. A non-empty page is added to the
		// adapter's existing list in place, when there is one: 15 plus 15 gives 30.
		if (more) {
			if (!getSuccess) {
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_more"));
			}
			else {
				List<DeezerEntry> entries = adapter.getEntries();
				if (entries != null) {
					entries.addAll(entry.content.entries);
					adapter.setEntries(entries);
				}
			}
		}
		else {
			// When replacing, an empty result empties the list and shows the no-results view, only
			// if it came from the listener.
			if (!getSuccess) {
				if (!getFromMemory) {
					adapter.setEntries((List<DeezerEntry>)null);
					setEmptyText(cview, SkinResourcesUtils.resolveString("deezer_No_results")); showEmptyView(cview, true);	
				}							
			}
			else {
				adapter.setEntries(entry.content.entries);		
				showEmptyView(cview, false);
			}
		}
		
		// Every non-null entry reaches this call, whatever branch it took.
		WAApplication.instance.showLoading(getActivity(), false, null);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msgObj = (MessageMenuObject) data;
			// A fragment-hide message triggers a redraw posted to handler; adapter stays null
			// until the view has been created.
			if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
}
