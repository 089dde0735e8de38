/*
 * Shows the device's preset keys and plays one when it is tapped. Each refreshQueue call asks the
 * selected device for its key mapping, trims it to the device's preset count and rebinds the
 * adapter on the main thread. It runs on every resume and 200 ms after each tap. Separately,
 * loadCurrentQueue reads the name of the current queue and gives its prefix to the adapter as a
 * filter name; this happens at creation and again whenever the observed menu reports a fragment
 * hidden. Delayed work goes through one handler, whose queue is cleared when a key mapping or
 * error arrives.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.ISkinUpdateWisound;
import com.galsaza.adapter.DeviceContentAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.GGMMutils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgPresetKey;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class DeviceContentActivity extends Activity implements  ISkinUpdateWisound, IInitView, Observer
{
	View headerView;
	RelativeLayout contentLayout;
	
    private Button backButton = null;
    private TextView titleView = null;  
    private ListView listView = null;
    private Button moreButton ;
    
	/**
	 * Created in initViews, but set on the list only when a key mapping arrives.
	 */
	DeviceContentAdapter adapter;
	/**
	 * Key passed to browseQueueContext to ask for the current queue's context.
	 */
	private final String queueKey = "CurrentQueue";
	/**
	 * Part of the current queue's list name before the first underscore.
	 */
	private String queueName;
	/**
	 * Shared by the tap delay, the loading timeout and result posting;
	 * removeCallbacksAndMessages(null) on it drops all of them at once, and
	 * DeviceContentQueueCallback clears it too.
	 */
	Handler handler = new Handler();
	
    private Resources resources = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    resources = WAApplication.instance.getResources();
	    setContentView(R.layout.act_dev_content);
	    // Registered as an observer so update() can reload the queue name; removed again in
	    // onDestroy.
	    MenuSlideInstaller.getInstance().addObserver(this);
	    loadCurrentQueue();
	    initViews();
	    initListeners();
	    initTheme();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reloads the key mapping every time the screen becomes visible, including right after
	    // onCreate.
	    refreshQueue(false);
	}
	
	@Override
	protected void onDestroy() {
	    MenuSlideInstaller.getInstance().deleteObserver(this);
	    super.onDestroy();
	}
	
	@Override
	public void initViews() {
		contentLayout = (RelativeLayout)findViewById(R.id.vcontent);
		headerView = findViewById(R.id.vheader);
    	
		backButton = (Button) findViewById(R.id.vback);
    	moreButton = (Button) findViewById(R.id.vmore);
	    titleView = (TextView) findViewById(R.id.vtitle);
	    listView = (ListView) findViewById(R.id.vlist);
	    
	    // The shared header's more button is not used here; INVISIBLE keeps its space in the
	    // layout.
	    moreButton.setVisibility(View.INVISIBLE);
	    titleView.setText(SkinResourcesUtils.resolveString("devicelist_Preset_Content").toUpperCase());
	    adapter = new DeviceContentAdapter(
	    		getApplicationContext());
	}
	
	@Override
	public void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (adapter == null) return ;
				List<KeyItem> keyItems = adapter.getItems();
				// Empty lists and slots with no source are ignored, so no key press is sent for
				// them.
				if(keyItems == null || keyItems.size() <= 0) return ;
				String playSource = keyItems.get(position).source;
				if(StringUtils.isEmpty(playSource)) return ;
				
				// Key numbers are one-based, so the first row sends key 1; the mapping is queried
				// again 200 ms later.
				DeviceSettingAction.sendMcuKeyShortClick(WAApplication.instance.selectedDevice, position + 1);
				// Static, so the adapter and DeviceContentQueueCallback share one selected row;
				// refreshQueue scrolls back to it.
				DeviceContentAdapter.selectedPosition = position;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshQueue(true);
					}
				}, 200);
			}
			
		});
	}

	@Override
	public void initTheme() {
		applyStyle();
	}
	
	/**
	 * Each view is null-checked before it is coloured; the back icon is tinted with a state list
	 * built from the header text colour and the accent colour.
	 */
	private void applyColors() {
	    if (headerView != null) {
	    	headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor); 
	    }

	    if (contentLayout != null) {
	    	contentLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor); 
	    }

	    if (titleView != null) titleView.setTextColor(GlobalUIConfig.headerTextColor);
	    
	    Drawable normalDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
	    Drawable drawable = SkinResourcesUtils.tintDrawableWithList(normalDrawable,
	    		SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.accentColor));
	    if (drawable != null && backButton != null) {
	    	backButton.setBackground(drawable);
	    }
	}
	private void applyStyle()
	{
		applyColors();
		
		// Runs after applyColors, so either theme replaces the base colours; dividerTheme wins
		// when both flags are set.
		if(AppConfig.dividerTheme){
			listView.setDivider(new ColorDrawable(GlobalUIConfig.accentColor));
	    	listView.setDividerHeight(1);			
			if (headerView != null){
		    	headerView.setBackgroundColor(GlobalUIConfig.dividerThemeHeaderColor); 
		    }
		    
		    if (contentLayout != null){
		    	contentLayout.setBackgroundColor(GlobalUIConfig.dividerThemeContentColor); 
		    }
		}else if(AppConfig.largeTitleTheme){
			if (headerView != null){
		    	headerView.setBackgroundColor(GlobalUIConfig.largeTitleThemeHeaderColor); 
		    }
		    
		    if (contentLayout != null){
		    	contentLayout.setBackgroundColor(GlobalUIConfig.largeTitleThemeContentColor); 
		    }
		    
		    if (titleView != null){
		    	// getDimension returns pixels, hence COMPLEX_UNIT_PX.
		    	titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_20));
		    }
		}
	}

	public void refreshQueue(boolean isShowLoadingUi) {
		// The indicator is shown on each call, and a 10000 ms timeout dismisses it if no answer
		// comes.
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("devicelist_Please_wait"));
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);
			}
		}, 10000);

		MusicPushHelper.queryDeviceKeyMapping(WAApplication.instance.selectedDevice, new MusicPushHelper.OnGetKeyMappingListener() {

			@Override
			public void onError(Throwable t) {
				WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);
				// Clearing all handler work also cancels the timeout and any pending tap refresh.
				handler.removeCallbacksAndMessages(null);
			}
		
			@Override
			public void onKeyMapping(final List<KeyItem> keyItems) {
				WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);
				if(handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(adapter == null) return ;
							int maxPresetKey = WAApplication.instance.selectedDevice.deviceProperty.presetKey;
							// Caps the device's preset count; for example, a device reporting 12
							// keys with a cap of 6 passes 6 to fitPresetList.
							if(maxPresetKey > GlobalConstant.maxPresetKeyCount) maxPresetKey = GlobalConstant.maxPresetKeyCount;
							List presetList = DlgPresetKey.fitPresetList(keyItems, maxPresetKey);
							
							adapter.setItems(presetList);
							// The adapter is set on each result, which is also how it first gets
							// attached.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.requestFocusFromTouch();
							// Restores the row recorded by the last tap or by
							// DeviceContentQueueCallback.
							listView.setSelection(DeviceContentAdapter.selectedPosition);
							WAApplication.instance.showLoading(DeviceContentActivity.this, false, null);
						}
					});
				}
			}
		});
	}

	private void loadCurrentQueue() {
		MusicPushHelper.browseQueueContext(WAApplication.instance.selectedDevice, queueKey, new MusicPushHelper.OnBrowseQueueListener() {
			
			@Override
			public void onQueueContext(String CPInfo) {
				// A null or empty context means no current queue; the filter name is left
				// unchanged.
				if(CPInfo == null || "".equals(CPInfo)){
					return; 
				}
				Map infoMap = GGMMutils.parseXmlValue(CPInfo, "ListName");
				String name = (String) infoMap.get("ListName");
				
				// For example, a ListName of "Jazz_2" gives the filter name "Jazz"; a name without
				// underscores is used whole.
				String []array = name.split("_");
				queueName = array[0];
				adapter.setFilterName(queueName);

				// The notification is posted to the handler so the list redraws on the main
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
							adapter.notifyDataSetChanged();
						}
					});
			}
			
			@Override
			public void onError(Throwable e){
				e.printStackTrace();
				LogsUtil.logUi("queueName browseQueue onFailed "+ " "+ queueKey +", e: " + e.getMessage());
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only fragment-hide messages trigger a reload, and only once initViews has created the
		// adapter.
		if( data instanceof MessageMenuObject ){
			MessageMenuObject menuObj = (MessageMenuObject)data;
			if( menuObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE ){
				if( adapter != null ){
					loadCurrentQueue();
				}
			}
		}
	}
	

}
