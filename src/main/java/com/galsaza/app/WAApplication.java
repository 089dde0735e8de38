/*
 * Application subclass that starts and holds the app-wide state, in a fixed order in onCreate:
 * config, a 3 s polling timer, crash handling, login, the database and UPnP search, DNS-SD,
 * Bonjour, cloud and IP-scan discovery, and a bitmap LRU cache. The polling timer and the 5 s
 * refresh timer share the multicast lock state: polling takes the lock while the app is in the
 * foreground and drops it when the app is in the background, and the refresh timer only searches
 * while the lock is wanted. One receiver handles connectivity changes, audio-scan requests and
 * media-server restarts, and it can re-trigger itself by broadcasting. Static fields such as
 * instance, isForeground and mediaScanRunning are shared with the rest of the app. The toast and
 * loading-dialog helpers share one throttle time, one dialog and one countdown.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.LruCache;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.github.druk.rxdnssd.RxDnssd;
import com.github.druk.rxdnssd.RxDnssdBindable;
import com.github.druk.rxdnssd.RxDnssdCommon;
import com.github.druk.rxdnssd.RxDnssdEmbedded;
import com.tencent.ai.tvs.LoginWupManager;
import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.bugly.crashreport.CrashReport;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.LocalFavoritePlayedHistoryAction;
import com.galsaza.action.log.FeedbackSharePref;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.crashlog.CrashHandler;
import com.galsaza.action.log.mail.LogSendServerRequest;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.quality.QualityChooseAction;
import com.galsaza.action.skin.SkinApplication;
import com.galsaza.db.DBHelper;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.bugly_report.BuglyReportItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.PingService;
import com.galsaza.service.UpnpBrowseRegistryListener;
import com.galsaza.service.UpnpSearchTemplate;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.ipscan.IPScanService;
import com.galsaza.service.online_service.aws.AWSGetOnlineDeviceInfo;
import com.galsaza.service.online_service.bonjour.BonjourBrowser;
import com.galsaza.service.online_service.bonjour.RegTypeManager;
import com.galsaza.utils.AlarmTimer;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareDownloadService;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgLoadingProgress;
import com.galsaza.view.dlg.DlgToast;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalProjectConfig;
import config.GlobalUIConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.lanvalia.mediaserver.MediaServer;
import org.lanvalia.mediaserver.audio.AudioScanner;
import org.lanvalia.mediaserver.audio.IAudioScanListener;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.support.playqueue.callback.xml.PlayQueueXmlConstants;

public class WAApplication extends Application {
	/**
	 * Background idle limit, checked against lastActivityTime by the polling task. With the 3000
	 * ms period it is first exceeded about 19 polls (56000 / 3000 ≈ 18.7) after the last
	 * foreground acquire.
	 */
	private final long idleTimeoutMillis = 56000L;
	public static String sPackageSuffix;
	/**
	 * When true, releaseMulticastLock does nothing, and background polls skip both the idle check
	 * and the release.
	 */
	public static boolean keepMulticastLocked = false;
    private int pendingRefresh = 0;

    public static String ACTION_LOAD_AUDIO_IMAGES = "load_audio_images";
    public static String ACTION_RESEARCH_AUDIO_IMAGES ="research_load_audio_images";
    public static String ACTION_RESTART_UPNP_SERVICE = "restart_upnpservice";
    public static boolean isForeground = true;
    /**
     * Set true by the polling task once the background idle limit passes; nothing in this class
     * sets it back.
     */
    public static boolean idleTimeoutReached = false;
    public static int startupCount = 0;
    public static boolean wifiScanPaused = false;
    /**
     * Raised when a scan request reaches the receiver, and lowered when the scan thread finishes
     * or its finish callback runs.
     */
    public static boolean mediaScanRunning = false;
    public static ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<String, String>();
	public static boolean loginInProgress = false;

	ConnectivityManager connectivityManager;

    public static HashMap<String, String> settingsMap = new HashMap<String, String>();
    private WifiManager wifiManager;
	private WifiManager.MulticastLock multicastLock;
	private Timer networkPollTimer;
	/**
	 * Assigned first in onCreate; the receiver and getCurrentDlnaServiceProvider read it.
	 */
	public static WAApplication instance;
    /**
     * Static so shutdownDlnaServices can reach it; it stays null until initServices runs.
     */
    public static UpnpBrowseRegistryListener browseRegistryListener;
    /**
     * Counts polls that saw a network. It is not reset when the network is down, so
     * sendFeedbackLog acts on the third connected foreground poll, at best every 9 s.
     */
    private static int availableTickCount = 0;
    private static int logSendThreshold = 2;

    private DlnaServiceProvider dlnaServiceProvider = null;
    public static Resources resources = null;
    @SuppressWarnings("deprecation")
	private LruCache bitmapCache;
    public String deviceKey = "";
    public String extraData;
    public DeviceItem currentDevice = null;
    public DeviceItem selectedDevice;
    public boolean deviceChanged = false;
    public AndroidUpnpService upnpService;
    public boolean initialized = false;
    private LoginWupManager loginManager;
    public boolean wifiConnected = false;
    public boolean wifiDisconnected = false;
	public int retryCount = 0;
    public int scanCount = 0;
    public int errorCount = 0;
    public boolean appStarted = false;
    /** Set when the app is to end: the device list then finishes it on resume. */
    public boolean shouldExit = false;
    public UpnpSearchTemplate searchTemplate;
    public SQLiteDatabase database;
    /**
     * Serialises acquireMulticastLock and releaseMulticastLock, which run on the polling timer
     * thread and on callers' threads.
     */
    private ReentrantLock multicastLockGuard = new ReentrantLock();
    /**
     * Read by the refresh timer; a search runs only while this is true.
     */
    private boolean multicastWanted = true;
    /**
     * Refreshed on every acquire; the background idle check measures from it.
     */
    private long lastActivityTime = System.currentTimeMillis();
    private RxDnssd dnssd = null;
    private Timer refreshTimer = null;
    /**
     * Refresh ticks to skip; each tick decrements it while it is positive and searches only once
     * it reaches zero.
     */
    private int refreshTickCount = 0;
	private RegTypeManager regTypeManager;

    public SkinApplication skinApplication = new SkinApplication();

    @Override
	public void onCreate() {
		super.onCreate();

        // Published before anything else so the receiver, the timers and the services started
        // below can reach the application through it.
        instance = this;

        resources = getResources();

    	connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Project and UI config are loaded before any service that may read them starts.
		initConfigs();
        // The first poll runs at once on the timer thread, so the multicast lock may already be
        // taken before initServices binds the search.
        startNetworkPolling();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

		// tx登录
		loginManager = LoginWupManager.getInstance(getApplicationContext());
		// startup is called before the environment is set, so the login manager is running when
		// its environment is chosen.
		loginManager.startup();
		loginManager.setLoginEnv(ELoginEnv.FORMAL);
		if (GlobalConstant.enableBugly) {
			CrashReport.initCrashReport(getApplicationContext(), BuglyReportItem.appId, BuglyReportItem.enabled);
		}
        // This will initialize database, start UPnP search etc.

        initServices();

		LogsUtil.initDebugInfo();

        initHook();

        startService(new Intent(this, PingService.class));

        // Kept in a field so getDnssd can return it from any context.
        dnssd = createDnssd();

		regTypeManager = new RegTypeManager(this);

		BonjourBrowser.getInstance().startBrowse();

        AWSGetOnlineDeviceInfo.getInstance().searchOnlineDevices();

        startService(new Intent(this, IPScanService.class));

        // Size of cache = JVM_HEAP_SIZE_LIMIT / 1024 / 12
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 12;
        bitmapCache = new LruCache(memClass) {
            @Override
            protected int sizeOf(Object key, Object value) {
                // Must report kilobytes to match the budget; a 400x400 ARGB_8888 bitmap is 640000
                // bytes, which counts as 625.
                return ((Bitmap) value).getByteCount() / 1024;
            }
        };

		// 小度集成
		if(GlobalConstant.enableDuer){
			DuerSDK.initialize(this);
		}


    }

    /**
     * Reaches the instance through the application context, so it works from any Activity or
     * Service context in this app.
     */
    public static RxDnssd getDnssd(@NonNull Context context){
        WAApplication app = (WAApplication) context.getApplicationContext();
        return app.dnssd;
    }


    /**
     * Picks the embedded DNS-SD below API 16, and also on builds whose release contains "4.4.2"
     * from the manufacturer named in the check. Every other device binds to the system daemon.
     */
    private RxDnssd createDnssd() {
        RxDnssdCommon dnssd;
        String TAG = "NSD-SERVICE";
        if(android.os.Build.VERSION.SDK_INT < 16) {
            LogsUtil.logVerbose(TAG,"Using embedded version of dns sd because of API < 16" );
            dnssd = new RxDnssdEmbedded();
        } else if (android.os.Build.VERSION.RELEASE.contains("4.4.2") &&
                android.os.Build.MANUFACTURER.toLowerCase().contains("samsung")){
            LogsUtil.logVerbose(TAG,"Using embedded version of dns sd because of Samsung 4.4.2" );
            dnssd = new RxDnssdEmbedded();
        } else {
            LogsUtil.logVerbose(TAG,"Using systems dns sd daemon" );
            dnssd = new RxDnssdBindable(this);
        }
        return dnssd;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes in secondary dex files load before any code uses them.
        MultiDex.install(this);
    }

    @SuppressWarnings("deprecation")
	public void cacheBitmap(String path, Bitmap bitmap) {
        Bitmap cache = getCachedBitmap(path);

        if (cache == null) {
            bitmapCache.put(path, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String path) {
        return (Bitmap) bitmapCache.get(path);
    }

    @SuppressWarnings("deprecation")
	public void removeCachedBitmap(String path) {
        Bitmap cache = getCachedBitmap(path);
        if (cache != null) {
            if (!cache.isRecycled()) {
                cache.recycle();
            }
            bitmapCache.remove(path);
        }
    }


	private void initConfigs() {
		GlobalProjectConfig.init();
		GlobalUIConfig.init();
	}

	private void initHook() {
	}

    /**
     * Order matters: the listener is attached before bind, and the receiver is registered before
     * the audio-scan broadcast so it catches that first request.
     */
    private void initServices() {

    	// The app cache is cleared on every start, before anything writes to it.
    	FileUtils.clearAppCache();

		PlayQueueXmlConstants.defaultQuality = QualityChooseAction.getQuality(this);

        //initialize database
        database = DBHelper.openDatabase(getApplicationContext());

        // Favorite and played album history loads on its own thread so application start is not
        // delayed.
        new Thread() {
            @Override
            public void run() {
                LocalFavoritePlayedHistoryAction.getFavoritePlayedAlbums();
            }
        }.start();

		DlnaPlayerData.getInstance().init(this);

        //Starts to search devices right away.
        searchTemplate = new UpnpSearchTemplate(this);
        browseRegistryListener = new UpnpBrowseRegistryListener(this);

        searchTemplate.setRegistryListener(browseRegistryListener);
        searchTemplate.bind();

        startRefreshTimer();

        IntentFilter intentFilter = new IntentFilter();
        // Same string as ConnectivityManager.CONNECTIVITY_ACTION, which onReceive compares
        // against.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(ACTION_LOAD_AUDIO_IMAGES);
        intentFilter.addAction(ACTION_RESEARCH_AUDIO_IMAGES);
        intentFilter.addAction(ACTION_RESTART_UPNP_SERVICE);
        registerReceiver(connectivityReceiver, intentFilter);
        // The phone's songs are scanned and the media server started, so speakers can fetch them.
        sendBroadcast(new Intent(ACTION_LOAD_AUDIO_IMAGES));

        // Check wifi status
        wifiDisconnected = !WifiResultsUtil.isWifiConnected();

        appStarted = true;
        // initialized is cleared here even though the services have just started; other code
        // decides when it becomes true.
        initialized = false;

        // repeating alarm every 10 seconds
        AlarmTimer.setRepeatingAlarm(this, System.currentTimeMillis(), 10*1000, "com.galsaza.TIMER_ACTION_REPEATING", 0);
    }

    /**
     * Each failure is swallowed separately, so a closed database or an unregistered receiver does
     * not stop the rest. The call to unbind is not guarded.
     */
    public void releaseResources() {
        try {
            database.close();
        } catch (Exception ex) {
            // ignore
        }
        searchTemplate.unbind();

        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            // ignore
        }
    }
    
    @SuppressWarnings("static-access")
	public void acquireMulticastLock() {
        lastActivityTime = System.currentTimeMillis();
        multicastLockGuard.lock();
        multicastWanted = true;
		if (multicastLock == null) {
            wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			multicastLock = wifiManager.createMulticastLock(this.getClass().getSimpleName());
		}

        if (!multicastLock.isHeld()) {
        	multicastLock.acquire();
        }
        multicastLockGuard.unlock();
    }

    /**
     * Skipped entirely while keepMulticastLocked is set. Clearing multicastWanted also stops the
     * refresh timer's searches until the next acquire.
     */
    public void releaseMulticastLock() {
        if (!keepMulticastLocked) {
            multicastLockGuard.lock();
            multicastWanted = false;
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
            multicastLockGuard.unlock();
        }
    }

	/**
	 * Returns true only if a running process has this package's name with foreground importance; a
	 * null process list counts as background.
	 */
	public boolean isAppForeground() {
		boolean foreground = false;
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String currPackageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null) {
			return foreground;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(currPackageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				foreground = true;
				break;
			}
		}
		return foreground;
	}

	/**
	 * Every 3000 ms from time zero. A foreground poll may send pending feedback and then takes the
	 * lock. A background poll releases the lock. For example, 10 s idle just releases; 60 s idle
	 * also flags the devices for refresh first, unless keepAliveInBackground makes the poll return
	 * early and keep the lock held.
	 */
	private void startNetworkPolling() {
		networkPollTimer = new Timer();
		networkPollTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				isForeground = isAppForeground();

				if (isForeground) {
					sendFeedbackLog();
					acquireMulticastLock();

				} else {
					if (!keepMulticastLocked) {
						if (System.currentTimeMillis() - lastActivityTime > idleTimeoutMillis) {
							if(AppConfig.keepAliveInBackground){
								return;
							}

							idleTimeoutReached = true;
			        		markDevicesForRefresh();

	            		}

				        releaseMulticastLock();
	            	}
	            }
			}
		}, 0, 3000);
	}

	/**
	 * Uploads stored feedback only when a network is available and the tick counter passes
	 * logSendThreshold. The upload runs on its own thread, so the timer thread never waits on the
	 * network.
	 */
	private void sendFeedbackLog() {
		boolean isNetConnected = false;
		if(connectivityManager != null){
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if(netInfo != null){
				isNetConnected = netInfo.isAvailable(); // isAvailable为true就是网络已连接
			}
		}

		if(isNetConnected){
			availableTickCount++;

			if (availableTickCount > logSendThreshold) {
				availableTickCount = 0;

				if(FeedbackSharePref.getInstance().hasFeedback()){
					LogsUtil.logVerbose("MUZO-UI", "send Log init ready");

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								// Spaces are removed, so the " " fallback of getShortPackageName
								// becomes an empty app name.
								String version = WAApplication.this.getShortPackageName().replaceAll(" ", "");
								LogInfoItem loginfo = FeedbackSharePref.getInstance().getFeedback();
								loginfo.appName = version;
								LogSendServerRequest.uploadLogs(loginfo, new IOkHttpRequestCallback(){
									@Override
									public void onSuccess2(Object result) {
										super.onSuccess2(result);

										// Feedback is cleared only on success, so a failed upload
										// is retried on a later poll.
										FeedbackSharePref.getInstance().clearFeedback();
										LogsUtil.logVerbose("MUZO-UI", "send Log onSuccess");
									}

									@Override
									public void onError2(Exception error) {
										super.onError2(error);

										if(error != null)
										LogsUtil.logVerbose("MUZO-UI", "send Log onFailure");
									}

								});
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}

    /**
     * Flags every master device as updating after a long background idle period.
     */
    private void markDevicesForRefresh() {
		List<DeviceItem> devices = WAUpnpDeviceManager.getInstance().getMasterDevices();
		if (!devices.isEmpty()) {
			for (int i = 0; i < devices.size(); i++) {
				devices.get(i).updating = true;
			}
		}
	}
    
    private void stopNetworkPolling() {
    	if (networkPollTimer != null) {
    		networkPollTimer.cancel();
    		networkPollTimer = null;
    	}
    }
    
	/**
	 * Stops services, browsing, timers and the alarm before System.exit, because the process ends
	 * there and nothing after it runs.
	 */
	public void exitApp(){
		stopService(new Intent(this, FirmwareDownloadService.class));
		stopService(new Intent(this, PingService.class));

		BonjourBrowser.getInstance().stopBrowse();

		stopService(new Intent(this, IPScanService.class));
		
        LogsUtil.releaseLog(this);
        stopNetworkPolling();
        releaseMulticastLock();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

		WAUpnpDeviceManager.getInstance().stopFinder();
		AppFirstTimeSessions.setFirstTime(false);
        AlarmTimer.cancelAlarm(this, "com.galsaza.TIMER_ACTION_REPEATING");
		System.exit(0);
	}

    /**
     * Removes every double quote, then trims; for example "\"Home\" " becomes "Home". Null is
     * returned as null.
     */
    public static String stripQuotes(String text) {
        return (text != null) ? text.replace("\"", "").trim() : null;
    }

    /**
     * The timer is reused, and each call schedules one more task on it. The first tick comes after
     * 1500 ms, then every 5000 ms, and a search runs only while multicast is wanted.
     */
    public void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (refreshTickCount > 0) {
                    refreshTickCount--;
                } else {
                    if (searchTemplate != null && multicastWanted) {
                        searchTemplate.search();
                    }
                }
            }
        }, 1500, 5000);
    }

    /**
     * Needs browseRegistryListener, so it can run only after initServices. Each known device is
     * removed from the listener before the providers and device lists are cleared, and then the
     * album view returns to the device list.
     */
    public synchronized static void shutdownDlnaServices() {
    	for(DeviceItem item : WAUpnpDeviceManager.getInstance().getAllDevices()) {
    		browseRegistryListener.removeDeviceByUuid(item.uuid);
    	}
        
    	DlnaServiceProviderPool.getInstance().releaseAll();
        DlnaPlayerData.getInstance().clearActiveDevices();
        DlnaPlayerData.getInstance().clearDevices();
        WAUpnpDeviceManager.getInstance().clearDevices();
        WASlaveListDeviceManager.getInstance().clearDevices();

        AlbumMetadataUpdater.getInstance().slideToDeviceList();

    }

    /**
     * 20 seconds when fastSearch is on, otherwise 60.
     */
    public int getSearchIntervalSeconds() {
        return GlobalConstant.fastSearch ? 20 : 60;
    }

    /**
     * Falls back to "No Version Name" if the package lookup throws.
     */
    public String getVersionName() {
        String versionName = "No Version Name";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception ex) {
            //pass
        }
        return versionName;
    }

    /**
     * Returns the last dot-separated part of the package name, for example "com.galsaza.app" gives
     * "app". A name without a dot is returned whole, and a lookup failure gives " ".
     */
    public String getShortPackageName() {

        String ret = " ";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String fullName = pInfo.applicationInfo.packageName;
            ret = fullName;
            int index = fullName.lastIndexOf("."); // -1 if not found
            if (index != -1) {
                ret = fullName.substring(index + 1);
            }
        } catch (Exception ex) {
            //pass
        }

        return ret;
    }
    
    public synchronized DlnaServiceProvider getDlnaServiceProvider() {
		return dlnaServiceProvider;
	}

	public synchronized void setDlnaServiceProvider(DlnaServiceProvider dlnaServiceProvider) {
		this.dlnaServiceProvider = dlnaServiceProvider;
	}
	
	/**
	 * Looks up the provider for the current device's uuid in the pool, not the dlnaServiceProvider
	 * field, and returns null when no device is current.
	 */
	public synchronized DlnaServiceProvider getCurrentDlnaServiceProvider() {
		DeviceItem device = instance.currentDevice;
		
		return device != null ? DlnaServiceProviderPool.getInstance().getProvider(device.uuid) : null;
	}

    /**
     * Shows nothing unless isShow is set, and a null activity falls back to the application. Off
     * the main thread, a helper thread posts the toast to the main looper. Toasts share a 2000 ms
     * throttle: one at t shows, one at t+1.5 s is dropped, one at t+2.1 s shows.
     */
    public void showToast(Activity err, boolean isShow, final String msg)
	{
		Context context = err;
		if(isShow)
        {
			if(err==null)
			{
				context=instance;
			}
			if(Looper.myLooper()!=Looper.getMainLooper())
			{
			    final Context toastContext=context;
				new Thread(){
			
				@Override
				public void run() {
					Handler mHandler = new Handler(getMainLooper());
					mHandler.post(new Runnable() {
				
						@Override
						public void run() {
							lastToastCheck = System.currentTimeMillis();
							if ((lastToastCheck - lastToastTime) > 2000) {
								// 超过了2秒就显示
								lastToastTime = System.currentTimeMillis();
								DlgToast.makeToast(toastContext,0, msg).show();
							}
						}
					});
				}
			}.start();
			}
			else
			{
				lastToastCheck = System.currentTimeMillis();
				if ((lastToastCheck - lastToastTime) > 2000) {
					// 超过了2秒就显示
					lastToastTime = System.currentTimeMillis();
					DlgToast.makeToast(context,0, msg).show();
				}
			}}
        }
    
    /**
     * Same flow and shared 2 s throttle as the three-argument showToast, but centerx is passed
     * through to the gravity-aware toast.
     */
    public void showToast(Activity err, boolean isShow, final String msg, final int centerx)
   	{
   		Context context = err;
   		if(isShow)
           {
   			if(err==null)
   			{
   				context=instance;
   			}
   			if(Looper.myLooper()!=Looper.getMainLooper())
   			{
   			    final Context toastContext=context;
   				new Thread(){
   			
   				@Override
   				public void run() {
   					Handler mHandler = new Handler(getMainLooper());
   					mHandler.post(new Runnable() {
   				
   						@Override
   						public void run() {
   							lastToastCheck = System.currentTimeMillis();
   							if ((lastToastCheck - lastToastTime) > 2000) {
   								// 超过了2秒就显示
   								lastToastTime = System.currentTimeMillis();
   								DlgToast.makeToastWithGravity(toastContext,0, msg,centerx).show();
   							}
   						}
   					});
   				}
   			}.start();
   			}
   			else
   			{
   				lastToastCheck = System.currentTimeMillis();
   				if ((lastToastCheck - lastToastTime) > 2000) {
   					// 超过了2秒就显示
   					lastToastTime = System.currentTimeMillis();
   					DlgToast.makeToastWithGravity(context,0, msg,centerx).show();
   				}
   			}}
           }
    
    
    /**
     * Only one loading dialog exists at a time; showLoading, showLoadingWithTimeout and
     * showLoadingDelayedHide all replace or dismiss it.
     */
    DlgLoadingProgress loadingDialog = null;
    /**
     * Runs on the activity's UI thread. Showing reuses a visible dialog and only updates its text.
     * Hiding also cancels any countdown from showLoadingWithTimeout, so it cannot fire after the
     * dialog is gone.
     */
    public void showLoading(final Activity err,
			final boolean isShow, final String msg) {
		if (err == null) {
			return;
		}
		if (WAApplication.this.getApplicationContext() == null) {
			return;
		}
		err.runOnUiThread(new Runnable() {

			public void run() {
				try {
					if (isShow) {
						if (loadingDialog == null || !loadingDialog.isShowing()) {
							loadingDialog = new DlgLoadingProgress(err);
							loadingDialog.setMessageText(msg);
							loadingDialog.setCanceledOnTouchOutside(false);
							loadingDialog.setCancelable(false);
							loadingDialog.show();
						} else {
							loadingDialog.setMessageText(msg);
						}
					} else {
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts at construction time, so toasts asked for within 2 s of application creation are
	 * dropped.
	 */
	private long lastToastTime = System.currentTimeMillis();
	long lastToastCheck = 0;


	private CountDownTimer countDownTimer;

	/**
	 * Starts a countdown that dismisses the dialog after millisInFuture, logging every 1000 ms. If
	 * a dialog is already showing, the existing countdown restarts from full and only the text
	 * changes. onFinish does not null the field; a later show sees the dialog is not showing and
	 * creates a new one.
	 */
	public void showLoadingWithTimeout(final Activity err, final long millisInFuture,
								   final String msg) {
		if (err == null) {
			return;
		}
		if (WAApplication.this.getApplicationContext() == null) {
			return;
		}
		err.runOnUiThread(new Runnable() {

			public void run() {
				try {
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						loadingDialog = new DlgLoadingProgress(err);
						loadingDialog.setMessageText(msg);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
						countDownTimer = new CountDownTimer(millisInFuture, 1000) {

							public void onTick(long millisUntilFinished) {
								LogsUtil.logVerbose("MUZO-UI","Now finish time: "+millisUntilFinished);
							}

							public void onFinish() {
								if (loadingDialog != null){
									loadingDialog.dismiss();
								}
							}
						};

						countDownTimer.start();

					} else {
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer.start();
						}
						loadingDialog.setMessageText(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
    Thread dialogTimeoutThread; 
    /**
     * Always starts a thread that sleeps delayTime and then hides through showLoading, even when
     * isShow is false. Threads from earlier calls keep running, so one of them can hide a dialog
     * shown by a later call. Showing always dismisses the current dialog and builds a new one.
     */
    public void showLoadingDelayedHide(final Activity err,final boolean isShow,final String msg,final long delayTime)
    {
    	if(err==null)
		{
			return;
		}
		if(WAApplication.this.getApplicationContext()==null)
		{
			return;
		}
    	dialogTimeoutThread =null;
    
    	dialogTimeoutThread =new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{Thread.sleep(delayTime);}
				catch(InterruptedException ie)
				{ie.printStackTrace();}
				showLoading(err,false,msg);
			}
		});
    	dialogTimeoutThread.start();
    	err.runOnUiThread(new Runnable() {

			public void run() {
				try {
					if (isShow) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						loadingDialog = new DlgLoadingProgress(err);
						loadingDialog.setMessageText(msg);
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					} else {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }

	/**
	 * onReceive is synchronized, so connectivity changes and scan or restart requests are handled
	 * one at a time.
	 */
	BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(android.content.Context context, android.content.Intent intent) {

			String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);	        	
		        // On devices with no Wi-Fi network type getNetworkInfo returns null: no state.
		        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        // A null state matches neither branch, so devices without a Wi-Fi network type
		        // change nothing.
		        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		        if (wifi == NetworkInfo.State.CONNECTED) {
		        	
		            boolean disconnected = !WifiResultsUtil.isWifiConnected();
			        // Whatever the check shows, the field ends up equal to the current result; the
			        // guard only skips writing the same value.
			        if (disconnected != instance.wifiDisconnected) {

			        	instance.wifiDisconnected = disconnected;
			        }

					sendBroadcast(new Intent("wifi  connected"));
					// This broadcast comes back to this same receiver, so every Wi-Fi connect also
					// restarts the media server.
					sendBroadcast(new Intent(ACTION_RESTART_UPNP_SERVICE));

			        instance.wifiConnected = true;
		        } else if (wifi == NetworkInfo.State.DISCONNECTED) {
		        	sendBroadcast(new Intent("wifi disconnected"));
		        }
            }

            // Runs for every action, including connectivity changes, which match neither branch
            // and do nothing.
            handleAction(action);
        }

	    // A restart request restarts the media server and then ensures it is running, each in its
	    // own try so a failed restart still attempts the start. Scan requests scan external
	    // storage on a worker thread.
	    public void handleAction(String action){
			if(action.equals(ACTION_RESTART_UPNP_SERVICE)){
				new Thread() {
					@Override
					public void run() {

						try {
							MediaServer.restart(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							MediaServer.ensureStarted();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else if (action.equals(ACTION_RESEARCH_AUDIO_IMAGES) || action.equals(ACTION_LOAD_AUDIO_IMAGES)) {
				mediaScanRunning = true;
				new Thread() {
					@Override
					public void run() {

						AudioScanner.scanExternalStorage(WAApplication.instance.getApplicationContext(), null, new IAudioScanListener() {
							@Override
							public void onScanStarted() {}

							@Override
							public void onScanFinished(List<File> scannedFolders) {
								try {
									MediaServer.restart(null);

								} catch (Exception e) {
									WAApplication.mediaScanRunning = false;
									e.printStackTrace();
								}
								// Cleared on success too, so the flag drops whether or not the
								// restart throws.
								WAApplication.mediaScanRunning = false;
							}
						});
						// Also cleared once the scan call returns, so the flag drops even if the
						// finish callback is never invoked.
						WAApplication.mediaScanRunning = false;
					}
				}.start();
			}
        }

    };


}
