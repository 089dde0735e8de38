/*
 * Lets the user choose which music sources appear on the main screen, and opens sub-pages for a
 * logo, a quality chooser and feedback. onCreate runs initViews, bindListeners and initData in
 * that order. initViews builds the single settings group from MusicSourceUtil and creates the list
 * adapter, bindListeners hooks switch and click callbacks onto that adapter, and initData applies
 * the theme. Switch toggles flip the enabled flag on the shared MainItem objects and mark the page
 * as changed. Leaving by the back key, the back button or the more button goes through
 * saveAndFinish, which saves the changed list and asks the slide menu to refresh.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.mscsource.LocMenuSettingAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.LocSettingItem;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MusicSourceUtil;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;
import com.galsaza.view.pagesdevcenter.local.FeedackFragment;
import com.galsaza.view.pagesdevcenter.local.FragQualityChooser;
import com.galsaza.view.pagesdevcenter.local.LogoFragment;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class AddMoreServicesActivity extends FragmentActivity implements IInitView,ContentView {

	View headerView;
	LinearLayout contentLayout;
	private ListView listView;
	private Button backButton;
	private Button moreButton;
	private TextView titleView = null;
	private RelativeLayout feedbackItem;
	private TextView feedbackNameView;

	private Resources resources = null;
	private LocMenuSettingAdapter menuAdapter;
	RelativeLayout bgLayout = null;
	List<LocSettingItem> settingItems = new ArrayList<LocSettingItem>();
	/**
	 * Set by any switch toggle; saveAndFinish saves only when it is true, so leaving without
	 * toggling writes nothing.
	 */
	private boolean changed = false;
	/**
	 * The list most recently passed to onItemSwitched, whose items have already been toggled in
	 * place; null until the first toggle.
	 */
	private List<MainItem> changedItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_more_services);
		initViews();
		bindListeners();
		initData();

	}

	public void initViews() {
		// Application-level resources, read later by applyTheme for colors and dimensions.
		resources = WAApplication.instance.getResources();
		headerView = findViewById(R.id.vheader);
		titleView = (TextView) findViewById(R.id.vtitle);
		bgLayout = (RelativeLayout) findViewById(R.id.vbglayout);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		listView = (ListView) findViewById(R.id.vlist);
		backButton = (Button) findViewById(R.id.vback);
		moreButton = (Button) findViewById(R.id.vmore);
		feedbackNameView = (TextView) findViewById(R.id.feedback_name);
		feedbackItem = (RelativeLayout) findViewById(R.id.feedback_item); 

		titleView.setText(SkinResourcesUtils
				.resolveString("setting_Add_More_Services").toUpperCase());
		if(feedbackNameView != null)
		{
			feedbackNameView.setText(SkinResourcesUtils
					.resolveString("setting_Send_us_feedback"));
		}
		
		initPageView(findViewById(R.id.vparentview));
		buildSettingItems();

		// buildSettingItems always adds one group, so the adapter is created here. It must exist
		// before bindListeners runs, because listeners are attached only when menuAdapter is
		// non-null.
		if (settingItems != null && !settingItems.isEmpty()) {
			menuAdapter = new LocMenuSettingAdapter(this);
			menuAdapter.setItems(settingItems);
			listView.setAdapter(menuAdapter);
		}

	}
	
	
	@Override
	public void initPageView(View mainView)
	{
		ContentView cv = new ContentViewImpl();
		if(cv != null)
		{
			cv.initPageView(mainView);
		}
	}

	public void bindListeners() {

		feedbackItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedackFragment frag = new FeedackFragment();
				// Shows the feedback page inside the vcontent container, over this activity's
				// list.
				FragTabUtils.addFragment(
						AddMoreServicesActivity.this, R.id.vcontent, frag,
						true);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		if (menuAdapter != null) {
			menuAdapter
					.setOnListViewItemListener(new LocMenuSettingAdapter.IOnListViewItemListener() {

						@Override
						public void onItemClicked(int locItemIndex) {
							// Row positions map to pages: 0 opens the logo page and 1 the quality
							// chooser; any other index is ignored.
							if (locItemIndex == 0) {

								LogoFragment frag = new LogoFragment();
								FragTabUtils.addFragment(AddMoreServicesActivity.this, R.id.vcontent, frag, true);
							}
							
							else if (locItemIndex == 1) {
								FragQualityChooser frag = new FragQualityChooser();
								FragTabUtils.addFragment(
										AddMoreServicesActivity.this, R.id.vcontent, frag,
										true);
							}
						}

						@Override
						public void onItemSwitched(int locItemIndex,
								List<MainItem> items) {
							changed = true;
							// Toggles the item in place, so an item that was enabled becomes
							// disabled. It keeps a reference to the whole list so saveAndFinish
							// can store every item's state, not just this one.
							MainItem item = items.get(locItemIndex);
							boolean enable = item.enabled;
							enable = !enable;
							item.enabled = enable;
							changedItems = items;
						}
					});
		}

	}

	public void initData() {
		applyTheme();
	}

	public void saveAndFinish() {

		// The save is posted through runOnUiThread, and finish() follows either way. When nothing
		// was toggled, the stored source states and the slide menu are left as they were.
		if (changed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MusicSourceUtil.saveSourceStates(
							AddMoreServicesActivity.this, getChangedItems());
					MenuSlideInstaller.getInstance().requestRefresh();
				}
			});
		}

		finish();
	}

	private void buildSettingItems() {

		// Loads the current source list; these MainItem objects are the ones later toggled and
		// saved.
		List<MainItem> mainItems = MusicSourceUtil
				.getSourceItems(AddMoreServicesActivity.this);

		LocSettingItem item1 = new LocSettingItem();
		// A single group of type 0, shown expanded and checked, titled with the localized prompt
		// and holding every source item.
		item1.type = 0;
		item1.expanded = true;
		item1.checked = true;
		item1.title = SkinResourcesUtils
				.resolveString("setting_Select_to_display_on_main_");
		item1.items = mainItems;
		settingItems.add(item1);
	}

	private List<MainItem> getChangedItems() {

		// Returns the last toggled list, or a new empty list when no toggle happened, so the save
		// call never receives null.
		List<MainItem> items = new ArrayList<MainItem>();

		if (changedItems != null) {
			return changedItems;
		}

		return items;
	}

	public void applyTheme() {

		// The white theme takes precedence over the custom theme, and when neither flag is set the
		// layout keeps its own colors. The white branch upper-cases the title again and paints the
		// page white with the shared header color.
		if (AppConfig.whiteTheme) {
			// set fonts
			String title = titleView.getText().toString();
			titleView.setText(title.toUpperCase());

			// set colors
			bgLayout.setBackgroundColor(resources.getColor(R.color.white));
			contentLayout.setBackgroundColor(resources.getColor(R.color.white));
			listView.setBackgroundColor(resources.getColor(R.color.white));
			if (headerView != null) {
				headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
			}

		} else if (AppConfig.customTheme) {
			// set fonts
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					resources.getDimension(R.dimen.font_20));

			// set colors
			bgLayout.setBackgroundColor(GlobalUIConfig.contentBgColor);
			// The custom branch sizes the title to the font_20 dimension in pixels and uses the
			// configured content color for all three page backgrounds.
			contentLayout.setBackgroundColor(GlobalUIConfig.contentBgColor);
			listView.setBackgroundColor(GlobalUIConfig.contentBgColor);
			if (headerView != null) {
				headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
			}
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // The back key takes the same path as the back button, so toggles are saved; false is
        // returned after finishing.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
        	saveAndFinish();
            return false;
        }
        else
        {
        	return super.onKeyDown(keyCode, event);	
        }
        
    }

}
