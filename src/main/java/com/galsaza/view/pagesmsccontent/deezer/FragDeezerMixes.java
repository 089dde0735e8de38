/*
 * Shows a two-level list of mixes. The entry given to setEntry holds mix categories, whose titles
 * fill a slide-down type menu; choosing a category requests that category's entry and lists its
 * children in mixAdapter. selectType is the single path for a choice: it records selectedIndex and
 * lastEntryId, asks DeezerRequestAction for the entry, and passes both the immediate return value
 * and later MixesListener callbacks to onMixesLoaded, which drops results for a category that is
 * no longer selected. The menu opens and closes only through showPullDown and hidePullDown, and
 * the animating flag blocks toggles while a slide runs. setEntry must be called before the view is
 * first created, because initView loads the categories at its end.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerMixAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.rhapsody.dlg.PullDownMenuAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerMixes extends FragDeezerBase {

	View headerView;
	private TextView titleView;
	private Button backButton, moreButton;
	
	private RelativeLayout pullDownLayout = null;
	private TextView typeText = null;
	private ImageView arrowImage = null;
	private RelativeLayout containerLayout = null;
	private PullDownMenuAdapter pullDownAdapter = null;
	private ListView typeListView = null;
	private LinearLayout pullDownContainer = null;
	
	/**
	 * Position in entries of the current category; onMixesLoaded compares each response's index
	 * against it to discard stale results.
	 */
	private int selectedIndex;
	/**
	 * Parent entry set before the view is created; its content.entries are the categories shown in
	 * the menu.
	 */
	private DeezerEntry entry = null;
	private DeezerMixAdapter mixAdapter = null;
	/**
	 * Categories taken from entry.content.entries; typeNames holds their titles for the menu and
	 * is indexed by the same menu positions.
	 */
	private List<DeezerEntry> entries = null;
	private List<String> typeNames = null;
	
	public FragDeezerMixes(){}
	
	public void setEntry(DeezerEntry entry) {
		this.entry = entry;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and wiring happen only on the first call; later calls return the same cached
		// view without running setup again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_deezer_mixes, null);

			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		headerView = cview.findViewById(R.id.vheader);
		
		pullDownLayout = (RelativeLayout) cview.findViewById(R.id.pull_down);
		typeText = (TextView) cview.findViewById(R.id.type);
		arrowImage = (ImageView) cview.findViewById(R.id.iv_arrow);
		containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
		pullDownContainer = (LinearLayout) cview.findViewById(R.id.layou_pull_dowm);
		typeListView = (ListView) cview.findViewById(R.id.type_list);
		pullDownAdapter = new PullDownMenuAdapter(getActivity());
		typeListView.setAdapter(pullDownAdapter);
		
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0,"deezer_Mixes").toUpperCase());
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(cview);
		
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		// mixAdapter must exist before loadEntries runs, since selecting the first category can
		// fill it at once from the returned entry.
		mixAdapter = new DeezerMixAdapter(this);
		listView.setAdapter(mixAdapter);
		
		// Runs last so pullDownAdapter, typeText and mixAdapter are already set up when the first
		// category is applied.
		loadEntries();
	}
	
	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		pullDownLayout.setOnClickListener(clickListener);
		
		mixAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
			@Override
			public void onItemClick(int position, List<DeezerEntry> entries) {
				DeezerEntry entry = entries.get(position);
				if (entry != null) {
					// The mix is pushed as a play-queue source named by its title, with its
					// summary as searchUrl and a single blank AlbumInfo at index 0; the loading
					// indicator is then shown.
					SourceItemBase item = new SourceItemBase();
					item.name = entry.title;
					item.source = "Deezer";
					item.searchUrl = entry.summary;
					
					MusicPushHelper.pushPlayQueue(item, Arrays.asList(new AlbumInfo[] {new AlbumInfo()}), 0);
					
					showDefaultLoading(true);
				}
			}
		});
		
		mixAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
			@Override
			public void onItemMoreClick(int position, List<DeezerEntry> entries) {
				DeezerEntry entry = entries.get(position);
				if (entry != null) {
					List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[] {DeezerAlbumInfo.fromEntry(entry)});
					setAlbumInfos(albumInfos, 0);
					updateOptionsFromEntries(entry.children);
					// The options menu is built from the mix's children with options 2 through 7
					// disabled, so only options 0, 1 and any above 7 stay enabled for a mix.
					setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
					
					checkFavoriteStatus(entries, position);
					showDlg(cview);
				}
			}
		});
		
		// Runs on every layout pass so the menu follows the container's size: for a 600-pixel
		// container the list gets height 500 and bottom margin 100, leaving the bottom sixth as a
		// tap area. Both side margins equal the pull-down button's left offset.
		cview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeListView.getLayoutParams();
				params.height = (int) (containerLayout.getHeight()*5/6.0);
				params.leftMargin = pullDownLayout.getLeft();
				params.rightMargin = pullDownLayout.getLeft();
				params.bottomMargin = (int) (containerLayout.getHeight()*1/6.0);
				typeListView.setLayoutParams(params);
			}
		});
		
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectType(position);
				hidePullDown();
			}
		});
		
		// The container takes clicks only while the menu is open, because showPullDown makes it
		// clickable and hidePullDown clears that; a tap outside the list then closes the menu.
		pullDownContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typeListView.getVisibility() == View.VISIBLE) {
					hidePullDown();
				}
			}
		});
	}

	@Override
	public void initUtils() {
		
	}
	
	private void showPullDown() {
		pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
		((RelativeLayout)pullDownLayout.getParent()).setBackgroundColor(resources.getColor(R.color.translucent));
		pullDownContainer.setBackgroundColor(resources.getColor(R.color.translucent));
		pullDownContainer.setClickable(true);
		
		// Slides the list from one own-height above its place down into position over 300 ms;
		// visibility is set right after the start so the list is drawn during the slide.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, 
				Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		typeListView.startAnimation(anim);
		typeListView.setVisibility(View.VISIBLE);
		rotateArrow(true);
	}
	
	private void hidePullDown() {
		pullDownLayout.setBackgroundResource(R.drawable.transparent);
		((RelativeLayout)pullDownLayout.getParent()).setBackgroundColor(resources.getColor(R.color.transparent));
		pullDownContainer.setBackgroundColor(resources.getColor(R.color.transparent));
		pullDownContainer.setClickable(false);
		
		// Slides the list up out of place; it is set GONE only when the animation ends, so it
		// stays visible while moving.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -1);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				typeListView.setVisibility(View.GONE);
				animating = false;
			}
		});
		typeListView.startAnimation(anim);
		rotateArrow(false);
	}
	
	/**
	 * Turns the arrow from 0 to 180 degrees on open and from 180 to 360 on close, which ends at
	 * the starting angle; setFillAfter keeps the final angle after each animation stops.
	 */
	private void rotateArrow(boolean show) {
		Animation anim = null;
		if (show) {
			anim = new RotateAnimation(0, 180, 
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			anim = new RotateAnimation(180, 360, 
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		anim.setDuration(300);
		anim.setFillAfter(true);
		arrowImage.startAnimation(anim);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else 
			if (v == moreButton) {
				FragDeezerSearch fDeezerSearch = new FragDeezerSearch();
				replaceFragment(getActivity(), R.id.vfrag, fDeezerSearch, true);
			} else if (v == pullDownLayout) {
				// Taps do nothing when there are no categories or while a slide runs, so a second
				// tap cannot start the opposite animation mid-slide.
				if (typeNames == null || typeNames.size() == 0 || animating) {
					return;
				}
				
				if (typeListView.getVisibility() == View.VISIBLE) {
					hidePullDown();
				} else {
					showPullDown();
				}
			}
		}
	};
	
	private boolean animating = false;
	
	/**
	 * Summary of the category last requested; selectType skips a new request when the same
	 * category is chosen again.
	 */
	private String lastEntryId = "";
	
	/**
	 * Categories are applied only when the entry has at least one child; otherwise the menu stays
	 * empty and taps on it are ignored.
	 */
	private void loadEntries() {
		if (entry != null) {
			if (entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {
				applyEntry(entry);
			}
		}
	}
	
	/**
	 * Called with this.entry. The first category's title becomes the label, and that category is
	 * selected, which triggers its first request.
	 */
	private void applyEntry(DeezerEntry entry) {
		if (this.entry.content != null && this.entry.content.entries != null && this.entry.content.entries.size() != 0) {
			entries = entry.content.entries;
			typeNames = extractNames(entries);
			pullDownAdapter.setItems(typeNames);
			if (typeNames.get(0) != null) {
				typeText.setText(typeNames.get(0));
			}
			selectType(0);
		}
	}
	
	/**
	 * Returns the titles of non-null entries in order, or null for a null or empty list.
	 */
	private List<String> extractNames(List<DeezerEntry> entries) {
		if (entries != null && entries.size() != 0) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < entries.size(); i++) {
				DeezerEntry e = entries.get(i);
				if (e != null) {
					names.add(e.title);
				}
			}
			return names;
		}
		return null;
	}
	
	/**
	 * The menu selection and label update on every call, but a request runs only when the
	 * category's summary differs from lastEntryId.
	 */
	private void selectType(int position) {
		pullDownAdapter.setSelectedPosition(position);
		selectedIndex = position;
		typeText.setText(typeNames.get(position));
		
		DeezerEntry entry = entries.get(position);
		if (lastEntryId == null || !lastEntryId.equals(entry.summary)) {
			lastEntryId = entry.summary;
			
			showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
			
			// the returned entry is shown right away; the listener delivers the requested one later
			onMixesLoaded(DeezerRequestAction.getEntry(entry.summary, new MixesListener(position, entry.summary)), true, position);
		}
	}
	
	/**
	 * With cacheFlag true the value is the immediate return of getEntry. An empty value there
	 * leaves the loading indicator up while the listener's result is pending, whereas an empty
	 * listener result hides it. A filled result is shown only if index still equals selectedIndex:
	 * if category 0 is chosen, then category 1 before the reply for 0 arrives, that reply is
	 * dropped.
	 */
	private void onMixesLoaded(DeezerEntry entry, boolean cacheFlag, int index) {
		boolean ok = (entry != null && entry.content != null
				&& entry.content.entries != null && entry.content.entries.size() > 0);
		if (!ok) {
			if (!cacheFlag) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		} else {
			if (selectedIndex == index) {
				mixAdapter.setEntries(entry.content.entries);
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}
	}
	
	/**
	 * One listener per request, carrying the category index and summary so retries fetch the same
	 * entry and results are checked against the current selection.
	 */
	class MixesListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
		private int index = -1;
		private int failCount = 0;
		private String entryId;
		
		public MixesListener(int index, String entryId) {
			this.index = index;
			this.entryId = entryId;
		}
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			// A null result is ignored and leaves the loading indicator as it is.
			if (entry != null) {
				failCount = 0;
				onMixesLoaded(entry, false, index);
			} 
		}

		@Override
		public void onError(Throwable throwable) {
			// Each of the first three errors triggers a retry, so a category gets at most four
			// attempts in a row. The fourth failure hides the loading indicator and calls
			// requestDeezerUserInfo with null.
			failCount++;
			if (failCount <= 3) {
				DeezerRequestAction.getEntry(entryId, this);
			} else {
				LogsUtil.logVerbose("Deezer", "FragDeezerMixes中获取mixEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				requestDeezerUserInfo(null);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		// On a fragment-hide message the mix rows are redrawn through handler, so the adapter is
		// notified on the handler's thread.
		if ((data instanceof MessageMenuObject)) {
			if (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mixAdapter != null) {
							mixAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}
