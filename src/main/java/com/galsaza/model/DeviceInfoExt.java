/*
 * Holds the playback and device state reported for one speaker (volume, channel, position, play
 * status and mode, mute, battery, source, album metadata) and turns each change into UI
 * notifications. Setters compare against the stored value, and only on a change do they call two
 * routes. broadcastUpdate reaches AlbumMetadataUpdater and an Android broadcast, and only for the
 * currently selected device. sendUpdateMessage routes a message to MenuRightFragInstaller for any
 * device with a non-empty uuid. Timed setters apply a report only when their DelayedTimer is ready
 * or pendingCount is at least 1000, and setPosition and setPlayStatus mark the timers those
 * setters check. updateAlbumInfo parses metadata XML with a parser picked by source, and
 * updateSlaveList reconciles this master's group members held in WASlaveListDeviceManager.
 */
package com.galsaza.model;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galsaza.action.deezer.DeezerAlbumInfoXml;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyAlbumInfoXml;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.delayvolume.DelayedTimer;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.mymusic.LocMusicMediaPlayer;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.model.StatusPlaylog;

import config.AppConfig;
import config.GlobalConstant;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.alexa.AlexaAlbumInfoXML;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.XmlDoubanAlbumInfo;
import org.teleal.cling.support.playqueue.callback.browsequeue.iheartradio.XmlIHeartRadioAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.lanvalia.mediaserver.MediaServer;

/**
 * Each DeviceItem reaches its instance through deviceInfoExt, which updateSlaveList uses to push
 * values into stored slave records.
 */
public class DeviceInfoExt implements Serializable {
    /**
     * Empty until setUuid; an empty uuid suppresses sendUpdateMessage, refreshMenu and
     * notifySlavesChanged, and makes isActiveDevice return false.
     */
    private String uuid = "";
    /**
     * Last slave-list JSON taken by updateSlaveList; an identical string skips reconciliation.
     */
    private String slaveJson = "";
    /**
     * Last metadata XML accepted by updateAlbumInfo, used to skip identical repeated reports.
     */
    private String metadataXml = "";

    /**
     * At 1000 or more, every timed setter (play mode, volume, both position variants, play status)
     * applies its value even when its timer is not ready.
     */
    public int pendingCount = 0;

    private int playMode = 0;
    private int volume = 1;
    private long duration;
    private long position;
    private String coverUrl = "";
    private String muteState = "0";
    private String trackUrl = "";
    private int channel = 0;
    private String playStatus = "STOPPED";

    /**
     * Current metadata; updateAlbumInfo replaces this object for Douban, iHeartRadio, Rhapsody,
     * Deezer and Alexa results but copies into it for the rest, so a reference held elsewhere
     * stops tracking updates only in the first case.
     */
    public AlbumInfo albumInfo = new AlbumInfo();
    public AlbumInfo lastAlbumInfo = new AlbumInfo();
    private String trackSource = "UNKNOWN";
    private String sourceName = "";

    private String pendingValue = "";

    private String deviceName = "";
    private int firmwareVersion = 0;
    private int batteryCharging = 0;
    private int batteryLevel = 0;
    public int upnpVersion = 0;
    /**
     * Each timer in this group gates one timed setter and is constructed with its delay value;
     * this one gates setVolumeTimed.
     */
    public DelayedTimer volumeTimer = new DelayedTimer(15000L);
    public DelayedTimer channelTimer = new DelayedTimer(1000L);
    public DelayedTimer trackTimer = new DelayedTimer(1000L);
    public DelayedTimer playStatusTimer = new DelayedTimer(1500L);
    public DelayedTimer playModeTimer = new DelayedTimer(1500L);

    /**
     * Marked by setPosition, reset by updateAlbumInfo, and consulted by both updatePositionTimed
     * and updatePositionIfIdle.
     */
    public DelayedTimer tickTimer = new DelayedTimer(6000L);
    /**
     * Readiness gate used only by updatePositionIfIdle, which additionally requires tickTimer not
     * to be pending.
     */
    public DelayedTimer positionTimer = new DelayedTimer(1000L);

    /**
     * Integer timestamp kept as a string, shared by updateChannelWithTime and
     * updateVolumeWithTime; each compares against it and overwrites it, so channel and volume
     * reports are ordered against each other.
     */
    String channelTime = "0";
    /**
     * Set to 1 by forceTrackSource.
     */
    private AtomicInteger sourceChanged = new AtomicInteger();

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Runs only when the app is in the foreground or AppConfig.alwaysUpdateMetadata is set, and
     * only when the XML differs from the last one or either is empty, so an empty report is
     * reprocessed every time. A parse failure leaves newAlbum null, yet the album-info message,
     * broadcast and last-played bookkeeping at the end still run with the existing albumInfo.
     */
    public void updateAlbumInfo(String xml) {

        if (AppConfig.alwaysUpdateMetadata || WAApplication.instance.isAppForeground()) {
            if (!metadataXml.equals(xml) || TextUtils.isEmpty(metadataXml) ||TextUtils.isEmpty(xml)) {

                // Resets tickTimer on every accepted metadata change, before any parsing.
                tickTimer.reset();
                metadataXml = xml;
                AlbumInfo newAlbum = null;

                // The Alexa parser wins whenever Alexa support is on and trackSource names an
                // Alexa variant, whatever sourceName says.
                if (GlobalConstant.alexaEnabled && isAlexa()) {
                    try {
                        newAlbum = AlexaAlbumInfoXML.parseAlbumInfo(xml);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Douban needs an exact sourceName match, whereas Rhapsody, AldiLife and
                    // Deezer below match any name that contains them.
                    if (getSourceName().equals("Douban")) {
                        try {
                            newAlbum = XmlDoubanAlbumInfo.parseAlbumInfo(xml);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (IPlayQueueTypeImpl.isQPlay(getSourceName())) {
                        // This parser call has no try block, so an exception from it propagates
                        // out of updateAlbumInfo before metadataXml is used again.
                        newAlbum = XmlAlbumInfo.parseQplayAlbumInfo(xml);
                    } else if (IPlayQueueTypeImpl.isIHeartRadio(getSourceName())) {
                        try {
                            newAlbum = XmlIHeartRadioAlbumInfo.parseAlbumInfo(xml);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSourceName().contains("Rhapsody") || getSourceName().contains("AldiLife")) {
                        try {
                            newAlbum = RhapsodyAlbumInfoXml.parseAlbumInfo(xml);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (getSourceName().contains("Deezer")) {
                        try {
                            newAlbum = DeezerAlbumInfoXml.parseAlbumInfo(xml);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Fallback for every other source; only this branch logs the XML that
                            // failed to parse.
                            newAlbum = XmlAlbumInfo.parseAlbumInfo(xml);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogsUtil.logWarn("UpdateUI 2", "update metadata parse  albumInfo failure: " + e.getMessage() + " ===" + xml);
                        }
                    }
                }
                if (newAlbum != null) {
                    LogsUtil.logWarn("UpdateUI 2", "update metadata parse  albumInfo ok ");
                    // Title plus artist of the old and new metadata, taken before albumInfo is
                    // replaced, decide whether the cover messages below fire.
                    String t1 = albumInfo.title + albumInfo.artist;
                    String t2 = newAlbum.title + newAlbum.artist;

                    if (albumInfo != null) {
                        // Douban and iHeartRadio results must keep their subclass fields: if the
                        // current albumInfo is another class, a fresh subclass instance gets the
                        // base fields plus the extra ids; if it already is that class, the parsed
                        // object is used as is.
                        if (newAlbum instanceof DoubanAlbumInfo) {
                            if (!(albumInfo instanceof DoubanAlbumInfo)) {
                                DoubanAlbumInfo ai = new DoubanAlbumInfo();
                                ai.copyFrom(newAlbum);
                                ai.stationId = ((DoubanAlbumInfo) newAlbum).stationId;
                                ai.songId2 = ((DoubanAlbumInfo) newAlbum).songId2;
                                ai.songLike = ((DoubanAlbumInfo) newAlbum).songLike;
                                albumInfo = ai;
                                albumInfo.sourceType = getSourceName();

                            } else {
                                albumInfo = newAlbum;
                                albumInfo.sourceType = getSourceName();
                            }
                        } else if (newAlbum instanceof IHeartRadioAlbumInfo) {
                            if (!(albumInfo instanceof IHeartRadioAlbumInfo)) {
                                IHeartRadioAlbumInfo ai = new IHeartRadioAlbumInfo();
                                ai.copyFrom(newAlbum);
                                ai.copyIdsFrom((IHeartRadioAlbumInfo) newAlbum);
                                albumInfo = ai;
                                albumInfo.sourceType = getSourceName();

                            } else {
                                albumInfo = newAlbum;
                                albumInfo.sourceType = getSourceName();
                            }
                        } else {
                            // These three result types replace albumInfo outright, with no copy.
                            if (newAlbum instanceof RhapsodyAlbumInfo) {
                                albumInfo = newAlbum;
                                albumInfo.sourceType = getSourceName();
                            } else if (newAlbum instanceof DeezerAlbumInfo) {
                                albumInfo = newAlbum;
                                albumInfo.sourceType = getSourceName();
                            } else if (newAlbum instanceof AlexaAlbumInfo) {
                                albumInfo = newAlbum;
                                albumInfo.sourceType = getSourceName();
                            } else {
                                // The remaining sources are copied field by field into the
                                // existing albumInfo; the local player is asked to start playback
                                // for this uuid on the remote-local source and to release it on
                                // any other.
                                if (getSourceName().equals(IPlayQueueType.remoteLocalName)) {
                                    try {
                                        (LocMusicMediaPlayer.getInstance()).requestPlayback(uuid);
                                    } catch (Exception e) {
                                        LogsUtil.logVerbose("Kitsound", "playMuteMusic Exception...");
                                    }

                                    String ss = newAlbum.albumArtUri;
                                    StringBuffer sb = new StringBuffer();
                                    if (!StringUtils.isEmpty(ss) && ss.startsWith("http://")) {
                                        ss = ss.replace("http://", "");

                                        sb.append("http://");
                                        String currentLocalNetIP = WifiIPUtil.getLocalIpAddress(WAApplication.instance);
                                        sb.append(currentLocalNetIP + ":" + MediaServer.serverPort);

                                        int index0 = ss.indexOf(":");
                                        if (index0 > 0) {
                                            int index1 = ss.indexOf("/", index0);
                                            if (index1 > 0) {
                                                sb.append(ss.substring(index1));
                                            }
                                        }

                                        newAlbum.albumArtUri = sb.toString();
                                    }
                                } else {
                                    try {
                                        LocMusicMediaPlayer.getInstance().releaseSource(uuid);
                                    } catch (Exception e) {
                                        LogsUtil.logVerbose("Kitsound", "stopMutePlay Exception...");
                                    }
                                }
                                // copyFrom keeps the same AlbumInfo object, so holders of it see
                                // the new values.
                                albumInfo.copyFrom(newAlbum);
                                albumInfo.sourceType = getSourceName();
                            }
                        }
                    }

                    // playUri is stored as both the cover URL and the track URL (getPlayUri).
                    setCoverUrl(newAlbum.playUri);
                    setTrackUrl(newAlbum.playUri);

                    // Cover messages go out only when title or artist changed; "SongA"+"ArtistA"
                    // before and after sends nothing extra, while the album-info message below is
                    // sent in both cases.
                    if (!t1.equals(t2)) {
                        broadcastUpdate("album cover update ");
                        MessageDataItem data = new MessageDataItem();
                        data.tag = getUuid();
                        sendUpdateMessage("album cover update ", data);
                    }
                }
                // Runs even when parsing failed, recording whatever albumInfo currently holds.
                updateMusicHelper(albumInfo);
                MessageDataItem data = new MessageDataItem();
                data.tag = getUuid();
                sendUpdateMessage("Action_Update_DragUI_AlbumInfo", data);
                broadcastUpdate("album info update ");
            }
        }
    }

    public void setCoverUrl(String v) {
        if (!coverUrl.equals(v)) {
            coverUrl = v;
        }
    }

    // Timeouts
    public void setPlayModeTimed(int v) {
        // Device-reported play mode is dropped while playModeTimer is not ready, unless
        // pendingCount is at least 1000.
        if ( (playModeTimer.isReady() || pendingCount >= 1000)) {
            if (playMode != v) {
                playMode = v;
                broadcastUpdate("play mode update ");
            }
        }
    }

    /**
     * Applies whenever the value differs and does not mark playModeTimer, unlike setPlayStatus and
     * setPosition with their timers.
     */
    public void setPlayMode(int v) {
        if (playMode != v) {
            playMode = v;
            broadcastUpdate("play mode update ");
        }
    }

    /**
     * Same gate as setPlayModeTimed but with volumeTimer; besides the broadcast it sends the new
     * volume as the message payload.
     */
    public synchronized void setVolumeTimed(int v) {
        if ((volumeTimer.isReady() || pendingCount >= 1000)) {
            if (volume != v) {
                volume = v;
                broadcastUpdate("volume update ");

                MessageDataItem data = new MessageDataItem();
                data.tag = getUuid();
                data.payload = volume;
                sendUpdateMessage("Action_Update_DragUI_Volume", data);
            }
        }
    }

    /**
     * Accepts a channel only if its time is not older than the last accepted time-ordered report,
     * after discarding a stored time that is more than 60000 away from the new one.
     */
    public synchronized void updateChannelWithTime(int v, String lastTime) {
        // Both time strings must parse as int, otherwise NumberFormatException propagates to the
        // caller.
        int newTime = Integer.parseInt(lastTime);
        int chaTime = 0;

        // Example: stored "5000", new "70000" differ by 65000, so the stored time becomes 0 and
        // the report is accepted; stored "70000", new "65000" differ by 5000, the stored time
        // stays and the report is dropped as older.
        if (Math.abs((chaTime = Integer.parseInt(channelTime)) - newTime) > 60 * 1000) {
            channelTime = "0";
            chaTime = Integer.parseInt(channelTime);
        }

        if (channel != v) {
            // A time of 0 is always accepted, whatever the stored time.
            if (newTime >= chaTime || newTime == 0) {
                channelTime = lastTime;
                channel = v;
                broadcastUpdate("channel update ");

                MessageDataItem data = new MessageDataItem();
                data.tag = getUuid();
                sendUpdateMessage("Action_Update_DragUI_Channel", data);
            }
        }
    }

    /**
     * Same ordering rule as updateChannelWithTime, against the same channelTime, and like
     * setVolumeTimed it carries the new volume as payload.
     */
    public synchronized void updateVolumeWithTime(int v, String lastTime) {
        int newTime = Integer.parseInt(lastTime);
        int chaTime = 0;

        if (Math.abs((chaTime = Integer.parseInt(channelTime)) - newTime) > 60 * 1000) {
            channelTime = "0";
            chaTime = Integer.parseInt(channelTime);
        }

        if (volume != v) {
            if (newTime >= chaTime || newTime == 0) {
                channelTime = lastTime;
                volume = v;
                broadcastUpdate("volume update ");

                MessageDataItem data = new MessageDataItem();
                data.tag = getUuid();
                data.payload = volume;
                sendUpdateMessage("Action_Update_DragUI_Volume", data);
            }
        }
    }

    /**
     * Overrides the timestamp used by both time-ordered setters; it must parse as an int or their
     * next call throws.
     */
    public synchronized void setChannelTime(String v) {
        channelTime = v;
    }

    /**
     * Applies on any change without a timer; unlike setVolumeTimed it sends no payload, and it
     * also refreshes the group status in the right-hand menu.
     */
    public synchronized void setVolume(int v) {
        if (volume != v) {
            volume = v;
            broadcastUpdate("volume update ");
            MessageDataItem data = new MessageDataItem();
            data.tag = getUuid();
            sendUpdateMessage("Action_Update_DragUI_Volume", data);

            refreshMenu();
        }
    }

    /**
     * Does nothing while the uuid is empty.
     */
    public void refreshMenu() {
        if (getUuid().length() != 0) {
            MessageDataItem data = new MessageDataItem();
            data.tag = getUuid();
            MenuRightFragInstaller.getInstance().notifyHideGroupDevicesStatus(data);
        }
    }

    /**
     * Reconciles this master's group from JSON with a "slaves" count and a "slave_list" array.
     * checkRadioUpdate runs on every call, even for unchanged JSON. slaveJson is updated before
     * parsing, so JSON that fails to parse is caught, printed and not retried until a different
     * string arrives.
     */
    public void updateSlaveList(String json) {
        String oldjson = slaveJson;
        checkRadioUpdate(json);
        if (!oldjson.equals(json)) {
            slaveJson = json;
            try {
                JSONObject jo = new JSONObject(json);
                int num_slaves = jo.getInt("slaves");
                List<DeviceItem> receiveList = new ArrayList<DeviceItem>();
                List<DeviceItem> newList = new ArrayList<DeviceItem>();

                // The array is read only for a count of at least 1; a count of 0 yields no
                // reported slaves, so every stored member of this group is removed below.
                if (num_slaves >= 1) {
                    JSONArray list = jo.getJSONArray("slave_list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject slave = list.getJSONObject(i);
                        DeviceItem newItem = DeviceItem.fromJson(slave);
                        // Each parsed slave records this master's uuid as its router.
                        newItem.router = uuid;
                        receiveList.add(newItem);

                        // Slaves found while Wi-Fi is marked disconnected are dropped from the master list by the browse
                        // listener directly, since discovery cannot see them leave then.
                        if (true == WAApplication.instance.wifiDisconnected) {
                            WAApplication.browseRegistryListener.removeDeviceByUuid(newItem.uuid);
                        }
                    }
                }

                boolean changed = false;

                // Held across the whole reconcile so the group list cannot change between query,
                // update and remove. It is released in the finally block even on an exception.
                WASlaveListDeviceManager.getInstance().lock();
                try {
                // Each stored member is flagged 1 first and set to 0 when matched, so members
                // still at 1 after the loop were absent from the report.
                List<DeviceItem> queryList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(uuid);

                for (int i = 0; i < queryList.size(); i++) {
                    DeviceItem qItem = queryList.get(i);
                    qItem.state = 1;//未同步标记
                }

                for (int i = 0; i < receiveList.size(); i++) {
                    DeviceItem rItem = receiveList.get(i);
                    boolean isUpdated = false;
                    for (int k = 0; k < queryList.size(); k++) {
                        DeviceItem qItem = queryList.get(k);
                        // Matching is by uuid; duplicate uuids in the report match the same stored
                        // item again, and the last one's values remain.
                        if (qItem.uuid.equals(rItem.uuid)) {
                            qItem.pendingMask = rItem.pendingMask;
                            if (!WAApplication.instance.wifiDisconnected) {
                                // keep the device list's copy of this slave in sync
                                DeviceItem deviceItem = WAUpnpDeviceManager.getInstance().getDevice(qItem.uuid);
                                if (deviceItem != null) {
                                    // Only a pendingMask change on the device list's copy sets
                                    // changed; additions and removals alone do not lead to
                                    // notifySlavesChanged.
                                    if (!deviceItem.pendingMask.equals(qItem.pendingMask)) {
                                        deviceItem.pendingMask = qItem.pendingMask;
                                        changed = true;
                                    }
                                    deviceItem.router = qItem.router;
                                }
                            }
                            // These setters fire their own broadcasts and messages for the slave's
                            // DeviceInfoExt.
                            qItem.deviceInfoExt.setChannel(rItem.deviceInfoExt.getChannel());
                            qItem.deviceInfoExt.setVolume(rItem.deviceInfoExt.getVolume());
                            qItem.deviceInfoExt.setMuteState(rItem.deviceInfoExt.getMuteState());
                            qItem.deviceInfoExt.updateBattery(rItem.deviceInfoExt.batteryCharging,
                                    rItem.deviceInfoExt.getBatteryLevel());
                            qItem.state = 0;//已经同步
                            isUpdated = true;
                            notifyItemUpdated(qItem.uuid);
                            break;
                        }
                    }
                    // An unmatched reported slave is a new member: it is stored in the group
                    // manager and announced.
                    if (!isUpdated) {
                        WASlaveListDeviceManager.getInstance().addDevice(rItem.uuid, rItem);
                        newList.add(rItem);
                        notifyItemAdded(rItem.uuid);
                    }
                }

                // remove slaves that are no longer reported
                for (int i = 0; i < queryList.size(); i++) {
                    DeviceItem qItem = queryList.get(i);
                    if (qItem.state == 1) {
                        LogsUtil.logDebug("slaveConfig", " isChecking ...devinfoExt remove #1" + qItem.ssidName + ",uuid==>" + qItem.uuid);
                        WASlaveListDeviceManager.getInstance().removeDevice(qItem.uuid);
                        notifyItemRemoved(qItem.uuid);
                    }
                }
                } finally {
                    WASlaveListDeviceManager.getInstance().unlock();
                }
                // The per-item added, updated and removed notices have already gone out; the extra
                // group notice needs a pendingMask change.
                if (!changed) {
                    return;
                }

                notifySlavesChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flags a group change only for the master currently shown in FragMenuContentRT, while that
     * screen is busy and not syncing.
     */
    private void checkRadioUpdate(String json) {
        String s1 = uuid;
        if (s1 != null) {
            if (s1.equals(FragMenuContentRT.masterGroupUuid) && FragMenuContentRT.isSyncing == false
                    && FragMenuContentRT.groupBusy) {
                flagRadioChange(json);
            }
        }
    }

    private void flagRadioChange(String json) {
        // A plain substring search over the raw JSON: if the tracked slave uuid appears nowhere,
        // it is marked for removal.
        if (!json.contains(FragMenuContentRT.slaveGroupUuid))
            FragMenuContentRT.removeFromSlaveList = true;
    }

    public void setDuration(long v) {
        if (duration != v) {
            duration = v;
        }
    }

    /**
     * Device-reported position is applied only when tickTimer is ready or pendingCount is at least
     * 1000; negative values are ignored, and while the content panel is collapsed the value is
     * stored without a broadcast.
     */
    public synchronized void updatePositionTimed(long newTickTime) {
        if ( (tickTimer.isReady() || pendingCount >= 1000)) {
            if (position != newTickTime) {
                if(newTickTime>=0){
                    position = newTickTime;
                    if (!FragMenuContentCT.isPanelCollapsed)
                        broadcastUpdate("tick time update ");
                }
            }
        }
    }

    public synchronized void updatePositionIfIdle(long newTickTime) {
        // Stricter variant: tickTimer must not be pending and positionTimer must be ready, and it
        // broadcasts even with the panel collapsed.
        if (!tickTimer.isPending() && (positionTimer.isReady() || pendingCount >= 1000)) {
            if (position != newTickTime) {
                if(newTickTime>=0){
                    position = newTickTime;
                    broadcastUpdate("tick time update ");
                }
            }
        }
    }

    public synchronized void setPosition(long v) {
        // Marks tickTimer on every call, even for an unchanged or negative value, which both timed
        // position setters then see.
        tickTimer.mark();
        if (position != v) {
            if(v>=0){
                position = v;
                broadcastUpdate("tick time update ");
            }
        }
    }

    /**
     * Null is ignored. On a change to PLAYING for a RadioNet source whose "title-playUri" equals
     * the device description, the device is set hidden and enabled and a start entry is sent to
     * the playlog; while hidden stays true no second entry is sent.
     */
    public void updatePlayStatusTimed(String v) {
        if (v == null)
            return;
        if ((playStatusTimer.isReady() || pendingCount >= 1000)) {
            if (!playStatus.equals(v)) {
                playStatus = v;

                // info is dereferenced only when the new status is PLAYING and the source is
                // RadioNet, so only that case needs a device registered for this uuid.
                DeviceItem info = WAUpnpDeviceManager.getInstance().getDevice(uuid);
                if (v.equals("PLAYING") && sourceName.equals("RadioNet") && (albumInfo.title + "-" + albumInfo.playUri).equals(info.description)) {
                    if (info.hidden == false) {
                        info.hidden = true;
                        info.enabled = true;

                        RadioNetGetData rData = new RadioNetGetData();
                        rData.reportPlaylog(WAApplication.instance.getApplicationContext(), albumInfo, StatusPlaylog.START, "0", "Radio.net Android Free 1.8", "stream", "1", System.currentTimeMillis() + "", "android " + Build.VERSION.RELEASE, "0", null);
                    }
                }
                broadcastUpdate("play status update");
                MessageDataItem data = new MessageDataItem();
                data.tag = getUuid();
                sendUpdateMessage("play status update", data);
                MenuSlideInstaller.getInstance().notifyFragmentHide();
            }
        }
    }

    public void setPlayStatus(String v) {
        // Marks playStatusTimer on every call, even when the status is unchanged, then applies the
        // status directly.
        playStatusTimer.mark();
        if (!playStatus.equals(v)) {
            playStatus = v;
            broadcastUpdate("play status update");
            MessageDataItem data = new MessageDataItem();
            data.tag = getUuid();
            sendUpdateMessage("play status update", data);

            MenuSlideInstaller.getInstance().notifyFragmentHide();
        }
    }

    public void setMuteState(String v) {
        // Null is ignored.
        if (v != null && !muteState.equals(v)) {
            muteState = v;
            broadcastUpdate("mute update ");
        }
    }

    /**
     * The charging flag is stored every call and the level is capped at 100, with 0 and negative
     * values kept as given. Example: (0, 150) stores 100 and sends the battery message; (0, 0)
     * stores 0 and sends nothing.
     */
    public void updateBattery(int charing, int level) {
        batteryCharging = charing;
        if (level == 0 || batteryCharging == 1)
            ;
        if (level != 0) {
            if (level >= 100) {
                batteryLevel = 100;
            } else {
                batteryLevel = level;
            }
        } else if (level == 0) {
            batteryLevel = level;
        }
        if (batteryLevel != 0 || batteryCharging != 0) {
            MessageDataItem data = new MessageDataItem();
            data.tag = getUuid();
            sendUpdateMessage("Action_Update_DragUI_Battery", data);
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryCharging() {
        return batteryCharging;
    }

    public void setFirmwareVersion(int v) {
        // Notifies on every call, even when the version is unchanged.
        firmwareVersion = v;
        notifyVersionChanged();
    }

    /**
     * Both messages carry the same tag: the version one falls through to the catch-all refresh in
     * sendUpdateMessage, the firmware one goes to notifyUpdateFirmware.
     */
    final void notifyVersionChanged() {
        MessageDataItem data = new MessageDataItem();
        data.tag = getUuid();
        sendUpdateMessage("Action_Update_DragUI_Version", data);
        sendUpdateMessage("Update_Firmware_Fabriq", data);
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setDeviceName(String v) {
        deviceName = v;
    }

    /**
     * On a change it broadcasts and, for the selected device, moves the menu bar to the matching
     * source id. When unchanged, the selected device still resyncs the menu bar if its current
     * source id differs.
     */
    public void setTrackSource(String v) {
        String oldValue = trackSource;

        try {
            // Re-decodes the UTF-8 bytes with the platform default charset, which on Android is
            // UTF-8, so the text normally comes back unchanged; a null v throws here.
            v = new String(v.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        DeviceItem device = WAApplication.instance.currentDevice;

        if (!oldValue.equals(v)) {
            trackSource = v;

            broadcastUpdate("tracksource update ");
            if (device != null && getUuid().length() != 0) {
                if (getUuid().equals(device.uuid)) {
                    int optionId = MenuBarConstantsImpl.sourceIdOf(v);

                    MenuSlideInstaller.getInstance().getMenuBarConfigure().applyCurrentSource(optionId);
                    MenuSlideInstaller.getInstance().requestRefresh();
                    MenuSlideInstaller.getInstance().notifyLocalMusicBars();
                }
            }
        } else {
            if (isActiveDevice()) {
                int optionId = MenuBarConstantsImpl.sourceIdOf(v);
                if (optionId != MenuSlideInstaller.getInstance().getMenuBarConfigure().getCurrentSource()) {
                    MenuSlideInstaller.getInstance().getMenuBarConfigure().applyCurrentSource(optionId);
                    MenuSlideInstaller.getInstance().requestRefresh();
                    MenuSlideInstaller.getInstance().notifyLocalMusicBars();
                }
            }
        }
    }

    public void forceTrackSource(String v) {
        // Skips the change checks and sets the menu bar source with setCurrentSource instead of
        // applyCurrentSource, without requestRefresh; the broadcast reaches listeners only for the
        // selected device.
        sourceChanged.set(1);
        trackSource = v;
        int optionId = MenuBarConstantsImpl.sourceIdOf(v);

        MenuSlideInstaller.getInstance().getMenuBarConfigure().setCurrentSource(optionId);
        broadcastUpdate("tracksource update ");
    }

    public void setChannel(int v) {
        if (channel != v) {
            channel = v;
            broadcastUpdate("channel update ");
            MessageDataItem data = new MessageDataItem();
            data.tag = getUuid();
            sendUpdateMessage("Action_Update_DragUI_Channel", data);
        }
    }

    public void setSourceName(String v) {
        String oldValue = sourceName;
        // albumInfo.sourceType is overwritten on every call, while only a changed name is stored
        // and broadcast.
        albumInfo.sourceType = v;
        if (!oldValue.equals(v)) {
            sourceName = v;
            broadcastUpdate("tracksource update ");
        }
    }

    /**
     * True only for a non-empty uuid equal to the app's currently selected device.
     */
    boolean isActiveDevice() {
        DeviceItem device = WAApplication.instance.currentDevice;
        return (device != null && getUuid().length() != 0 && getUuid().equals(device.uuid));
    }

    public void setTrackUrl(String v) {
        if (!trackUrl.equals(v)) {
            trackUrl = v;
        }
    }

    /**
     * Returns trackUrl, which updateAlbumInfo fills from the parsed playUri.
     */
    public String getPlayUri() {
        return trackUrl;
    }

    /**
     * Silent for any device but the selected one. Action strings must match exactly, trailing
     * spaces included; ones without a dedicated updater method, such as "mute update " or
     * "tracksource update ", refresh everything.
     */
    private void broadcastUpdate(String action) {
        if (isActiveDevice()) {
            if (action.equals("play status update")) {
                AlbumMetadataUpdater.getInstance().updatePlayStatus("");
            } else if (action.equals("tick time update ")) {
                AlbumMetadataUpdater.getInstance().updateSeekTime("");
            } else if (action.equals("volume update ")) {
                AlbumMetadataUpdater.getInstance().updateVolume("");
            } else if (action.equals("play mode update ")) {
                AlbumMetadataUpdater.getInstance().updatePlayMode("");
            } else if (action.equals("album info update ")) {
                AlbumMetadataUpdater.getInstance().updateAlbumInfo("");
            } else if (action.equals("channel update ")) {
                AlbumMetadataUpdater.getInstance().updateChannel("");
            } else {
                AlbumMetadataUpdater.getInstance().updateAll("");
            }
            // The action string itself becomes the broadcast action, with the uuid under the
            // "DeviceUUID" extra.
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("DeviceUUID", getUuid());
            WAApplication.instance.sendBroadcast(intent);
        }
    }

    /**
     * Names not listed, such as "play status update" or "Action_Update_DragUI_Battery", go to the
     * catch-all refresh.
     */
    public void sendUpdateMessage(String msg, MessageDataItem data) {
        if (getUuid().length() != 0) {
            if (msg.equals("Action_Update_DragUI_Volume")) {
                MenuRightFragInstaller.getInstance().notifyUpdateDragUiVolume(data);
            } else if (msg.equals("Action_Update_DragUI_Channel")) {
                MenuRightFragInstaller.getInstance().notifyUpdateDragUiChannel(data);
            } else if (msg.equals("Update_Firmware_Fabriq")) {
                MenuRightFragInstaller.getInstance().notifyUpdateFirmware(data);
            } else {
                MenuRightFragInstaller.getInstance().notifyUpdateDragUiAll(data);
            }
        }
    }

    /**
     * Reuses the slave-add notification, tagged with the master's uuid.
     */
    private void notifySlavesChanged() {
        if (getUuid().length() != 0) {
            MessageDataItem item = new MessageDataItem();
            item.tag = getUuid();
            MenuRightFragInstaller.getInstance().notifyUpdateDragUiSlaveAdd(item);
        }
    }

    /**
     * Sends a full refresh and then an album-cover notice for the slave; null or empty uuids send
     * nothing.
     */
    private void notifyItemUpdated(String uuid) {
        if (uuid == null) {
            return;
        }

        if (uuid.length() == 0) {
            return;
        }
        MessageDataItem item = new MessageDataItem();
        item.tag = uuid;
        MenuRightFragInstaller.getInstance().notifyUpdateDragUiAll(item);
        notifyItemSynced(uuid);
    }

    private void notifyItemSynced(String uuid) {
        if (uuid == null) {
            return;
        }

        if (uuid.length() == 0) {
            return;
        }
        MessageDataItem item = new MessageDataItem();
        item.tag = uuid;
        MenuRightFragInstaller.getInstance().notifyUpdateDragUiAlbumCover(item);
    }

    /**
     * Null or empty uuids send nothing.
     */
    private void notifyItemRemoved(String uuid) {
        if (uuid == null) {
            return;
        }

        if (uuid.length() == 0) {
            return;
        }
        MessageDataItem item = new MessageDataItem();
        item.tag = uuid;
        MenuRightFragInstaller.getInstance().notifyUpdateDragUiSlaveRemoved(item);
    }

    /**
     * Null or empty uuids send nothing.
     */
    private void notifyItemAdded(String uuid) {
        if (uuid == null) {
            return;
        }

        if (uuid.length() == 0) {
            return;
        }
        MessageDataItem item = new MessageDataItem();
        item.tag = uuid;
        MenuRightFragInstaller.getInstance().notifyUpdateDragUiSlaveAdd(item);
    }

    public String getUuid() {
        return uuid;
    }

    public long getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getVolume() {
        return volume;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getMuteState() {
        return muteState;
    }

    public int getChannel() {
        return channel;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public String getTrackSource() {
        return trackSource;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * Paused playback also counts as playing.
     */
    public boolean isPlaying() {
        return playStatus != null &&
                (playStatus.equals("PLAYING") ||
                        playStatus.equals("PAUSED_PLAYBACK"));
    }


    private void updateMusicHelper(AlbumInfo ai) {
        // Only RemoteLocal, TianTian or Ximalaya sources are recorded, iHeartRadio never. The helper is
        // capped at 100 entries by evicting the oldest first; a null playUri throws here.
        if (ai != null && ai.playUri.trim().length() > 0) {
            String sourceType = ai.getSourceType();
            boolean isAA = IPlayQueueTypeImpl.isRemoteLocalType(sourceType) |
                    IPlayQueueTypeImpl.isTianTian(sourceType) | IPlayQueueTypeImpl.isXimalaya(sourceType);
            if (IPlayQueueTypeImpl.isIHeartRadio(sourceType)) {
                isAA = false;
            }
            // This check runs before isAA is tested, so a source that is not recorded can still
            // trigger an eviction once the count reaches 100.
            if (MusicUpdateHelper.getLastPlayedCount() >= 100) {
                MusicUpdateHelper.removeLastPlayed(MusicUpdateHelper.getLastPlayedInfo());
            }
            if (isAA) {
                MusicUpdateHelper.saveLastPlayed(ai);
            }
        }
    }

    // Spotify, Alexa, iHeartRadio and so on special apply
    public boolean isSpotify() {
        // Case-insensitive match after trimming surrounding whitespace.
        boolean flag = trackSource != null && trackSource.trim().toUpperCase().equals("SPOTIFY");
        return flag;
    }

    public boolean isAlexa() {
        // Three exact values, compared after trimming and upper-casing.
        boolean flag = trackSource != null && (trackSource.trim().toUpperCase().equals("ALEXA")
                || trackSource.trim().toUpperCase().equals("ALEXA_PANDORA")
                || trackSource.trim().toUpperCase().equals("ALEXA_AUDIBLE"));
        return flag;
    }

    public boolean isIHeartRadio() {
        // Needs the feature flag, the exact source name "iHeartRadio" and an IHeartRadioAlbumInfo,
        // which is what lets the casts in isIHeartLive and isIHeartCustom succeed.
        boolean flgag = albumInfo != null && getSourceName() != null && GlobalConstant.iHeartRadioEnabled && getSourceName().equals("iHeartRadio") && albumInfo instanceof IHeartRadioAlbumInfo;
        return flgag;
    }

    public boolean isIHeartLive() {
        boolean flag = false;
        // Short-circuit evaluation reads parentId only after isIHeartRadio has confirmed the
        // subclass.
        flag = albumInfo != null ? (isIHeartRadio() && ((IHeartRadioAlbumInfo) albumInfo).parentId.toUpperCase().equals("LIVE")) : false;
        return flag;
    }

    public boolean isIHeartCustom() {
        boolean flag = false;
        flag = albumInfo != null ? (isIHeartRadio() && ((IHeartRadioAlbumInfo) albumInfo).parentId.toUpperCase().equals("CUSTOM")) : false;
        return flag;
    }
}
