/*
 * Builds the My Music menu page: a list of source entries (phone, external storage, network
 * sharing, folder lists, recently played), each of which opens another page when clicked.
 * onCreateView inflates the layout, then runs initView, bindSlots and initUtils in that order, so
 * the adapter exists before its click listener is attached. onResume and the menu messages
 * received as a MenuSlideInstaller observer rebuild the items list that was passed to the adapter,
 * then ask the adapter to filter what it shows. The storage entry is completed by an asynchronous
 * queue query, and its callbacks post the adapter refresh through mainHandler.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.LastPlayedAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.MyMusicBarAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.utils.FixMemory;
import com.galsaza.utils.mcu.NIOUartClient;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.lanvalia.mediaserver.MusicPageController;

public class FragTabMyMusicBar extends FragTabLocBase implements IInitView {
	View rootView;
    TextView titleView;
    Button backButton;
    Button moreButton;
    ListView listView;
    View headerView;
    
    /**
     * Static, so every instance of this page posts to one Handler, bound to the Looper of the
     * thread that first loads the class.
     */
    static Handler mainHandler = new Handler();
    
    MusicFolderAction musicFolderAction;
    AlbumInfoAction albumInfoAction;
    LastPlayedAction 	lastPlayedAction;
    /**
     * Cleared and refilled in place by refreshBarItems rather than replaced, because the adapter
     * was built around this same list object.
     */
    List<MyMusicBarItem> items = new ArrayList<MyMusicBarItem>();
    
    /**
     * Created in initView; bindSlots, refreshBarItems and the query callbacks all dereference it,
     * so they depend on initView having run first.
     */
    MyMusicBarAdapter adapter = null;

    private Resources resource = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		musicFolderAction = new MusicFolderAction();
		lastPlayedAction = new LastPlayedAction();
		albumInfoAction = new AlbumInfoAction();
        // Registers this page for the messages handled in update; onDestroy deletes the
        // registration so the singleton stops notifying a destroyed page.
        MenuSlideInstaller.getInstance().addObserver(this);

        // Requests read access only when it is not yet granted; request code 10 is the one matched
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
        }
	}

	@Override
    public void onDestroy()
    {
        super.onDestroy();
        MenuSlideInstaller.getInstance().deleteObserver(this);
        FixMemory.clearInputMethodLeaks(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {            
        rootView = inflater.inflate(R.layout.frag_menu_mymusic_bar, null);
        // Order matters: initView creates the adapter that bindSlots attaches the listener to, and
        // initUtils reads views found in initView.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 10 from onCreate is considered, and an empty result array is skipped
		// before the first entry is read.
		if (requestCode == 10 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
            }
		}
	}

	@Override
    public void initView()
    {
		resource = WAApplication.instance.getResources();
		
        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView)rootView.findViewById(R.id.vlist);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore); 
        
        initPageView(rootView);
        
        String strTitle = SkinResourcesUtils.resolveString("mymusic_My_Music");
        
        if (AppConfig.customTitleEnabled)
        	titleView.setText(strTitle.toUpperCase());
        else
        	titleView.setText(strTitle.toUpperCase());
        
        moreButton.setText(SkinResourcesUtils.resolveString("mymusic_Edit"));
        // The edit button gets its label but stays hidden; INVISIBLE still reserves its space in
        // the header.
        moreButton.setVisibility(View.INVISIBLE);
                
        adapter = new MyMusicBarAdapter(getActivity(), items);
        listView.setAdapter(adapter);         
        
    }
    @Override
    public void bindSlots()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        // Clicks arrive per entry type at OnMyMusicBarClickListenerImpl, which opens the matching
        // page.
        adapter.setClickListener(new OnMyMusicBarClickListenerImpl());
    }

    @Override
    public void initUtils()
    {
        applyTheme();
    }
    
    public void applyTheme()
    {
        RelativeLayout vHeaderRoot = (RelativeLayout)rootView.findViewById(R.id.vcontent);
        
        // Only with the custom theme flag set are the title size and the header and page colors
        // overridden; otherwise the layout values stay.
        if (AppConfig.useCustomTheme) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        }
    }
	

    @Override  
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume lets counts and storage state reflect changes made while
        // another page was on top.
        refreshBarItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Recreates every entry, then appends them in display order: phone, storage, optional sharing,
     * spacer, zero to two recent folders, all folders, spacer, recently played, spacer. With two
     * recent folders and sharing shown that is ten entries before filtering.
     */
    private void refreshBarItems()
    {
    	String phoneTitle = SkinResourcesUtils.resolveString("content_Phone");
    	MyMusicBarItem phoneItem = new MyMusicBarItem(MyMusicBarType.TYPE_LOCAL_PHONE, phoneTitle, R.drawable.icon_mymusic_phone, "icon_mymusic_phone");
    	String usbTitle = SkinResourcesUtils.resolveString("mymusic_USB_Disk");
    	MyMusicBarItem usbItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, usbTitle, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
    	String wlanTitle = SkinResourcesUtils.resolveString("mymusic_Home_Music_Share");
    	MyMusicBarItem wlanItem = new MyMusicBarItem(MyMusicBarType.TYPE_WLAN, wlanTitle, R.drawable.icon_mymusic_wlan, "icon_mymusic_wlan");
    	// TYPE_EMPTY entries with an empty title sit between groups of entries and are always
    	// expanded below.
    	MyMusicBarItem nestLMoreItem = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");

    	String recentTitle = SkinResourcesUtils.resolveString("mymusic_My_Playlists");
    	MyMusicBarItem recentItem1 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, recentTitle, R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
    	
    	String recentTitle2 = SkinResourcesUtils.resolveString("mymusic_My_Playlists");
    	MyMusicBarItem recentItem2 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, recentTitle2, R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");

    	String recentTitle3 = SkinResourcesUtils.resolveString("mymusic_My_Playlists");
    	// Same title and icon as the recent entries but TYPE_DEFINED_ALL, which the click listener
    	// routes to the full folder page instead of a single folder.
    	MyMusicBarItem recentItem3 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_ALL, recentTitle3, R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
    	MyMusicBarItem nextMoreItem2 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");

    	// Uses getResourceString with argument 0 instead of resolveString; openRecentlyPlayed
    	// looks up its page title the same way.
    	String lastPlayTitle = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "mymusic_Recently_Played");
    	MyMusicBarItem lastPlayItem = new MyMusicBarItem(MyMusicBarType.TYPE_LAST_PLAYED, lastPlayTitle, R.drawable.icon_mymusic_lastplayed, "icon_mymusic_lastplayed");
    	MyMusicBarItem theLastMoreItem = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");

    	items.clear();
    	
    	items.add(phoneItem);
    	
    	// Without a current device the default storage entry is added as constructed, and no queue
    	// query is started.
    	DeviceItem curDevice = WAApplication.instance.currentDevice;
    	if (curDevice != null) {
    		
    		String dontHaveStorage = SkinResourcesUtils.resolveString("mymusic_USB_Disk");
    		// Both flags set keeps the default USB entry unless the host name or vendor matches,
    		// and the TF vendor match wins because it is checked second; online only gives USB,
    		// checked only gives TF, neither collapses the entry.
    		if (curDevice.online == true && curDevice.checked == true) {
    			if(curDevice.hostName.contains("AXX+USB+001")){
    		    	usbItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, dontHaveStorage, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
    		    	usbItem.expanded = true;
    				}
    			if (curDevice.vendor.contains(NIOUartClient.mmcSourceOn)) {
    				String tfTitle = SkinResourcesUtils.resolveString("mymusic_TF_Card");
    				usbItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, tfTitle, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
    				usbItem.expanded = true;
    			}
    		} else if (curDevice.online == true && curDevice.checked == false) {
				usbItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, dontHaveStorage, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
				usbItem.expanded = true;
			} else if (curDevice.online == false && curDevice.checked == true) {
				String tfTitle = SkinResourcesUtils.resolveString("mymusic_TF_Card");
				usbItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, tfTitle, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
				usbItem.expanded = true;
			} else {
				usbItem.expanded = false;
			}
    		
    		// The track source then overrides the flags: "songlist-local" forces an expanded USB
    		// entry, "songlist-local_tf" an expanded TF entry.
    		if (curDevice.deviceInfoExt.getTrackSource().equalsIgnoreCase("songlist-local")) {
    			String localUsbTitle = SkinResourcesUtils.resolveString("mymusic_USB_Disk");
    			usbItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, localUsbTitle, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
    			usbItem.expanded = true;
    		}
    		if (curDevice.deviceInfoExt.getTrackSource().equalsIgnoreCase("songlist-local_tf")) {
    			String tfTitle = SkinResourcesUtils.resolveString("mymusic_TF_Card");
				usbItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, tfTitle, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
    			usbItem.expanded = true;
			}
    		
    		// Every device case ends with count -1, and onStorageClick opens the folder page only
    		// for a count above 0.
    		usbItem.count = -1;
    	}
    	items.add(usbItem);
    	
    	// The sharing entry is left out entirely when the global flag hides it; its count is set
    	// further down under the same check.
    	if (!GlobalConstant.hideWlanSharing) {
    		items.add(wlanItem);
    	}
    	nestLMoreItem.setExpanded(true);
    	items.add(nestLMoreItem);

    	
    	
    	// Only one or two recent folder names produce entries; with zero or more than two names no
    	// single-folder entry is added.
    	List<String> recentArray = musicFolderAction.getRecentFolderNames();
    	
    	if (recentArray.size() == 1) {
    		recentItem1.title = recentArray.get(0);
    		// A recent entry's count is the number of albums stored under that folder name.
    		recentItem1.setCount(albumInfoAction.countAlbumsInFolder(recentItem1.title));
    		recentItem1.setExpanded(true);
    		items.add(recentItem1);
    		
    	} else if (recentArray.size() == 2) {
    		recentItem1.title = recentArray.get(0);
    		recentItem2.title = recentArray.get(1);
    		recentItem1.setCount(albumInfoAction.countAlbumsInFolder(recentItem1.title));
    		recentItem2.setCount(albumInfoAction.countAlbumsInFolder(recentItem2.title));
    		recentItem1.setExpanded(true);
    		recentItem2.setExpanded(true);
    		items.add(recentItem1);
    		items.add(recentItem2);
    	}
    	
    	recentItem3.setExpanded(true);
    	nextMoreItem2.setExpanded(true);
    	items.add(recentItem3);
    	items.add(nextMoreItem2);
    	
    	lastPlayItem.setExpanded(true);
    	theLastMoreItem.setExpanded(true);
    	items.add(lastPlayItem);
    	items.add(theLastMoreItem);
    	
    	// Counts are set after the entries are in the list, which works because the list holds
    	// these same objects.
    	phoneItem.setCount(MusicPageController.getLocalSongCount());
    	phoneItem.setExpanded(true);
    	// The all-folders count is the number of folder names, not of tracks.
    	recentItem3.setCount(musicFolderAction.getFolderNames().size());
    	lastPlayItem.setCount(lastPlayedAction.countLastPlayed());
    	if (!GlobalConstant.hideWlanSharing) {
	    	int count = DlnaPlayerData.getInstance().getActiveDeviceCount();
	    	wlanItem.setCount(count);
	    	// Zero active network devices collapses the sharing entry; one or more expands it.
	    	if (count == 0)
	    		wlanItem.setExpanded(false);
	    	else
	    		wlanItem.setExpanded(true);
    	}
    	
    	// Applies the rebuilt list before the asynchronous queue query begins, so the page shows
    	// the local entries without waiting for it.
    	adapter.filterVisibleItems();
    	
    	// Only a device that is online or checked is queried; the result updates the storage entry
    	// passed in.
    	if (curDevice != null && (curDevice.online || curDevice.checked)) {
    		//check if there are tracks in the queue
	    	queryCurrentQueue(usbItem);
    	}
    }

    /**
     * Retry state shared by every query this page starts; a success resets the counter and the
     * fifth consecutive failure stops further attempts.
     */
    private final int maxQueryRetries = 5;
    private int queryRetryCount = 0;
    
    private void queryCurrentQueue(final MyMusicBarItem usbItem) {
		DlnaServiceProvider sp = WAApplication.instance.getDlnaServiceProvider();
		if (sp != null) {
			DlnaServiceProvider.IQueryCurrentQueue cb = new DlnaServiceProvider.IQueryCurrentQueue() {
				
				@Override
				public void onSuccess(SourceCurrentQueueItem item) {
					// Resetting here gives the next refresh a full set of retries.
					queryRetryCount = 0;
					List<AlbumInfo> tracks = item.tracks;
					if (tracks != null) {
						// A non-empty queue expands the entry; an empty list still replaces the
						// entry's albums.
						if (tracks.size() > 0)
							usbItem.setExpanded(true);
						for(AlbumInfo info: tracks) {
							// Each track is tagged with the queue source type before the list goes
							// onto the entry, from which onStorageClick passes it to the folder
							// page.
							info.sourceType = "USBDiskQueue";
						}
						usbItem.setAlbums(tracks);
					}
					// The adapter refresh is posted to mainHandler so the adapter is touched on
					// the handler's thread instead of the callback's.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							adapter.filterVisibleItems();
						}
					});
				}
				
				@Override
				public void onFailure(Throwable error) {
					//retry
					queryRetryCount++;
					// Example: the fifth consecutive failure raises the counter to 5, which meets
					// the limit, so the entry is zeroed and collapsed instead of retried.
					if (queryRetryCount >= maxQueryRetries) {
						//stop query
						usbItem.setCount(0);
						usbItem.expanded = false;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								adapter.filterVisibleItems();
							}
						});
					} else {
						// retry after 1 sec
						try {
							// Sleeps on the callback's thread before fetching again with the same
							// entry; four failures each wait one second before the fifth ends the
							// attempts.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						queryCurrentQueue(usbItem);
					}
				}
			};
			// Results come back through cb; without a service provider nothing is fetched and the
			// entry keeps the state refreshBarItems gave it.
			sp.fetchCurrentQueue(cb);
		}
	}
    
    /**
     * Shared by onLastPlayedClick and onOtherClick.
     */
    private void openRecentlyPlayed() {
		String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "mymusic_Recently_Played");
		FragTabMusicHistory frag = new FragTabMusicHistory();

		if (frag != null && getActivity() != null) {
			frag.setTitle(title);
			
			// Each navigation adds the new page into R.id.vfrag and then detaches this one;
			// without an activity both steps are skipped.
			FragTabUtils.addFragment(this.getActivity(), R.id.vfrag, frag, true);
			FragTabUtils.detachFragment(getActivity(), this);
		}
	}
    
    private class OnMyMusicBarClickListenerImpl implements MyMusicBarAdapter.OnMyMusicBarClickListener {

		@Override
		public void onLocalPhoneClick(MyMusicBarItem item) {
	    	FragNormalLocalPhoneMusicMain frag = new FragNormalLocalPhoneMusicMain();
			// The folder tab is shown unless the global hideLocalFolderTab flag turns it off.
			frag.setShowFolderTab(true);
			if(GlobalConstant.hideLocalFolderTab) {
				frag.setShowFolderTab(false);
			}

			if (getActivity() != null) {
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTabMyMusicBar.this);
			}
		}

		@Override
		public void onStorageClick(MyMusicBarItem item) {
			// A count of 0 or less, including the -1 set in refreshBarItems, makes the click do
			// nothing.
			if (item.count > 0) {
				FragTabMusicUSBFolder frag = new FragTabMusicUSBFolder();
				
				if (frag != null && getActivity() != null) {
					// Hands over the tracks that the queue query stored on the entry.
					frag.setTrackList(item.albums);
					
					FragTabUtils.addFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, frag, true);
					FragTabUtils.detachFragment(getActivity(), FragTabMyMusicBar.this);
				}
			}
		}

		@Override
		public void onWlanClick(MyMusicBarItem item) {
			String title = SkinResourcesUtils.resolveString("mymusic_Home_Music_Share");
			FragTabMusicRemote frag = new FragTabMusicRemote();

			if (frag != null && getActivity() != null) {
				frag.setTitle(title);

				FragTabUtils.addFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTabMyMusicBar.this);
			}
			
		}

		@Override
		public void onDefinedSongListClick(MyMusicBarItem item) {
			String title = item.title;
	    	// A null title ends the click without opening any page.
	    	if (title == null || title == null) {
	    		return;
	    	}
	    	
	    	FragTabMusicFolderList frag = new FragTabMusicFolderList();
	    	
			if (frag != null && getActivity() != null) {
				// The title, which refreshBarItems set to the recent folder name, serves as queue
				// name, detail title and folder name alike.
				frag.setQueueName(title);
				frag.setDetailTitle(title);
				frag.setFolderName(title);
				
				FragTabUtils.addFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTabMyMusicBar.this);
			}
			
		}

		@Override
		public void onDefinedAllClick(MyMusicBarItem item) {
			String title = SkinResourcesUtils.resolveString("mymusic_My_Playlists");
			FragTabMyLocalFolder frag = new FragTabMyLocalFolder();

			if (frag != null && getActivity() != null) {
				frag.setPageTitle(title);
				
				FragTabUtils.addFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTabMyMusicBar.this);
			}
		}

		@Override
		public void onLastPlayedClick(MyMusicBarItem item) {
			openRecentlyPlayed();
		}

		@Override
		public void onOtherClick(MyMusicBarItem item) {
			openRecentlyPlayed();
		}
    	
    };  

    @Override
	public void update(Observable obj, Object arg) {
		super.update(obj, arg);
	    // Only MessageMenuObject arguments are handled: a device-set change refreshes just the
	    // sharing count, and a music-bars message rebuilds the whole list through mainHandler.
	    if (arg instanceof MessageMenuObject) {
	        if (((MessageMenuObject) arg).getType() == MessageMenuType.TYPE_MDS_CHANGED) {            
	            //process multi-device
	            refreshWlanItem();
	        } else if (((MessageMenuObject)arg).getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
	        	mainHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshBarItems();
					}
				});
	        } else if (arg instanceof SkinInstaller.SkinMessageObject){
                updateThemeWisound();
            }
	    }
	}
    
    /**
     * Updates the first sharing entry's count in place and posts one filter pass; unlike
     * refreshBarItems it leaves expanded state unchanged, and any exception is printed instead of
     * reaching the notifier.
     */
    private void refreshWlanItem() {
    	try {
    		if (adapter != null) {
        		for (MyMusicBarItem it : adapter.getItems()) {
        			if (it.type == MyMusicBarType.TYPE_WLAN) {
        				int count = DlnaPlayerData.getInstance().getActiveDeviceCount();
        				it.setCount(count);
        				mainHandler.post(new Runnable() {
							@Override
							public void run() {
								adapter.filterVisibleItems();
							}
						});
        				break;
        			}
        		}
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} 
	}
    
    @Override
    public void updateThemeWisound() {
    }
    
    
}
