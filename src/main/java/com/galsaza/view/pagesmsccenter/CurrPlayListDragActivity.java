/*
 * Shows the current device's play queue and lets the user play, reorder, delete or clear entries.
 * onResume posts refreshTask, and refreshCurrentQueue then picks a layout from the device's
 * source. Spotify gets a title header with clear and edit disabled, unsupported sources get an
 * empty list, and local, network or QPlay sources show a loading overlay while loadCurrentQueue
 * fetches the queue. albumList is the state shared by the adapter, the drag and remove listeners,
 * playItem, deleteItem and clearQueue. createAdapter replaces the adapter after most structural
 * changes, and handler carries every UI update back to the thread that created the activity. The
 * activity observes MenuSlideInstaller and must unregister in onDestroy, or the singleton keeps
 * calling update on a dead activity.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.dslv.back.DragSortListView;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * This activity is to display current play queue list and
 * support operation of clear and edit.
 * 
 *
 */
public class CurrPlayListDragActivity extends Activity implements IInitView, ContentView, Observer {
    
	
	private Button backButton;
	private TextView titleView;
	
	private DragSortListView playListView;
	private TextView emptyView = null;
	private Button moreButton;
	RelativeLayout headerLayout;
	RelativeLayout headerLayout2;

	LinearLayout bottomLayout;
	RelativeLayout contentLayout;
	
	TextView songCountView;
	ImageView playModeIcon;
	Button clearButton;
	Button editButton;
	
	MessageDialog messageDialog;
	
	/**
	 * Besides the edit toggle message, this handler runs the posted runnables for the queue,
	 * delete and clear results. loadCurrentQueue removes every pending message and runnable here
	 * before it posts its own.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is sent only by the edit button after editMode is flipped; drag sorting is
			// on exactly while editMode is true.
			if(msg.what == 1) {
				if(editMode) {
					editButton.setText(SkinResourcesUtils.resolveString("devicelist_Confirm"));
					playListView.setDragEnabled(true);
				} else {
					editButton.setText(SkinResourcesUtils.resolveString("Edit"));
					playListView.setDragEnabled(false);
				}
			}
		}
		
	};
	
	/**
	 * Null until the first createAdapter call. Each call replaces it, and because the anonymous
	 * adapter reads albumList directly, notifyDataSetChanged after an in-place change to the list
	 * is enough to redraw.
	 */
	private BaseAdapter adapter = null;

	/**
	 * Starts empty and is cleared or refilled in place rather than reassigned in most paths, so
	 * adapters and a saved preset item that hold this reference see later changes.
	 */
	private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
	
	/**
	 * Set only in the Spotify branch of refreshCurrentQueue; saveAsPreset uses it as the preset
	 * name and as the prefix of the song id.
	 */
	private String playlistTitle = "";
	
	private Resources resources = null;
	
	/**
	 * 1-based index of the playing track, where 0 means unknown. getView highlights row
	 * playingIndex-1 when the value is between 1 and the list size; any other value highlights
	 * every row.
	 */
	private int playingIndex = 0;
	
	private boolean editMode = false;
	
	/**
	 * Remember the first visible position of list
	 * so it can be restored after data list is updated.
	 */
	private int firstVisiblePosition = 0;
	
	
    /**
     * Views must be looked up before listeners are attached. The queue itself is not loaded here
     * but on every onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_curr_playlist_drag);
        MenuSlideInstaller.getInstance().addObserver(this);
        
        initViews();
        setListeners();
        initData();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Posting instead of calling defers the refresh until after onResume returns, and it
    	// repeats on every return to the screen.
    	handler.post(refreshTask);
    }
    
    @Override
    protected void onDestroy() {
    	MenuSlideInstaller.getInstance().deleteObserver(this);
    	super.onDestroy();
    }
    
final Runnable refreshTask = new Runnable(){
    	
    	@Override
    	public void run() {
    		refreshCurrentQueue();
    		return;
    	}
    };
    
    
    /**
     * No current device leaves the screen unchanged.
     */
    public void refreshCurrentQueue() {
    	DeviceItem device = WAApplication.instance.currentDevice;
    	if(device == null)
    		return;
    	DeviceInfoExt ext = device.deviceInfoExt;
    	// The Spotify check is case-insensitive and matches if either the track source or the
    	// source name says SPOTIFY.
    	if(ext.getTrackSource().toUpperCase().equals("SPOTIFY") ||
    			ext.getSourceName().toUpperCase().equals("SPOTIFY")) {
    		
    		if(GlobalConstant.hidePresetButton) {
    			moreButton.setVisibility(View.INVISIBLE);
    		} else {
    			moreButton.setVisibility(View.VISIBLE);
    		}
    		
    		if(headerLayout2 != null)
    			headerLayout2.setVisibility(View.GONE);
    		setButtonsEnabled(false);
    		findViewById(R.id.vline2).setVisibility(View.GONE);
    		
    		// The header text is the title of the track the device reports now. The header sits
    		// above the rows as an extra list item.
    		playlistTitle = device.deviceInfoExt.albumInfo.title;
    			TextView header = new TextView(this);
    			header.setText(playlistTitle);
    			header.setPadding(15, 15, 15, 15);
    			header.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    			header.setTextColor(GlobalUIConfig.textColor);
    			header.setSingleLine();
    			header.setBackgroundResource(R.drawable.select_libg);
    			header.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
    			header.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    			Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
    	    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    	    	header.setCompoundDrawables(drawable, null, null, null);
    			playListView.addHeaderView(header);
    		
    		
    		// The Spotify branch fetches no queue; the adapter shows whatever albumList already
    		// holds.
    		playListView.setAdapter(createAdapter());
    	} else {
    		moreButton.setVisibility(View.INVISIBLE);
    		
    		// SONGLIST values must match exactly, while QPLAY is compared case-insensitively.
    		boolean isTrueSource = false;
    		
    		isTrueSource |= ext.getTrackSource().equals("SONGLIST-LOCAL");
    		isTrueSource |= ext.getTrackSource().equals("SONGLIST-LOCAL_TF");
    		isTrueSource |= ext.getTrackSource().equals("SONGLIST-NETWORK");
    		isTrueSource |= ext.getTrackSource().toUpperCase().equals("QPLAY");
    		
    		// Unsupported sources show "0" songs, hide the play mode icon, show the empty text and
    		// drop any earlier entries.
    		if(!isTrueSource) {
    			songCountView.setText("0" + SkinResourcesUtils.resolveString("mymusic__Song"));
    			setButtonsEnabled(false);
    			playModeIcon.setVisibility(View.GONE);
    			emptyView.setVisibility(View.VISIBLE);
    			if(albumList != null) {
    				albumList.clear();
    			}
    			playListView.setAdapter(createAdapter());
    			
    			return;
    		}
    		
    		// local music and others, not spotify
    		emptyView.setVisibility(View.INVISIBLE);
    		// The list is emptied and rebound first, so stale rows vanish while the loading
    		// overlay is shown.
    		if(albumList != null) {
    			albumList.clear();
    		}
    		playListView.setAdapter(createAdapter());
			WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("playview_Loading____"));
			firstVisiblePosition = 0;
    		loadCurrentQueue();
    	}
    }
    
    private void setButtonsEnabled(boolean enabled) {
    	if(clearButton != null)
    		clearButton.setEnabled(enabled);
    	if(editButton != null)
    		editButton.setEnabled(enabled);
    }
    
    /**
     * Fetches the device queue through MusicPushHelper and applies the result on the handler's
     * thread. Each outcome either fills albumList and rebuilds the adapter, or empties the list
     * and disables clear and edit.
     */
    private void loadCurrentQueue() {
		MusicPushHelper.replaceLocalQueue(false, new DlnaServiceProvider.IQueryCurrentQueue() {

			@Override
			public void onSuccess(final SourceCurrentQueueItem queueItem) {
				// clear queued tasks
				handler.removeCallbacksAndMessages(null);
				WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null result and an empty track list are handled alike: zero songs and
						// buttons disabled. The empty text is left as it was.
						if(queueItem == null) {
							
							songCountView.setText("0" + SkinResourcesUtils.resolveString("mymusic__Song"));
							if(albumList != null) {
								albumList.clear();
							}
							adapter.notifyDataSetChanged();
							setButtonsEnabled(false);
							return;
						} else if(queueItem.tracks.size() <= 0) {
							songCountView.setText("0" + SkinResourcesUtils.resolveString("mymusic__Song"));
							if(albumList != null) {
				    			albumList.clear();
				    		}
				    		adapter.notifyDataSetChanged();
				    		setButtonsEnabled(false);
							return;
						}
						
						// lastPlayIndex is used as-is as the 1-based playingIndex; for example "3"
						// highlights row 2. An empty or non-numeric value gives 0, which makes
						// getView highlight every row.
						try {
							playingIndex = 0;
							if(StringUtils.isNotEmpty(queueItem.lastPlayIndex)) {
								playingIndex = Integer.parseInt(queueItem.lastPlayIndex);
							}
						} catch (Exception e) {
							playingIndex = 0;
						}
						if(albumList != null) {
							// The scroll position is saved before the list is cleared so it can be
							// restored once the new adapter is set.
							firstVisiblePosition = playListView.getFirstVisiblePosition();
							albumList.clear();
						} else {
							albumList = new ArrayList<AlbumInfo>();
						}
						
						for(int i=0;i<queueItem.tracks.size(); i++) {
							AlbumInfo album = queueItem.tracks.get(i);
							// Each track is tagged with the queue's name. playItem uses this tag
							// to skip Spotify entries and as the queue name sent to the device.
							album.sourceType = queueItem.name;
							albumList.add(album);
						}

						if(albumList.size() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
							setButtonsEnabled(false);
						} else {
							emptyView.setVisibility(View.GONE);
							setButtonsEnabled(true);
						}
						
						// Only counts above 1 take the plural label; at this point the count is at
						// least 1, so a one-track queue reads as "1" plus the singular label.
						if(albumList.size() > 1)
							songCountView.setText(albumList.size() + SkinResourcesUtils.resolveString("mymusic__Songs"));
						else
							songCountView.setText(albumList.size() + SkinResourcesUtils.resolveString("mymusic__Song"));
						playListView.setAdapter(createAdapter());
						
						LogsUtil.logVerbose("MUZO-UI", "selection: " + getCurrentSongIndex());
						
						// The old scroll position is restored only if it still fits; for example,
						// a saved position of 12 with 10 tracks leaves the list at the top.
						if (firstVisiblePosition < albumList.size()) {
							playListView.setSelection(firstVisiblePosition);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable error) {

				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(albumList != null) {
			    			albumList.clear();
			    		}
			    		adapter.notifyDataSetChanged();
			    		songCountView.setText("0" + SkinResourcesUtils.resolveString("mymusic__Song"));
			    		setButtonsEnabled(false);
					}
				});
				
				WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
			}
    		
    	});
    	
    }

    /**
     * Resolves every widget and sets localized labels. Dragging starts disabled and is only
     * enabled by the edit toggle. The more button starts GONE until refreshCurrentQueue decides
     * its visibility.
     */
    public void initViews(){
    	resources = WAApplication.instance.getResources();
    	moreButton = (Button)findViewById(R.id.vmore);
	    backButton = (Button)findViewById(R.id.vback);
	    titleView = (TextView)findViewById(R.id.vtitle);
		emptyView = (TextView) findViewById(R.id.emtpy_textview);
		playListView = (DragSortListView) findViewById(R.id.dslvList);
		moreButton.setVisibility(View.GONE);
	    
	    initPageView(findViewById(R.id.vparentview));

	    moreButton.setBackgroundResource(R.drawable.select_icon_msc_preset);
	    
	    headerLayout = (RelativeLayout)findViewById(R.id.vheader);
	    headerLayout2 = (RelativeLayout)findViewById(R.id.vheader2);
	    bottomLayout = (LinearLayout)findViewById(R.id.relayout3);	
	    contentLayout = (RelativeLayout)findViewById(R.id.relayout2);

		songCountView = (TextView)findViewById(R.id.tv_num);
		playModeIcon = (ImageView)findViewById(R.id.iv_mode);
		clearButton = (Button)findViewById(R.id.btn_clear);
		editButton = (Button)findViewById(R.id.btn_edit);
		clearButton.setText(SkinResourcesUtils.resolveString("Clear"));
		editButton.setText(SkinResourcesUtils.resolveString("Edit"));
		titleView.setText(SkinResourcesUtils.resolveString("playview_Current").toUpperCase());
		emptyView.setText(SkinResourcesUtils.resolveString("playview_No_playlist_info_available"));
		
		playListView.setDropListener(dropListener);
		playListView.setRemoveListener(removeListener);
		playListView.setDragEnabled(false);
	    updatePlayModeIcon();

    }
    
    @Override
	public void initPageView(View parentView) {
		ContentView view = new ContentViewImpl();
		if(null != view)
			view.initPageView(parentView);
	}
    
    /**
     * Finds the first row whose title, album and artist all equal the device's current track and
     * stores its 1-based position. If nothing matches, playingIndex keeps its old value. A current
     * device and non-null track fields are assumed.
     */
    private void updatePlayingIndex() {
    	DeviceItem device = WAApplication.instance.currentDevice;
		DeviceInfoExt ext = device.deviceInfoExt;
		String artist = ext.albumInfo.artist;
		String album = ext.albumInfo.album;
		String title = ext.albumInfo.title;
		for(int i=0; i<albumList.size(); i++) {
			AlbumInfo info = albumList.get(i);
			if(title.equals(info.title) && album.equals(info.album) && artist.equals(info.artist)) {
				playingIndex = i + 1;
				break;
			}
		}
    }
    
    /**
     * Runs only from initViews, so the icon shows the play mode at creation time. With no device
     * or a missing drawable, the icon is left untouched.
     */
    private void updatePlayModeIcon() {
    	DeviceItem device = WAApplication.instance.currentDevice;
    	if (device != null) {
			int playMode = device.deviceInfoExt.getPlayMode();
			switch (playMode) {
			case 0: { // loop all
				Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"audioplay_currlist_looplist");
				if (drawable != null) {
					Drawable tinted = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.tintColor);
					playModeIcon.setBackgroundDrawable(tinted);
				}
				break;
			}
			case 1: { // loop one
				Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"audioplay_currlist_loopsingle");
				if (drawable != null) {
					Drawable tinted = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.tintColor);
					playModeIcon.setBackgroundDrawable(tinted);
				}
				break;
			}
			// Modes 2 and 3 share the shuffle icon, and any unknown mode falls back to the
			// loop-list icon like mode 0.
			case 2: { // random
				Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"audioplay_currlist_shuffle");
				if (drawable != null) {
					Drawable tinted = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.tintColor);
					playModeIcon.setBackgroundDrawable(tinted);
				}
				break;
			}
			case 3: { // random, loop all
				Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"audioplay_currlist_shuffle");
				if (drawable != null) {
					Drawable tinted = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.tintColor);
					playModeIcon.setBackgroundDrawable(tinted);
				}
				break;
			}
			default: {
				Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"audioplay_currlist_looplist");
				if (drawable != null) {
					Drawable tinted = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.tintColor);
					playModeIcon.setBackgroundDrawable(tinted);
				}
				break;
			}
			}
    	}
    }
    
  
	 /**
	  * Moves one entry in the local list only; no device call is made here. For example, drop(0,
	  * 2) on [A, B, C, D] removes A to get [B, C, D], then inserts it at 2 to give [B, C, A, D].
	  */
	 private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		 
	        @Override
	        public void drop(int from, int to) {
	            if (from != to) {
	                if(albumList != null && albumList.size() > 0) {
	                	AlbumInfo itemSelected = albumList.get(from);
	                	firstVisiblePosition = playListView.getFirstVisiblePosition();
	                	
	                	albumList.remove(from);
	                	adapter.notifyDataSetChanged();
	                    albumList.add(to, itemSelected);
	                    
	                    playListView.setAdapter(createAdapter());
	                    // Because rows moved, the highlighted row is found again by matching track
	                    // metadata instead of keeping the old index.
	                    updatePlayingIndex();
	                    
	                    if (firstVisiblePosition < albumList.size()) {
		            		playListView.setSelection(firstVisiblePosition);
	                    }
                    
	                }
	            }
	        }
	    };
	    
	    /**
	     * Removal is left to deleteItem, which changes the local list only after the device
	     * confirms.
	     */
	    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
			
			@Override
			public void remove(int which) {
				if((albumList != null) && (albumList.size() > 0)) {
					deleteItem(which);
				}
			}
		};

	/**
	 * All listeners read fields set in initViews, so this must run after it.
	 */
	public void setListeners(){
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showClearDialog();
			}
		});
		
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The label and drag state change through handler message 1. notifyDataSetChanged
				// redraws the rows straight away.
				editMode = !editMode;
				handler.sendEmptyMessage(1);
				adapter.notifyDataSetChanged();
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveAsPreset();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The clicked position goes straight to playItem as an index into albumList.
				playItem(position);
				return;
			}
		});
		
	};

	public void initData() {
		onPostInit();
	}
	
	private void onPostInit(){};
	
	/**
	 * Builds a preset from the shown queue and hands it to PubPresetFuc. The preset is always
	 * tagged with station id SPOTIFY, and its cover comes from the current track's art. It holds a
	 * reference to albumList, not a copy. The song id is the title plus a generated timestamp tag,
	 * so saving the same playlist twice gives distinct ids.
	 */
	private void saveAsPreset() {
		if(adapter != null) {
			DeviceItem device = WAApplication.instance.currentDevice;
			PresetModeItem item = new PresetModeItem();
			item.activity = this;
			item.view = playListView;
			item.createdAt = 0;
			item.imageUrl = "";
			item.name = playlistTitle;
			item.position = 0;
			item.type = 0;
			item.source = device.deviceInfoExt.albumInfo.albumArtUri;
			item.albums = albumList;
			item.songId = playlistTitle + PresetModeItem.generateTimestampTag();
			item.stationId = "SPOTIFY";
			item.enabled = false;
			
			PubPresetFuc fuc = new PubPresetFuc();
			fuc.doPresetAlbumsNoBackup(item);
		}
	}
	
	/**
	 * Positions past the end and entries tagged as Spotify are ignored. Otherwise the device is
	 * told to play that 0-based position in the queue named by the entry's sourceType, and the
	 * screen closes in a later handler turn.
	 */
	private void playItem(int location) {
		if(albumList.size() > location) {
			AlbumInfo album = albumList.get(location);
			if(album.sourceType.contains("SPOTIFY")) 
				return;
		} else {
			return;
		}
		
		MusicPushHelper.playQueueIndex(albumList.get(location).sourceType, location);
		handler.post(new Runnable(){

			@Override
			public void run() {
				CurrPlayListDragActivity.this.finish();
			}
			
		});
		return;
	}
	
	/**
	 * Creates an adapter over albumList, stores it in the adapter field and returns it. getCount
	 * and getView read the list at call time.
	 */
	private BaseAdapter createAdapter() {
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				HolderView hold = null;
				// Recycled rows keep their child views in the tag, so inflating and findViewById
				// happen only once per row view.
				if (convertView == null) {
					hold = new HolderView();
					view = LayoutInflater.from(CurrPlayListDragActivity.this).inflate(R.layout.item_curr_queue, null);
					hold.icon = (ImageView) view.findViewById(R.id.iv_icon);
					hold.songName = (TextView) view.findViewById(R.id.vsong_name);
					hold.singerName = (TextView) view.findViewById(R.id.vsinger_name);
					hold.durationView = (TextView) view.findViewById(R.id.vduration);
					hold.remove = (ImageView) view.findViewById(R.id.click_remove);
					hold.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
					hold.displayContainer = (RelativeLayout) view.findViewById(R.id.list_display_view_container);
					hold.view = view;
					view.setTag(hold);
				} else {
					view = (convertView);
					hold = (HolderView) view.getTag();
				}

				hold.remove.setBackgroundResource(R.drawable.select_icon_search_del_history);

				FontManager.applyFont((ViewGroup)view);

				AlbumInfo phoneItemInfo = albumList.get(position);
				hold.songName.setText(phoneItemInfo.title);
				
				hold.singerName.setText(phoneItemInfo.artist + "-" + phoneItemInfo.album);
				// Durations of 0 or 1 show as blank. Other values are treated as milliseconds; for
				// example, 215000 becomes 215 seconds before formatting.
				if(phoneItemInfo.duration == 0 ||phoneItemInfo.duration == 1) {
					hold.durationView.setText("");
				} else {
					hold.durationView.setText(ModelUtil.toTimeString(phoneItemInfo.duration/1000));
				}
				
				// Highlighting and cover loading happen only while a device is connected. Without
				// one, a recycled row keeps its previous color and image.
				if (WAApplication.instance.currentDevice != null) {
					DeviceInfoExt ext = WAApplication.instance.currentDevice.deviceInfoExt;
					String artist = ext.albumInfo.artist;
					String album = ext.albumInfo.album;
					String title = ext.albumInfo.title;
					
					int currentColor = GlobalUIConfig.highlightColor;
					// For example, playingIndex 3 with five rows highlights position 2 and paints
					// the others white.
					if (playingIndex > 0 && playingIndex <= albumList.size()) {
						if(position == playingIndex - 1) {
							hold.songName.setTextColor(currentColor);
						} else {
							int defaultColor = resources.getColor(R.color.white);
							hold.songName.setTextColor(defaultColor);
						}		
					}else{
						hold.songName.setTextColor(currentColor);
					}
	    			
		    		// Covers load as bitmaps with the same placeholder for loading and errors, and
		    		// the source image is kept in Glide's disk cache.
		    		ImageLoadConfig build = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
							  	  .setSkipMemoryCache(false)
						          .setAsBitmap(true)
						          .setPlaceHolderResId(R.drawable.global_images)
						          .setErrorResId(R.drawable.global_images)
						          .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						          .build();

					GlideMgtUtil.loadStringRes(CurrPlayListDragActivity.this.getApplicationContext(),hold.icon,phoneItemInfo.albumArtUri,build,null);
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return albumList.get(position);
			}

			@Override
			public int getCount() {
				return albumList.size();
			}
		};
		
		return adapter;
	}
	
	/**
	 * Per-row cache of the child views looked up once when a row is inflated.
	 */
	class HolderView {
		View view;
		ImageView icon;
		TextView songName;
		TextView singerName;
		TextView durationView;
		ImageView remove;
		ImageView dragHandle;
		RelativeLayout displayContainer;
	}
	
	/**
	 * Returns the 0-based row whose trimmed playUri equals the device's cover URL. For the
	 * remote-local source, the URL's host is first replaced with this phone's local IP. No match
	 * returns 0, the same value as a match on the first row.
	 */
	public int getCurrentSongIndex() {
    	DeviceItem device = WAApplication.instance.currentDevice;
    	
    	String currSongPosUri = device.deviceInfoExt.getCoverUrl();
    	
    	if (device.deviceInfoExt.getSourceName().equals(IPlayQueueTypeImpl.remoteLocalName)) {
    		String ip = WifiIPUtil.getLocalIp(WAApplication.instance);
    		
    		if (ip != null)
    			currSongPosUri = MusicUpdateHelper.replaceHostInUrl(ip, currSongPosUri);
    	}
    	
    	for (int i = 0; i < albumList.size(); i++) {
    		if (albumList.get(i).playUri.trim().equals(currSongPosUri.trim())) {
    			return i;
    		}
    	}
    	
    	return 0;
	}
	
	/**
	 * Action to show clear dialog.
	 */
	private void showClearDialog(){
        // Any dialog still showing is dismissed first, so only one clear prompt is ever open.
        if(messageDialog!=null && messageDialog.isShowing()){
            messageDialog.dismiss();
            messageDialog = null;
        }	
        
        messageDialog = new MessageDialog(this, R.style.CustomDialog);
        messageDialog.show();
        messageDialog.setTitleText("");
        messageDialog.setDialogStyle(1);
        messageDialog.setMessageText(SkinResourcesUtils.resolveString("Clear_Queue"));
        messageDialog.setMessageColor(resources.getColor(R.color.white));
        messageDialog.setCancelButtonTextAndColor(SkinResourcesUtils.resolveString("content_Cancel"), resources.getColor(R.color.gray));
        messageDialog.setOptionButtonTextAndColor(SkinResourcesUtils.resolveString("Clear"), resources.getColor(R.color.white));
        messageDialog.setTwoButtonMode(true);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener(){
        	
        	@Override
        	public void onCancel() {

            	messageDialog.dismiss();
            
            }

        	@Override
        	public void onOption() {
        	
        		messageDialog.dismiss();
        		clearQueue();
        	}
        });
	}
	
	/**
	 * Action to clear play queue.
	 */
	final void clearQueue() {
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("playview_Loading____"));
		MusicPushHelper.queryQueueRange(1, albumList.size(), new IDlnaQueryListener() {
			
			@Override
			public void onResult(Map result) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
						if(albumList != null) {
			    			albumList.clear();
			    		}
			    		adapter.notifyDataSetChanged();
			    		songCountView.setText("0" + SkinResourcesUtils.resolveString("mymusic__Song"));
			    		CurrPlayListDragActivity.this.finish();
					}
				});
			}
			
			@Override
			public void onError(Throwable error) {
				WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
			}
		});
	
	}
	
	/**
	 * Sends the single 1-based position which+1 to the device, then updates the local list once
	 * the device answers. State is checked again in the callback, because a queue reload may have
	 * replaced albumList while the request was pending.
	 */
	private void deleteItem(final int which) {
		if((albumList == null) || (albumList.size() <= 0))
			return;
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("playview_Please_wait"));
		MusicPushHelper.queryQueueRange(which+1, which+1, new IDlnaQueryListener() {
			
			@Override
			public void onResult(Map result) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
						if((albumList == null) || (albumList.size() <= 0)) {
							return;
						}
						
						if(which >= albumList.size()) {
							return;
						}
						
						if(WAApplication.instance.currentDevice == null) {
							return;
						}
						
						if(WAApplication.instance.currentDevice.deviceInfoExt == null) {
							return;
						}
						
						AlbumInfo aInfo1 = WAApplication.instance.currentDevice.deviceInfoExt.albumInfo;
						if(aInfo1 == null) {
							return;
						}
						
						if((albumList == null) || (albumList.size() <= 0)) {
							return;
						}
						
						if(which > albumList.size()) {
							return;
						}
						
						AlbumInfo aInfo2 = albumList.get(which);
						if(aInfo2 == null) {
							return;
						}
						boolean flag = false;						
						flag = (((aInfo1.creator != null) && (aInfo1.album != null) && (aInfo1.title != null))
								&& ((aInfo2 != null) && (aInfo2.creator != null) && (aInfo2.album != null) && (aInfo2.title != null)));
						
						if(flag) {
							// When the deleted row is the playing track, the next track is
							// started. With a single song nothing is played. When the last row is
							// deleted, position 0 is played. Otherwise position which is played,
							// which after removal holds the old next track. For example, deleting
							// row 2 of 5 plays position 2 with row 3's queue name.
							if((aInfo1.creator.equals(aInfo2.creator)) && (aInfo1.album.equals(aInfo2.album)) && (aInfo1.title.equals(aInfo2.title))) {
								// These locals shadow the playingIndex field, so the highlight
								// index is not changed here.
								int playingIndex = 0, nextPlayIndex = 0;
								playingIndex = nextPlayIndex = -1;
								
								int songCount = albumList.size();
								if(songCount >= 1) {
									if(songCount == 1) {
										playingIndex = nextPlayIndex = -1;
									} else if(which == songCount-1) {
										playingIndex = nextPlayIndex = 0;
									} else {
										playingIndex = which;
										nextPlayIndex = which + 1;
									}
								} else {
									playingIndex = nextPlayIndex = -1;
								}
								
								if(nextPlayIndex > -1) {
									try {
										MusicPushHelper.playQueueIndex(albumList.get(nextPlayIndex).sourceType, playingIndex);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						
						try {
							albumList.remove(which);
							if(albumList != null) {
								int songCount = albumList.size();
								// With one song or none left, the scroll position is reset to the
								// top and the singular label is used.
								if(songCount > 1) {
									songCountView.setText(albumList.size() + SkinResourcesUtils.resolveString("mymusic__Songs"));
									firstVisiblePosition = playListView.getFirstVisiblePosition();
								} else {
									songCountView.setText(albumList.size() + SkinResourcesUtils.resolveString("mymusic__Song"));
									firstVisiblePosition = 0;
								}
							}
							
							if(albumList == null || albumList.size() <= 0) {
								setButtonsEnabled(false);
							}
							
				    		playListView.setAdapter(createAdapter());
						} catch(Exception e) {
							e.printStackTrace();
						}
						// The saved scroll position is restored only if it still fits, and the
						// empty text appears once the last row is gone.
						if((albumList != null) && (albumList.size() > 0)) {
							if (firstVisiblePosition < albumList.size()) {
								playListView.setSelection(firstVisiblePosition);
		            		}
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
						
						
					}
				});
			}
			
			@Override
			public void onError(Throwable error) {
				WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
				String tp = SkinResourcesUtils.resolveString("playview_Delete_fail");
				WAApplication.instance.showToast(CurrPlayListDragActivity.this, true, tp);
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		if( data instanceof MessageMenuObject ) {
			MessageMenuObject menuObj = (MessageMenuObject)data;
			handleMenuMessage(menuObj);
		}
	}
	
	private void handleMenuMessage(MessageMenuObject obj) {
		if( obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE ) {
			if( handler != null ) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if( adapter != null )
							adapter.notifyDataSetChanged();
					}
				});
			}
		}
		else if( obj.getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED ) {
			if( obj.getPayload() instanceof PlayQueueMessage ) {
				try {
					DeviceItem device = WAApplication.instance.currentDevice;
					PlayQueueMessage msg = (PlayQueueMessage)obj.getPayload();
					// The queue is reloaded only for changes to the device now shown. Any
					// exception, including one from a missing current device, is ignored.
					if( device.uuid.equals(msg.getUuid()) ) {
						loadCurrentQueue();
					}
				} catch(Exception e) {}
			}
		}
	}
}
