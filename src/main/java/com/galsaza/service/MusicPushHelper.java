/*
 * Bridges the app's music actions to the DLNA service provider of the current device, or of a
 * device found by its uuid in the provider pool. The main queue pushes reorder the caller's track
 * list so the chosen track comes first and cap it at 100 entries. They then split it into a
 * two-track create part and an append part, turn both into queue XML for the streaming source, and
 * ask the provider to create the queue and start playback. Query helpers wrap the caller's
 * listener, parse the provider's result map and forward either the parsed data or the error. Most
 * entry points do nothing, or report an error, when no provider is available.
 */
package com.galsaza.service;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.service.DlnaServiceProvider.IDownloadTaskListener;
import com.galsaza.service.DlnaServiceProvider.IQueryCurrentQueue;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.WifiIPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.mediamanager.ParserDowloadXml2ItemInfo;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.xml.sax.SAXException;

public class MusicPushHelper {
	/**
	 * Set to the current wall-clock time whenever pushPlayQueue or pushDeviceQueue find a
	 * provider; in pushPlayQueue this happens even before the input is checked. Nothing in this
	 * class reads it.
	 */
	public static long lastCallMillis = 0;
	
	/**
	 * Sends the caller's zero-based trackIndex to the provider shifted by one, so index 0 is sent
	 * as 1. Without a provider nothing happens.
	 */
	public static void playQueueIndex(String queueName, int trackIndex){
		if (WAApplication.instance.getDlnaServiceProvider() != null) {
			WAApplication.instance.getDlnaServiceProvider().playQueueIndex(queueName, trackIndex + 1);
		}
	}
	
	/**
	 * Only tracks from the remote-local source are rewritten: a copy gets deviceIP as the host of
	 * its play and album-art URLs, and the caller's AlbumInfo is left as it was. Any other source
	 * gets back the same instance and deviceIP is not read, so it may be null there.
	 */
	public static AlbumInfo updateAlbumInfo(String sourceName,String deviceIP,AlbumInfo album)
	{
		if(sourceName.equals(IPlayQueueTypeImpl.remoteLocalName))
		{
			AlbumInfo btemp = new AlbumInfo();
			btemp.copyFrom(album);
			
			btemp.playUri = MusicUpdateHelper.replaceHostInUrl(deviceIP, btemp.playUri);
			btemp.albumArtUri = MusicUpdateHelper.replaceHostInUrl(deviceIP, btemp.albumArtUri);
        	
			return btemp;
		}
		
		return album;
	}
	
	/**
	 * Builds a queue that starts at trackIndex, sends it to the current device and starts
	 * playback. A null or empty list, or a trackIndex past the end, is ignored. params is only
	 * read for RadioNet, and its first element must then be an IDlnaQueryListener.
	 */
	public static void pushPlayQueue(final SourceItemBase source,final List<AlbumInfo> pushQueue,final int trackIndex,Object... params) {
		if (WAApplication.instance.getDlnaServiceProvider() != null) {
			lastCallMillis = System.currentTimeMillis();
			
			if (pushQueue == null || pushQueue.size() <= 0 || trackIndex >= pushQueue.size()) {
				return;
			} else {
				final List<AlbumInfo> playQueue = new ArrayList<AlbumInfo>();
				final List<AlbumInfo> createQueue = new ArrayList<AlbumInfo>();
				final List<AlbumInfo> appendQueue = new ArrayList<AlbumInfo>();
				
				String deviceIP=null;
        		// Only the remote-local source needs the app host's own Wi-Fi address, because its
        		// URLs are rewritten to point at it; for every other source deviceIP stays null.
        		if(source.source.equals(IPlayQueueTypeImpl.remoteLocalName))
        		{
        			deviceIP = WifiIPUtil.getWifiIP(WAApplication.instance);
        			
        		}
        		
        		// With up to 100 tracks, the whole list is rotated so the chosen track comes first
        		// and the earlier tracks wrap to the end. For example, 5 tracks with trackIndex 2
        		// give the order 2,3,4,0,1, and trackIndex 0 leaves the order unchanged.
        		if(pushQueue.size() <= 100) {
                	List<AlbumInfo> subAlblist1 = new ArrayList<AlbumInfo>();
                	List<AlbumInfo> subAlblist2 = new ArrayList<AlbumInfo>();
                	
                	for (int i=0; i<pushQueue.size(); i++) {
        				if (i >= trackIndex) {
        					subAlblist2.add(updateAlbumInfo(source.source,deviceIP, pushQueue.get(i)));
        				} else {
        					subAlblist1.add(updateAlbumInfo(source.source,deviceIP, pushQueue.get(i)));
        				}
        			}
        			
                	playQueue.addAll(subAlblist2);
                	playQueue.addAll(subAlblist1);
                	
                	
                } else {
                	// With more than 100 tracks, exactly 100 are kept: up to 100 from trackIndex
                	// onward, with any shortfall filled from the start. For example, 150 tracks
                	// with trackIndex 120 give tracks 120..149 and then 0..69. The fill never
                	// reaches trackIndex, because the list has more than 100 entries.
                	List<AlbumInfo> subAlblist1 = pushQueue.subList(trackIndex, pushQueue.size());
                  	if (subAlblist1.size() >= 100) {
                  		List<AlbumInfo> subAlblist2 = subAlblist1.subList(0, 100);
                  		for (AlbumInfo item : subAlblist2) {
                  			playQueue.add(updateAlbumInfo(source.source,deviceIP, item));
                  		}
                  	} else if (subAlblist1.size() < 100) {
                  		List<AlbumInfo> subAlblist2 = pushQueue.subList(0, 100 - subAlblist1.size());
                  		for (AlbumInfo item : subAlblist1) {
                  			playQueue.add(updateAlbumInfo(source.source,deviceIP, item));
                  		}
                		for (AlbumInfo item : subAlblist2) {
                			playQueue.add(updateAlbumInfo(source.source,deviceIP, item));
                		}
                  	}
                }

        		// The create part always carries two tracks, so a single track is sent twice to
        		// fill both slots. Tracks from the third onward go to the append part, which stays
        		// empty for one or two tracks.
        		if (playQueue.size() == 1) {
        			createQueue.add(playQueue.get(0));
        			createQueue.add(playQueue.get(0));
        		} else {
        			createQueue.add(playQueue.get(0));
        			createQueue.add(playQueue.get(1));
        			for (int i=2; i<playQueue.size(); i++) {
        				appendQueue.add(playQueue.get(i));
        			}
        		}
        		
				DlnaServiceProvider dlnaProvider = WAApplication.instance.getDlnaServiceProvider();
				if (dlnaProvider != null) {
					String createQueueXmlContext = "", appendQueueXmlContext = "";

					// Tidal, RadioNet and iHeartRadio turn the tracks into XML with their own
					// builders. Rhapsody, AldiLife, Deezer and Qobuz send the same empty source
					// queue XML for both parts, so the track lists built above are not passed to a
					// builder. Everything else, remote-local included, uses the generic builder
					// with 0 as its last argument.
					if (source.source.equals("Tidal")) {
						createQueueXmlContext = PlayQueueXmlCreator.createTidalQueueXml(source, createQueue);
						appendQueueXmlContext = PlayQueueXmlCreator.createTidalQueueXml(source, appendQueue);
					} else if (source.source.equals("RadioNet")) {
						createQueueXmlContext = PlayQueueXmlCreator.createRadioNetQueueXml(source, createQueue);
						appendQueueXmlContext = PlayQueueXmlCreator.createRadioNetQueueXml(source, appendQueue);
					} else if (source.source.equals("iHeartRadio")) {
						createQueueXmlContext = PlayQueueXmlCreator.createIHeartRadioQueueXml(source, createQueue);
						appendQueueXmlContext = PlayQueueXmlCreator.createIHeartRadioQueueXml(source, appendQueue);
					} else if (source.source.equals("Rhapsody") || source.source.equals("AldiLife")) {
						createQueueXmlContext = PlayQueueXmlCreator.createRhapsodyEmptyQueueXml(source);
						appendQueueXmlContext = createQueueXmlContext;
					} else if (source.source.equals("Deezer")) {
						createQueueXmlContext = PlayQueueXmlCreator.createDeezerEmptyQueueXml(source);
						appendQueueXmlContext = createQueueXmlContext;
					} else if (source.source.equals("Qobuz")) {
						createQueueXmlContext = PlayQueueXmlCreator.createQobuzEmptyQueueXml(source);
						appendQueueXmlContext = createQueueXmlContext;
					} else if(source.source.equals(IPlayQueueType.remoteLocalName)){
						createQueueXmlContext = PlayQueueXmlCreator
								.createQueueXml(source, createQueue, 0);
						appendQueueXmlContext = PlayQueueXmlCreator
								.createQueueXml(source, appendQueue, 0);
					} else {
						createQueueXmlContext = PlayQueueXmlCreator.createQueueXml(source, createQueue, 0);
						appendQueueXmlContext = PlayQueueXmlCreator.createQueueXml(source, appendQueue, 0);
					}
					
					LogsUtil.logVerbose("RHAPSODY", "queueContext:" + createQueueXmlContext);
					LogsUtil.logVerbose("RHAPSODY", "queueContextAppended:" + appendQueueXmlContext);
					
					// Only Rhapsody, AldiLife, Deezer and Qobuz, whose XML carries no tracks, pass
					// the caller's position shifted by one; every other source passes 0. RadioNet
					// uses createQueueAndNotify instead of createQueueAndPlay when a listener is
					// given in params.
					if(source.source.equals(IPlayQueueType.remoteLocalName))
					{
						dlnaProvider.createQueueAndPlay(createQueueXmlContext, appendQueueXmlContext, source.name, 0);
					}
					else if (source.source.equals("Rhapsody") || source.source.equals("AldiLife")) {
						dlnaProvider.createQueueAndPlay(createQueueXmlContext, appendQueueXmlContext, source.name, trackIndex + 1);
					} else if (source.source.equals("Deezer")) {
						dlnaProvider.createQueueAndPlay(createQueueXmlContext, appendQueueXmlContext, source.name, trackIndex + 1);
					} else if (source.source.equals("Qobuz")) {
						dlnaProvider.createQueueAndPlay(createQueueXmlContext, appendQueueXmlContext, source.name, trackIndex + 1);
					} else if (source.source.equals("RadioNet")) {
						if (params != null && params.length > 0) {
							IDlnaQueryListener l = (IDlnaQueryListener) params[0];
							dlnaProvider.createQueueAndNotify(createQueueXmlContext, appendQueueXmlContext, source.name, 0, l);
						} else {
							dlnaProvider.createQueueAndPlay(createQueueXmlContext, appendQueueXmlContext, source.name, 0);
						}
					} else {
						dlnaProvider.createQueueAndPlay(createQueueXmlContext, appendQueueXmlContext, source.name, 0);
					}
					
					// The stored track URL comes from the caller's original list, so for
					// remote-local tracks it keeps the host it had before the rewrite.
					DeviceItem curDevice = WAApplication.instance.currentDevice;
					if (curDevice != null) {
						curDevice.deviceInfoExt.setTrackUrl(pushQueue.get(trackIndex).playUri);
					}
				}
			}
		}
	}
	
	/**
	 * Targets a specific device, found in the provider pool by its uuid, rather than the current
	 * one. Unlike pushPlayQueue, the whole list is sent without rotation or a cap, and only Deezer
	 * builds queue XML and starts playback. For other sources only the log lines and the track URL
	 * update run. trackIndex must be a valid index into pushQueue.
	 */
	public static void pushDeviceQueue(DeviceItem item, final SourceItemBase source,final List<AlbumInfo> pushQueue,final int trackIndex) {
    	String udn = item.uuid;
    	DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(udn);
    	
    	if (provider != null) {
			lastCallMillis = System.currentTimeMillis();
			
			String createQueueXmlContext = "", appendQueueXmlContext = "";

			if (source.source.equals("Deezer")) {
				createQueueXmlContext = PlayQueueXmlCreator.createDeezerQueueXml(source, pushQueue);
				// Deezer reuses its single XML as the append part, so it matches the create part.
				appendQueueXmlContext = createQueueXmlContext;
			}			
			
			
			LogsUtil.logVerbose("RHAPSODY", "queueContext:" + createQueueXmlContext);
			LogsUtil.logVerbose("RHAPSODY", "queueContextAppended:" + appendQueueXmlContext);

			if (source.source.equals("Deezer")) {
				provider.createQueueAndPlay(createQueueXmlContext, appendQueueXmlContext, source.name, trackIndex + 1);
			} 
			
			
			if (item != null) {
				item.deviceInfoExt.setTrackUrl(pushQueue.get(trackIndex).playUri);
			}
    	}
	}
	
	/**
	 * Plays a browsed content list from trackIndex: the items from trackIndex to the end come
	 * first, then the earlier ones, and containers are dropped during the conversion to AlbumInfo.
	 * trackIndex must lie between 0 and the list size for the subList calls.
	 */
	public static void pushContentQueue(SourceItemBase source,List<ContentItem> pushQueue, int trackIndex) {
		List<ContentItem> sublist1 = pushQueue.subList(0, trackIndex);
		List<ContentItem> sublist2 = pushQueue.subList(trackIndex, pushQueue.size());
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		
		for (ContentItem item : sublist2) {
			if (!item.isContainer()) {
				albums.add(AlbumInfo.fromItem(item.asItem()));
			}
		}
		for (ContentItem item : sublist1) {
			if (!item.isContainer()) {
				albums.add(AlbumInfo.fromItem(item.asItem()));
			}
		}
		
		List<AlbumInfo> createQueue = null;
		List<AlbumInfo> appendQueue = null;
		// createQueue is a view over albums, so in the one-track case the add writes through:
		// albums becomes [a, a] and the create part holds the track twice. Otherwise the first two
		// albums form the create part, and the append part runs from the third up to index 99,
		// which caps the queue at 100 tracks.
		if (albums.size() == 1) {
			createQueue = albums.subList(0, 1);
			createQueue.add(createQueue.get(0));
			appendQueue = new ArrayList<AlbumInfo>();
		} else if(albums.size() == 2) {
			createQueue = albums.subList(0, 2);
			appendQueue = new ArrayList<AlbumInfo>();
		} else {
			createQueue = albums.subList(0, 2);
			appendQueue = albums.size() > 100 ? albums.subList(2, 100) : albums.subList(2, albums.size());
		}
		
		DlnaServiceProvider dlnaProvider = WAApplication.instance.getDlnaServiceProvider();
		if (dlnaProvider != null) {
			// Uses the two-argument createQueueXml and asks for playback at position 1, where
			// pushPlayQueue passes 0 for generic sources.
			dlnaProvider.createQueueAndPlay(PlayQueueXmlCreator.createQueueXml(source, createQueue),
					PlayQueueXmlCreator.createQueueXml(source, appendQueue), source.name, 1);
			
			DeviceItem curDevice = WAApplication.instance.currentDevice;
			if (curDevice != null) {
				// This is the first converted album, which is the item at trackIndex unless that
				// item was a container and was skipped.
				curDevice.deviceInfoExt.setTrackUrl(albums.get(0).playUri);
			}
		}
	}
	
	/**
	 * Forwards the item to clearPresets. Without a provider the listener is never called.
	 */
	public static void setPresetMode(PresetModeItem item, IDlnaQueryListener l) {
		DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
		if (provider != null) {
			provider.clearPresets(item, l);
		}
	}
	
	/**
	 * Forwards to playPresetList. Without a provider nothing happens and l is not called.
	 */
	public static void updateKeyMappingQueue(ListInfoItem listInfo, List<KeyItem> pushKeys, int presetNumber, IDlnaQueryListener l)
	{
		DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
		if (provider != null) {
			provider.playPresetList(listInfo, pushKeys, presetNumber, l);
		}
	}
	
	/**
	 * Forwards the tracks and keys together to playAlbumList. Without a provider l is not called.
	 */
	public static void updateListInfoQueue(ListInfoItem listInfo, List<AlbumInfo> pushTracks, List<KeyItem> pushKeys, int presetNumber, IDlnaQueryListener l)
	{
		DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
		if (provider != null) {
			provider.playAlbumList(listInfo, pushTracks, pushKeys, presetNumber, l);
		}
	}
	
	/**
	 * A missing provider is reported through l.onError, so l must not be null here.
	 */
	public static void setPresetKeys(List<KeyItem> pushKeys, int presetNumber, IDlnaQueryListener l) {
		DlnaServiceProvider provider = WAApplication.instance.getDlnaServiceProvider();
		if (provider != null) {
			provider.setPresetKey(pushKeys, presetNumber, l);
		} else {
			l.onError(new Throwable("Set Spotify Preset Failed."));
		}
	}
	
	/**
	 * Receives the parsed key list from queryKeyMapping or queryDeviceKeyMapping, or the error
	 * that stopped it.
	 */
	public static interface OnGetKeyMappingListener {
		public void onKeyMapping(List<KeyItem> keys);
		public void onError(Throwable e);
	}
	
	/**
	 * Fetches the presets from the current device and parses the QueueContext entry into KeyItems.
	 * A missing provider is only reported when l is non-null.
	 */
	public static void queryKeyMapping(final OnGetKeyMappingListener l) {
		if (WAApplication.instance.getDlnaServiceProvider() == null) {
			if (l != null) {
				l.onError(new Exception(" has no dlna provider"));
			}
		} else {
			IDlnaQueryListener ll = new IDlnaQueryListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Map result) {
					if (l != null) {
						try {
							// A missing QueueContext entry or a parse failure throws here and goes
							// through this wrapper's onError to l. An exception thrown by
							// l.onKeyMapping is routed the same way, so l can get both a result
							// and an error.
							List<KeyItem> keys = KeyMappingQueueConstants.parseKeyList(result.get("QueueContext").toString());
							l.onKeyMapping(keys);
						} catch (Exception e) {
							e.printStackTrace();
							this.onError(e);
						}
					}
				}
				
				@Override
				public void onError(Throwable e) {
					if (l != null) {
						l.onError(e);
					}
				}
			};
			
			WAApplication.instance.getDlnaServiceProvider().fetchPresets(ll);
		}
	}
	
	/**
	 * Works like queryKeyMapping, but for the device whose uuid is looked up in the provider pool.
	 * A missing device or provider is reported through l before any request is sent.
	 */
	public static void queryDeviceKeyMapping(DeviceItem item, final OnGetKeyMappingListener l) {
		if (item == null && l != null) {
			l.onError(new IllegalArgumentException("Device operation is  null"));
			return;
		}
		String udn = item.uuid;
    	DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(udn);
    	if (provider == null) {
			l.onError(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
			return;
    	}
		IDlnaQueryListener ll = new IDlnaQueryListener() {
			@Override
			public void onResult(Map result) {
				if (l != null) {
					try {
						List<KeyItem> keys = KeyMappingQueueConstants.parseKeyList(result.get("QueueContext").toString());
						l.onKeyMapping(keys);
					} catch (Exception e) {
						e.printStackTrace();
						this.onError(e);
					}
				}
			}		
			@Override
			public void onError(Throwable e) {
				if (l != null) {
					l.onError(e);
				}
			}
		};
		provider.fetchPresets(ll);
	}
	
	/**
	 * Reads the current queue from the device and hands it to l first. If the queue is
	 * remote-local, is non-empty and the wifiConnected flag is set, the track URLs are rewritten,
	 * the queue XML is rebuilt and saved back to the device, and loaded is copied into the rebuilt
	 * source.
	 */
	public static void replaceLocalQueue(final boolean loaded, final IQueryCurrentQueue l) {
		DlnaServiceProvider dlnaProvider = WAApplication.instance.getDlnaServiceProvider();
		if (dlnaProvider == null) {
			l.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue Failed."));
		} else {
			final DlnaServiceProvider provider = dlnaProvider;
			dlnaProvider.browseCurrentQueue(new IQueryCurrentQueue() {
				
				@Override
				public void onSuccess(final SourceCurrentQueueItem sourceCurrentQueueItem) {
					if (l != null) {
						l.onSuccess(sourceCurrentQueueItem);
					}
					if (sourceCurrentQueueItem.tracks.size() > 0) {
						final String name = sourceCurrentQueueItem.name;
						List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
						// Each returned track is tagged with the queue name as its sourceType.
						// These are the same objects l has already received, so l sees the change
						// only after its callback returns.
						for (int i=0; i<sourceCurrentQueueItem.tracks.size(); i++) {
							AlbumInfo item = sourceCurrentQueueItem.tracks.get(i);
							item.sourceType = name;
							tracks.add(item);
						}
						
						if (IPlayQueueTypeImpl.isRemoteLocalType(name) && WAApplication.instance.wifiConnected) {
				        	List<AlbumInfo> items = MusicUpdateHelper.updateAlbumUrls(tracks);
				        	SourceItemBase source = new SourceItemBase();
				        	source.name = name;
				        	source.source = name;
				        	source.searchUrl = "";
				        	source.loaded = loaded;
							String queueContext = PlayQueueXmlCreator.createQueueXml(source,items);

							if (provider == null) {
								l.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue provider is null."));
							} else {
								IDlnaQueryListener ll = new IDlnaQueryListener() {
									
									@Override
									public void onResult(Map result) {
										// Clearing the flag after a successful save keeps later
										// calls from rewriting and saving the queue again until
										// the flag is set back to true. A failed save leaves the
										// flag set and is not reported.
										WAApplication.instance.wifiConnected = false;
									}
									
									@Override
									public void onError(Throwable e) {
										
									}
								};
								
								provider.saveQueue(queueContext, ll);
				            }
							
						}
					}
				}
				
				@Override
				public void onFailure(Throwable e) {
					if (l != null) {
						l.onFailure(e);
					}
				}
			});
			
		}
	}
	
	/**
	 * Asks the device for its current queue to read CurrentIndex, builds single-track queue XML
	 * for albumInfo, and passes both along with index to fetchQueueRange, whose result goes to l.
	 * Without a provider l is never called.
	 */
	public static void pushQueueAtIndex(final SourceItemBase source,final AlbumInfo albumInfo,final int index, final IDlnaQueryListener l) {
		DlnaServiceProvider dlnaProvider = WAApplication.instance.getDlnaServiceProvider();
		if (dlnaProvider != null) {
			final DlnaServiceProvider provider = dlnaProvider;
			dlnaProvider.getCurrentQueue(new IDlnaQueryListener() {
				
				@Override
				public void onResult(Map result) {
					// A missing or non-numeric CurrentIndex throws here, inside the provider
					// callback, and is not caught in this method.
					int currentIndex = Integer.parseInt(result.get("CurrentIndex").toString());
					
					String queueContext = "";
					
					// The XML builder is chosen by the track's own sourceType, not by
					// source.source.
					if (albumInfo.sourceType.equals("Tidal")) {
						queueContext = PlayQueueXmlCreator.createTidalQueueXml(source, Arrays.asList(albumInfo));
					} else if (albumInfo.sourceType.equals("Rhapsody") || albumInfo.sourceType.equals("AldiLife")) {
						queueContext = PlayQueueXmlCreator.createRhapsodyQueueXml(source, Arrays.asList(albumInfo));
					} else if (albumInfo.sourceType.equals("Deezer")) {
						queueContext = PlayQueueXmlCreator.createDeezerQueueXml(source, Arrays.asList(albumInfo));
					} else if (albumInfo.sourceType.equals("Qobuz")) {
						queueContext = PlayQueueXmlCreator.createQobuzTrackQueueXml(source, albumInfo);
					} else {
						queueContext = PlayQueueXmlCreator.createTrackQueueXml(source, albumInfo);
					}
					
					LogsUtil.logVerbose("RHAPSODY", "queueContext: " + queueContext);
					
					provider.fetchQueueRange(queueContext, currentIndex, index, l);
				}
				
				@Override
				public void onError(Throwable e) {
					// The provider's error is replaced by a fixed message, so l does not get the
					// original cause.
					l.onError(new Exception("GetQueueIndex Failed."));
				}
			});
		}
	}
	
	public static interface OnBrowseQueueListener {
		public void onQueueContext(String context);
		public void onError(Throwable e);
	}
	
	/**
	 * Loads the named queue from a specific device and hands l the raw QueueContext string. A
	 * missing device or provider is reported through l before any request is sent.
	 */
	public static void browseQueueContext(DeviceItem item, String queueName, final OnBrowseQueueListener l) {
		if (item == null && l != null) {
			l.onError(new IllegalArgumentException("Device operation is  null"));
			return;
		}
		String udn = item.uuid;
    	DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(udn);
    	if (provider == null) {
			l.onError(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
			return;
    	}
		IDlnaQueryListener ll = new IDlnaQueryListener() {
			@Override
			public void onResult(Map result) {
				if (l != null) {
					try {
						l.onQueueContext(result.get("QueueContext").toString());
					} catch (Exception e) {
						e.printStackTrace();
						this.onError(e);
					}
				}
			}		
			@Override
			public void onError(Throwable e) {
				if (l != null) {
					l.onError(e);
				}
			}
		};
		provider.loadQueue(queueName, ll);
	}
	
	/**
	 * Without a provider, l.onFailure receives null instead of an exception, and a provider
	 * failure is replaced by a fixed message.
	 */
	public static void browseCurrentQueue(final IQueryCurrentQueue l) {
		DlnaServiceProvider dlnaProvider = WAApplication.instance.getDlnaServiceProvider();
		if (dlnaProvider == null) {
			l.onFailure(null);
		} else {
			dlnaProvider.browseCurrentQueue(new IQueryCurrentQueue() {
				
				@Override
				public void onSuccess(SourceCurrentQueueItem currentQueue) {
					l.onSuccess(currentQueue);
				}
				
				@Override
				public void onFailure(Throwable e) {
					l.onFailure(new Exception("Browse Current Queue Failed."));
				}
			});
		}
	}
	
	/**
	 * Passes the range request and its result straight through. Without a provider l is never
	 * called.
	 */
	public static void queryQueueRange(int startIndex, int items, final IDlnaQueryListener l) {
		DlnaServiceProvider dlnaProvider = WAApplication.instance.getDlnaServiceProvider();
		if (dlnaProvider != null) {
			dlnaProvider.fetchCurrentQueueRange(startIndex, items, new IDlnaQueryListener() {
				
				@Override
				public void onResult(Map result) {
					l.onResult(result);
				}
				
				@Override
				public void onError(Throwable e) {
					l.onError(e);
				}
			});
		}
	}
	
	/**
	 * In this class, QueryDownloadTasksListener delivers parsed tasks with pages set to 0, while
	 * DownloadPageCountListener delivers an empty list with the page count.
	 */
	public static interface IOnDownloadTaskListener {
		void onDownloadItems(List<BaseDownloadTaskItemInfo> items, int pages);
		void onError(Throwable e);
	}
	
	public static interface IDownloadToastMessageListener {
		void onMessage(String message);
		void onError(Throwable e);
	}
	
	/**
	 * Requests the media disk info and passes the parsed text to onMessage. A result without a
	 * Result output is reported as onError(null). Parse exceptions are only printed, so l then
	 * gets no callback at all.
	 */
	public static void queryDownloadItems(final IDownloadToastMessageListener l) {
        if (WAApplication.instance.getDlnaServiceProvider() == null) {
        	l.onError(null);
        } else {
        	WAApplication.instance.getDlnaServiceProvider().getMediaDiskInfo(new IDownloadTaskListener() {
				
				@Override
				public void onSuccess(ActionInvocation invocation) {
			        Map value = invocation.getOutputMap();
			        if (value.containsKey("Result")) {
			            String result = invocation.getOutput("Result").toString();
			            String msg;
						try {
							msg = ParserDowloadXml2ItemInfo.parseMediaDiskInfo(result);
							l.onMessage(msg);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
			        } else {
			        	l.onError(null);
			        }
				}
				
				@Override
				public void onFailure(Throwable e) {
					l.onError(e);
				}
			});
        }
	}

    // 删除下载任务
	static final class DeleteDownloadTaskListener implements IDownloadTaskListener {

		/**
		 * Set by whoever creates this listener; both callbacks use it directly, so it must be
		 * assigned before the provider calls back.
		 */
		IDownloadToastMessageListener l;
		@Override
		public void onSuccess(ActionInvocation invocation) {
			l.onMessage("Delete Download Task Success.");
		}

		@Override
		public void onFailure(Throwable e) {
			l.onError(e);
		}		
	}

	// 删除下载任务
	static final class DeleteListener implements IDownloadTaskListener {
		/**
		 * Follows the same rule as the other delete listener: it must be set before use, and only
		 * the success message differs.
		 */
		IDownloadToastMessageListener l;
		@Override
		public void onSuccess(ActionInvocation invocation) {
			l.onMessage("Delete Success");
		}

		@Override
		public void onFailure(Throwable e) {
			l.onError(e);
		}
	}

	// 查询下载任务
	static final class QueryDownloadTasksListener implements IDownloadTaskListener {
		/**
		 * Must be set before the callbacks run. A parse failure is printed, and l still receives
		 * an empty list with pages 0.
		 */
		IOnDownloadTaskListener l;
		@Override
		public void onSuccess(ActionInvocation invocation) {
	        String queryResult = invocation.getOutput("TaskContext").toString();
	        List<BaseDownloadTaskItemInfo> items = new ArrayList<BaseDownloadTaskItemInfo>();
			try {
				items = ParserDowloadXml2ItemInfo.parseDownloadTasks(queryResult);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			l.onDownloadItems(items, 0);
		}

		@Override
		public void onFailure(Throwable e) {
			l.onError(e);
		}
	}

	/**
	 * Reads only the page count from the Result output; no task items are parsed here.
	 */
	static final class DownloadPageCountListener implements IDownloadTaskListener {
		IOnDownloadTaskListener l;
		@Override
		public void onSuccess(ActionInvocation invocation) {
	        Map value = invocation.getOutputMap();
	        if (value.containsKey("Result")) {
	            String result = invocation.getOutput("Result").toString();
            
	            int totalItems = 0;
            
	            // DOTALL lets the greedy group span line breaks, so with several TotalPages tags
	            // it runs from the first opening tag to the last closing one. CASE_INSENSITIVE
	            // also accepts lowercase tags. For example, <TotalPages>3</TotalPages> gives 3.
	            // Text that is not a plain integer, including surrounding spaces, makes parseInt
	            // throw.
	            Pattern pattern = Pattern.compile("<TotalPages>(.*)</TotalPages>",
	            		Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	    		Matcher matcher = pattern.matcher(result);

	    		// When there is no match, totalItems stays at 0.
	    		if (matcher.find()) {
	    			String count = matcher.group(1);
	    			totalItems = Integer.parseInt(count);
	    		}
    		
	    		List<BaseDownloadTaskItemInfo> downloadItems = new ArrayList<BaseDownloadTaskItemInfo>();
    		
	    		l.onDownloadItems(downloadItems, totalItems);
	        } else {
	        	// A missing Result output is signalled with a null list instead of through
	        	// onError.
	        	l.onDownloadItems(null, 0);
	        }
		}

		@Override
		public void onFailure(Throwable e) {
			l.onError(e);
		}
	}
}
