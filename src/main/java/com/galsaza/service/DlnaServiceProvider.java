/*
 * Wraps one DeviceItem and turns calls into UPnP actions on that device's media renderer. Every
 * action first re-resolves the renderer through refreshMediaRender. It then either delegates to
 * the AVTransport, Rendering, PlayQueue, KeyMapping and Alarm controller helpers, or builds a
 * cling ActionCallback and queues it on the application's control point. Replies, the two polling
 * timers started by startPolling, and the GENA subscriptions opened by refreshSubscriptions all
 * write into the same deviceItem.deviceInfoExt model and the app-wide notifiers, so a poll and an
 * event can each overwrite what the other wrote. The expected order is construct, startPolling and
 * refreshSubscriptions; stop() sets a flag that turns every later timer tick into a no-op.
 */
package com.galsaza.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.qobuz.observable.QobuzObervableInstaller;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.tidal.obervable.DataItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObserInstaller;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.avtransport.AVTransportController;
import com.galsaza.service.dlna.playqueue.KeyMappingController;
import com.galsaza.service.dlna.playqueue.PlayQueueController;
import com.galsaza.service.dlna.renderctrl.AlarmController;
import com.galsaza.service.dlna.renderctrl.RenderingController;
import com.galsaza.service.dlna.subscriptevent.SubscriptionController;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.MusicListProvider;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.NIOUartClient;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;

import config.GlobalConstant;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.backupqueue.BackupQueueConstants;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueCurrent;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueuePandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueTotal;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.CurrentQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanSetSongsRecord;
import org.teleal.cling.support.playqueue.callback.browsequeue.pandora.PandoraQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.mediamanager.GetMediaDiskInfo;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * DLNA 服务层实现类
 * 
 * 该类负责与UPNP设备进行底层通信。
 *
 * <p>功能说明：
 * <ul>
 *   <li><b>播放控制</b>：播放、暂停、停止、上一首、下一首、跳转、静音</li>
 *   <li><b>音量控制</b>：设置音量</li>
 *   <li><b>播放队列</b>：浏览、创建、删除、播放指定项</li>
 *   <li><b>预设管理</b>：获取、保存、清除预设映射</li>
 *   <li><b>订阅管理</b>：订阅UPNP服务事件</li>
 *   <li><b>进度轮询</b>：定时更新播放进度</li>
 *   <li><b>串口通信</b>：持有MCU设备的串口客户端</li>
 * </ul>
 * </p>
 *
 * <p>使用示例：<pre>
 * DlnaServiceProvider provider = new DlnaServiceProvider(deviceItem);
 * provider.startPolling();
 * provider.pause();
 * provider.fetchPlaybackInfo(listener);
 * </pre></p>
 * 
 * @see DeviceItem
 * @see NIOUartClient
 */
public class DlnaServiceProvider {

    /** 停止标志位，停止时置true */
    private boolean stopped = false;

    /** 定时轮询器，用于定期获取设备状态 */
    public Timer queryTimer;

    /**
     * Timer for the one-second local position ticker started in startPolling. It is public, and
     * stop() cancels it and sets it to null.
     */
    public Timer progressTimer;

    /**
     * Only stored and returned by this class. stop() calls shutdown on it when it has been set.
     */
    private NIOUartClient uartClient;
    /** 当前操作的设备项 */
    DeviceItem deviceItem;

    public MusicListProvider musicListProvider = new MusicListProvider();

    private int pendingIndex = -1;

    /**
     * Set once, in the constructor. fetchPlaybackInfo and refreshPlaybackState apply the reported
     * internet status only when more than timeoutMs has passed since this time. Example: a
     * provider built at t=0 ignores the flag in a reply at 5000 ms (5000 is not above 9000) and
     * applies it in a reply at 10000 ms.
     */
    private long lastUpdateTime = 0;

    /**
     * Length in milliseconds of the start-up window during which InternetAccess values from info
     * replies are not applied to deviceProperty.
     */
    private final long timeoutMs = 9000L;

    /**
     * Read only in the upnpVersion >= 1000 branch of fetchPlaybackInfo. On the first reply it lets
     * channel and loop mode be written once more. After that, that branch never writes the
     * channel, so later channel changes come only from RenderingControl events or
     * refreshPlaybackState.
     */
    private boolean firstUpdate = true;

    /**
     * Replaces any earlier client reference without shutting it down. Only the client held when
     * stop() runs gets shutdown called.
     */
    public void setUartClient(NIOUartClient client) {
        this.uartClient = client;
    }

    public NIOUartClient getUartClient() {
        return uartClient;
    }

    /**
     * 停止所有定时器和服务
     */
    public void stop() {
        // The flag is set before the timers are cancelled. Timer.cancel does not interrupt a task
        // that is already running, so a tick already in progress or racing with stop sees the flag
        // and does nothing. No shown method sets the flag back to false, so a provider cannot be
        // restarted after stop().
        stopped = true;
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // The UART client is shut down here, but the field keeps its reference.
        if (uartClient != null) {
            uartClient.shutdown();
        }
    }

    /**
     * 启动轮询，定期更新设备状态
     * <p>启动两个定时器：</p>
     * <ul>
     *   <li>queryTimer: 每5秒查询一次设备状态</li>
     *   <li>progressTimer: 每1秒更新一次播放进度</li>
     * </ul>
     */
    public void startPolling() {
        // An existing timer is reused. Each call adds another pair of tasks to the same timers, so
        // calling startPolling twice doubles the polling rate; call it once per provider.
        if (queryTimer == null) {
            queryTimer = new Timer();
        }
        // Runs at once and then every 5000 ms at a fixed rate. Each run only issues an
        // asynchronous fetchPlaybackInfo, so the tick itself returns quickly and the reply is
        // handled on the UPnP callback thread.
        queryTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 检查是否停止、设备是否有效、应用是否在前台
                if (!stopped) {
                    // Polling is gated by four checks in order: not stopped, device present,
                    // WAApplication.startupCount in 0..2, and app in the foreground.
                    if (deviceItem != null) {
                        if(WAApplication.startupCount == 2 || WAApplication.startupCount == 1 || WAApplication.startupCount == 0) {
                            DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
                            if (WAApplication.instance.isAppForeground()) {
                                // A device marked "master" is always polled. A "slave" device is
                                // polled only while Wi-Fi is connected and its pendingMask is
                                // "mask"; the SlaveMask event in subscribeRenderingControl
                                // switches pendingMask between "mask" and "unmask". Any other
                                // pendingSlave value is never polled.
                                if (deviceItem.pendingSlave.equals("master")) {
                                    fetchPlaybackInfo(null);
                                }else if (deviceItem.pendingSlave.equals("slave") && !WAApplication.instance.wifiDisconnected && deviceItem.pendingMask.equals("mask")){
                                    fetchPlaybackInfo(null);
                                }
                            }
                        }
                    }
                }
            }
        }, 0, 5000L);
        // As with queryTimer, an existing timer is reused rather than replaced.
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        // Runs every 1000 ms and moves the shown position forward between the 5-second polls,
        // without any network traffic.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopped) {
                    // Narrower than the query task: it ticks only when startupCount is exactly 1
                    // and this provider's device is the one whose uuid equals
                    // WAApplication.instance.deviceKey.
                    if(WAApplication.startupCount == 1) {
                        if (deviceItem.uuid.equals(WAApplication.instance.deviceKey)) {
                            DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
                            if (WAApplication.instance.isAppForeground()) {
                                // Adds one second only while the state string is "PLAYING" and
                                // position is below duration. Example: position 41, duration 240 →
                                // updatePositionIfIdle(42); at 240 of 240 the tick stops. A
                                // duration of 0, as set by playQueueIndex, also stops it.
                                if (deviceInfoExt.getPosition() < deviceInfoExt.getDuration() && deviceInfoExt.getPlayStatus().equals("PLAYING")) {
                                    deviceInfoExt.updatePositionIfIdle(deviceInfoExt.getPosition() + 1);
                                }
                            }
                        }
                    }
                }
            }
        }, 0, 1000L);
    }

    /**
     * 执行UPNP回调
     * <p>将ActionCallback加入到UPNP服务的回调队列中执行</p>
     * 
     * @param callback UPNP操作回调
     */
    private void executeCallback(ActionCallback callback) {
        // Does nothing when the UPnP service is not yet available or the callback is null. In that
        // case a queued browse or subscription never runs, and its listener is never called back.
        if (WAApplication.instance.upnpService != null && callback != null) {
        	WAApplication.instance.upnpService.getControlPoint().execute(callback);
        }
    }

    /** UPNP媒体渲染器Device */
    Device mediaRender ;

    /**
     * 刷新并返回媒体渲染器设备
     * 
     * 从DlnaPlayerData中根据UUID查找最新的设备信息
     * 
     * @return 媒体渲染器Device对象
     */
    private Device refreshMediaRender() {
        // Looks the device up again by uuid on every call, so each action uses the entry
        // DlnaPlayerData currently holds rather than a stale one. As a side effect it overwrites
        // the mediaRender field, and it may return null when the device is not listed.
        Device currentDevice = DlnaPlayerData.getInstance().findDevice(deviceItem.uuid);
        mediaRender= currentDevice;
        return currentDevice;
    }

    /**
     * 发送AVTransport的play请求
     */
    public void play() {
        // A fire-and-forget play request. The reply is not used, so the model changes only through
        // the next poll or AVTransport event.
        try {
            AVTransportController.play(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Like play, a stop request with no handling of the reply. The model is updated later by
        // polling or by subscription events.
        try {
            AVTransportController.stop(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 发送AVTransport的pause请求
     */
    public void pause() {
        // A fire-and-forget pause. TransportState reaches deviceInfoExt only through the
        // AVTransport subscription or the next poll.
        try {
            AVTransportController.pause(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取播放信息（扩展版）
     * 
     * 获取完整的播放状态信息，包括：
     * <ul>
     *   <li>传输状态、时长、元数据</li>
     *   <li>左/右声道、从属设备列表</li>
     *   <li>音乐来源、播放媒介</li>
     *   <li>电池状态、固件更新标志</li>
     * </ul>
     * 
     * @param listener 查询结果监听器
     */
    public void fetchPlaybackInfo(IDlnaQueryListener listener) {
        // Sends GetInfoEx and, on reply, copies transport state, volume, position, duration,
        // metadata, slave list, channel, battery and update flag into deviceItem. The caller's
        // listener sees the raw map before any of this parsing runs.
        try {
            AVTransportController.getInfoEx(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    // Forwarded first, so the caller still gets the raw map even if a later parse
                    // step throws and the model update is cut short.
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                    // While Wi-Fi scanning is paused, a reply from this device records its uuid
                    // (as key and value) in the shared string cache.
                    if (WAApplication.wifiScanPaused) {
                        WAApplication.stringCache.put(deviceItem.uuid, deviceItem.uuid);
                    }
                    try {
                        String transportState;
                        String trackDuration ;
                        String trackMetaData ;
                        String trackURI ;
                        String relTime ;
                        String loopMode ;
                        String volume ;
                        // Defaults for keys the device may omit: TimeStamp "0", PlayMedium "",
                        // InternetAccess "1", VerUpdateFlag "0", and both battery values "0".
                        String timeStamp = "0";
                        String slaveList;
                        String channel;
                        String trackSource;
                        String playMedium= "";
                        String internet = "1";

                        String verUpdateFlag = "0";
                        String battPresent = "0";
                        String battLevel = "0";

                        // These seven keys are treated as required. If one is absent, get returns
                        // null, toString throws, and the catch at the end skips all remaining
                        // model updates for this reply.
                        transportState = resultMap.get("CurrentTransportState").toString();
                        trackDuration = resultMap.get("TrackDuration").toString();
                        trackMetaData = resultMap.get("TrackMetaData").toString();
                        trackURI = resultMap.get("TrackURI").toString();
                        relTime = resultMap.get("RelTime").toString();
                        loopMode = resultMap.get("LoopMode").toString();
                        volume = resultMap.get("CurrentVolume").toString();
                        if (resultMap.containsKey("TimeStamp")) {
                            timeStamp = resultMap.get("TimeStamp").toString();
                        }
                        // SubNum below 2 (for example "1" or "0") makes sure a pooled provider
                        // exists for this uuid and re-subscribes it; "2" or more does nothing.
                        // This runs before the channel, slave list and source keys are read, so it
                        // still happens when those keys are missing.
                        if (resultMap.containsKey("SubNum")) {
                            int subNum = Integer.parseInt(resultMap.get("SubNum").toString());
                            if (subNum < 2) {
                                if (deviceItem != null) {
                                    // The pooled provider may be this instance or a different one.
                                    // Whichever it is, it gets the three new subscriptions, and a
                                    // new one is created and registered only if the pool had none.
                                    DlnaServiceProvider dlnaServiceProvider = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid);
                                    if (dlnaServiceProvider == null) {
                                        dlnaServiceProvider = new DlnaServiceProvider(deviceItem);
                                        DlnaServiceProviderPool.getInstance().addProvider(deviceItem.uuid, dlnaServiceProvider);
                                    }
                                    dlnaServiceProvider.refreshSubscriptions();
                                    // Once the re-subscription has been started, the channel time
                                    // is reset to "0".
                                    deviceItem.deviceInfoExt.setChannelTime("0");
                                }
                            }
                        }
                        // Also required keys. A missing value here aborts the handler after the
                        // SubNum step has already run.
                        channel = resultMap.get("CurrentChannel").toString();
                        slaveList = resultMap.get("SlaveList").toString();
                        trackSource = resultMap.get("TrackSource").toString();
                        if (resultMap.containsKey("PlayMedium")) {
                            playMedium = resultMap.get("PlayMedium").toString();
                        }

                        if (resultMap.containsKey("InternetAccess")) {
                            internet = resultMap.get("InternetAccess").toString();
                        }

                        if (resultMap.containsKey("BatteryFlag")) {
                            battPresent = resultMap.get("BatteryFlag").toString();
                        }

                        if (resultMap.containsKey("BatteryPercent")) {
                            battLevel = resultMap.get("BatteryPercent").toString();
                        }

                        if (resultMap.containsKey("VerUpdateFlag")) {
                            verUpdateFlag = resultMap.get("VerUpdateFlag").toString();
                        }

                        // Queues the device for a firmware check only when both the global feature
                        // flag and the device's VerUpdateFlag of "1" are set.
                        if (GlobalConstant.enableFirmwareCheck) {
                            if (verUpdateFlag.equals("1")) {
                                CheckFirmware.getInstance();
                                CheckFirmware.enqueue(deviceItem);
                            }
                        }

                        if (deviceItem != null) {
                            // Stores the flag even when it is "0", so a device that stops
                            // reporting an update clears the earlier "1".
                            deviceItem.deviceProperty.versionUpdate = verUpdateFlag;
                            if(verUpdateFlag.equals("1")) {
                                // When an update is pending but newVersion is empty or starts with
                                // "0", it asks for the full rendering status and replaces
                                // deviceProperty with the parsed Status. That reply arrives later,
                                // so the rest of this handler still reads and writes the current
                                // deviceProperty object.
                                if (StringUtils.isEmpty(deviceItem.deviceProperty.newVersion) || deviceItem.deviceProperty.newVersion.startsWith("0")) {
                                    fetchRenderingState(refreshMediaRender(), new IDlnaQueryListener() {
                                        @Override
                                        public void onResult(Map resultMap) {
                                            {
                                                if (resultMap.containsKey("Status")) {
                                                    DeviceProperty property = DeviceProperty.fromJson(resultMap.get("Status").toString());
                                                    deviceItem.deviceProperty = property;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });
                                }
                            }
                            DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
                            // InternetAccess must be numeric. Otherwise parseInt throws, and the
                            // catch leaves everything after this point unapplied for this reply.
                            int internetStatus =Integer.parseInt(internet);

                            long cur = System.currentTimeMillis();
                            long diff = cur - lastUpdateTime;
                            // Inside the start-up window set by lastUpdateTime and timeoutMs, the
                            // parsed status is dropped and the earlier internet status stays.
                            if (diff > timeoutMs){
                                deviceItem.deviceProperty.setInternetStatus(internetStatus);
                            }
                            // The renderer's upnpVersion string picks between two update paths.
                            // Example: "999" takes the first branch and "1000" takes the second; a
                            // non-numeric value throws and aborts the update.
                            int upnp_version = Integer.parseInt(deviceItem.deviceProperty.upnpVersion);
                            // Below 1000: volume goes through setVolumeTimed without a device
                            // timestamp, and channel and loop mode are written on every reply.
                            if (upnp_version < 1000) {
                                deviceInfoExt.setSourceName(trackSource);
                                deviceInfoExt.setTrackSource(playMedium);
                                deviceInfoExt.setCoverUrl(trackURI);
                                deviceInfoExt.updatePlayStatusTimed(transportState);
                                deviceInfoExt.setVolumeTimed(Integer.parseInt(volume));
                                LogsUtil.logVerbose("APP-UI", "GetInfoEx upnp_version<1000");
                                deviceInfoExt.setPlayModeTimed(Integer.parseInt(loopMode));
                                deviceInfoExt.updatePositionTimed(ModelUtil.fromTimeString(relTime));
                                deviceInfoExt.setDuration(ModelUtil.fromTimeString(trackDuration));
                                deviceInfoExt.updateSlaveList(slaveList);
                                deviceInfoExt.updateAlbumInfo(trackMetaData);
                                deviceInfoExt.setChannel(Integer.parseInt(channel));
                                deviceInfoExt.updateBattery(Integer.parseInt(battPresent), Integer.parseInt(battLevel));
                            } else if (upnp_version >= 1000) {
                                deviceInfoExt.setCoverUrl(trackURI);
                                deviceInfoExt.setPlayModeTimed(Integer.parseInt(loopMode));
                                deviceInfoExt.setSourceName(trackSource);
                                deviceInfoExt.setTrackSource(playMedium);
                                deviceInfoExt.setCoverUrl(trackURI);
                                deviceInfoExt.updatePlayStatusTimed(transportState);
                                deviceInfoExt.updateSlaveList(slaveList);
                                deviceInfoExt.updateBattery(Integer.parseInt(battPresent), Integer.parseInt(battLevel));
                                deviceInfoExt.updatePositionTimed(ModelUtil.fromTimeString(relTime));
                                deviceInfoExt.setDuration(ModelUtil.fromTimeString(trackDuration));
                                deviceInfoExt.updateAlbumInfo(trackMetaData);
                                deviceInfoExt.updateVolumeWithTime(Integer.parseInt(volume), timeStamp);

                                // Only the first reply of this provider takes this path.
                                // firstUpdate is cleared before the writes, so a throw in the
                                // writes does not make the next reply repeat them.
                                if (firstUpdate) {
                                    firstUpdate = false;
                                    deviceInfoExt.setPlayModeTimed(Integer.parseInt(loopMode));
                                    deviceInfoExt.setChannel(Integer.parseInt(channel));
                                }
                            }

                        }


                    } catch (Exception e) {
                        // Exceptions from parsing are caught here. Model updates made before the
                        // failing step stay applied, and the caller's listener has already had
                        // onResult.
                        e.printStackTrace();
                    }
                }


                @Override
                public void onError(Throwable error) {
                    // A failed request reaches the caller's listener only here; the model is left
                    // unchanged.
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while issuing the request is passed to the listener in the same
            // form as an asynchronous failure.
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * 加载播放队列
     * 
     * @param instanceID 实例ID
     * @param listener 查询结果监听器
     */
    public void loadQueue(String instanceID, IDlnaQueryListener listener) {
        // A pass-through browse of the queue named by instanceID. The raw reply map or the error
        // goes straight to the caller, and the model is not touched.
        try {
            PlayQueueController.browseQueue(refreshMediaRender(), instanceID, new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * 刷新播放状态
     * 
     * 获取最新的播放状态信息
     * 
     * @param listener 查询结果监听器
     */
    public void refreshPlaybackState(IDlnaQueryListener listener) {
        // Does the same GetInfoEx parse as fetchPlaybackInfo, with these differences: it has no
        // string-cache step, no upnpVersion branching, no follow-up status fetch, and it does not
        // store versionUpdate. Volume always goes through updateVolumeWithTime, and channel is
        // written on every reply.
        try {
            AVTransportController.getInfoEx(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                    try {
                        String transportState = resultMap.get("CurrentTransportState").toString();
                        String trackDuration = resultMap.get("TrackDuration").toString();
                        String trackMetaData = resultMap.get("TrackMetaData").toString();
                        String trackURI = resultMap.get("TrackURI").toString();
                        String relTime = resultMap.get("RelTime").toString();
                        String loopMode = resultMap.get("LoopMode").toString();
                        String volume = resultMap.get("CurrentVolume").toString();
                        String timeStamp = "0";
                        if (resultMap.containsKey("TimeStamp")) {
                            timeStamp = resultMap.get("TimeStamp").toString();
                        }
                        // The same SubNum rule as fetchPlaybackInfo: a value below 2 re-subscribes
                        // the pooled provider for this uuid and resets the channel time.
                        if (resultMap.containsKey("SubNum")) {
                            int subNum = Integer.parseInt(resultMap.get("SubNum").toString());
                            if (subNum < 2) {
                                if (deviceItem != null) {
                                    DlnaServiceProvider dlnaServiceProvider = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid);
                                    if (dlnaServiceProvider == null) {
                                        dlnaServiceProvider = new DlnaServiceProvider(deviceItem);
                                        DlnaServiceProviderPool.getInstance().addProvider(deviceItem.uuid, dlnaServiceProvider);
                                    }
                                    dlnaServiceProvider.refreshSubscriptions();
                                    deviceItem.deviceInfoExt.setChannelTime("0");
                                }
                            }
                        }
                        String channel = resultMap.get("CurrentChannel").toString();
                        String slaveList = resultMap.get("SlaveList").toString();
                        String trackSource = resultMap.get("TrackSource").toString();
                        String playMedium = "";
                        if (resultMap.containsKey("PlayMedium")) {
                            playMedium = resultMap.get("PlayMedium").toString();
                        }

                        // Defaults for optional keys match those in fetchPlaybackInfo, so both
                        // handlers treat a missing key the same way.
                        String internet = "1";
                        if (resultMap.containsKey("InternetAccess")) {
                            internet = resultMap.get("InternetAccess").toString();
                        }

                        String battPresent = "0";
                        if (resultMap.containsKey("BatteryFlag")) {
                            battPresent = resultMap.get("BatteryFlag").toString();
                        }

                        String battLevel = "0";
                        if (resultMap.containsKey("BatteryPercent")) {
                            battLevel = resultMap.get("BatteryPercent").toString();
                        }

                        String verUpdateFlag = "0";
                        if (resultMap.containsKey("VerUpdateFlag")) {
                            verUpdateFlag = resultMap.get("VerUpdateFlag").toString();
                        }

                        if (GlobalConstant.enableFirmwareCheck) {
                            if (verUpdateFlag.equals("1")) {
                                CheckFirmware.getInstance();
                                CheckFirmware.enqueue(deviceItem);
                            }
                        }

                        if (deviceItem != null) {
                            DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
                            int internetStatus =Integer.parseInt(internet);

                            // Shares lastUpdateTime and timeoutMs with fetchPlaybackInfo, so both
                            // handlers ignore InternetAccess during the same start-up window.
                            long cur = System.currentTimeMillis();
                            long diff = cur - lastUpdateTime;
                            if (diff > timeoutMs){
                                deviceItem.deviceProperty.setInternetStatus(internetStatus);
                            }
                            // A single update path for all firmware versions. As in the other
                            // handler, a throw part way through leaves the earlier setters
                            // applied.
                            deviceInfoExt.setSourceName(trackSource);
                            deviceInfoExt.setTrackSource(playMedium);
                            deviceInfoExt.setCoverUrl(trackURI);
                            deviceInfoExt.updatePlayStatusTimed(transportState);
                            deviceInfoExt.updateVolumeWithTime(Integer.parseInt(volume), timeStamp);
                            deviceInfoExt.setPlayModeTimed(Integer.parseInt(loopMode));
                            deviceInfoExt.updatePositionTimed(ModelUtil.fromTimeString(relTime));
                            deviceInfoExt.setDuration(ModelUtil.fromTimeString(trackDuration));
                            deviceInfoExt.updateSlaveList(slaveList);
                            deviceInfoExt.updateAlbumInfo(trackMetaData);
                            deviceInfoExt.setChannel(Integer.parseInt(channel));
                            deviceInfoExt.updateBattery(Integer.parseInt(battPresent), Integer.parseInt(battLevel));
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * 获取播放位置信息
     * 
     * 获取当前播放的进度和时长
     */
    public void fetchPosition() {
        // Asks for position and duration only, so it is lighter than GetInfoEx. Replies are
        // dropped while positionSkipCount is non-negative.
        try {
            AVTransportController.getPositionInfo(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    // Each response is dropped while positionSkipCount is zero or more, and the
                    // count goes down by one each time. After resetPositionSkip() sets it to 2,
                    // three responses are dropped (2, 1, 0) and updates resume at -1. Because the
                    // field starts at 0, the first response after construction is also dropped.
                    if (positionSkipCount >= 0) {
                        positionSkipCount--;
                        return;
                    }

                    // Turns the raw map into elapsed and total seconds through cling's
                    // PositionInfo.
                    PositionInfo positionInfo = new PositionInfo(resultMap);
                    long RelTime = positionInfo.getTrackElapsedSeconds();
                    long TrackDuration = positionInfo.getTrackDurationSeconds();

                    if (deviceItem != null) {
                        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
                        // Elapsed equal to duration is shown as 0 of 0. Example: 240/240 becomes
                        // 0/0, which also stops the one-second ticker, since 0 < 0 is false. A
                        // real 0/0 reply is unchanged.
                        if (RelTime == TrackDuration) {
                            RelTime = 0;
                            TrackDuration = 0;
                        }
                        deviceInfoExt.updatePositionTimed(RelTime);
                        deviceInfoExt.setDuration(TrackDuration);
                    }

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取媒体信息
     * 
     * 获取当前播放媒体的信息，包括来源和封面地址
     */
    public void fetchMediaInfo() {
        // Each key is optional and applied on its own. CurrentURI goes to the cover URL, just as
        // TrackURI does in the info handlers, and CurrentURIMetaData is parsed as album metadata.
        try {
            AVTransportController.getMediaInfo(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (deviceItem != null) {
                        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
                        if (resultMap.containsKey("TrackSource")) {
                            String trackSource = resultMap.get("TrackSource").toString();
                            deviceInfoExt.setSourceName(trackSource);
                        }
                        if (resultMap.containsKey("CurrentURI")) {
                            String CurrentTrackURI = resultMap.get("CurrentURI").toString();
                            deviceInfoExt.setCoverUrl(CurrentTrackURI);
                            LogsUtil.logWarn("APP-UI", "CurrentTrackURI:" + CurrentTrackURI);
                        }
                        if (resultMap.containsKey("PlayMedium")) {
                            String PlayMedium = resultMap.get("PlayMedium").toString();
                            deviceInfoExt.setTrackSource(PlayMedium);
                        }
                        if (resultMap.containsKey("CurrentURIMetaData")) {
                            String metaData = resultMap.get("CurrentURIMetaData").toString();
                            deviceInfoExt.updateAlbumInfo(metaData);
                        }
                    }


                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * On success, the local position is reset to 0 at once so the bar does not keep showing the
     * old track's time. The reply map itself is not read.
     */
    public void playPrevious() {
        try {
            AVTransportController.previous(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {

                    if (deviceItem != null) {
                        // Skipped only when both isAlexa() and
                        // GlobalConstant.keepAlexaPositionOnSkip are true. Example: isAlexa() true
                        // with the flag false still resets to 0.
                        if (!(deviceItem.deviceInfoExt.isAlexa() && GlobalConstant.keepAlexaPositionOnSkip)) {
                            deviceItem.deviceInfoExt.updatePositionTimed(0);
                        }
                    }
                    onStateChanged();

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as playPrevious, with the controller's next request instead of previous.
     */
    public void playNext() {
        try {
            AVTransportController.next(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    // The same position-reset rule as in playPrevious.
                    if (deviceItem != null) {
                        if (!(deviceItem.deviceInfoExt.isAlexa() && GlobalConstant.keepAlexaPositionOnSkip)) {
                            deviceItem.deviceInfoExt.updatePositionTimed(0);
                        }
                    }
                    onStateChanged();

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends the controller's seekForward request to the renderer; the reply and any error are not
     * used.
     */
    public void resetLoopMode() {
        try {
            AVTransportController.seekForward(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (deviceItem != null) {

                    }
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends the controller's seekBackward request; the reply and any error are not used.
     */
    public void resetShuffleMode() {
        try {
            AVTransportController.seekBackward(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (deviceItem != null) {

                    }
                }

                @Override
                public void onError(Throwable error) {

                }


            });
        } catch (Exception e) {
        }
    }


    /**
     * 移除播放队列项目
     * 
     * @param contextData 上下文数据
     * @param listener 查询结果监听器
     */
    public void removeQueueItem(String contextData, IDlnaQueryListener listener) {
        // Calls the controller's deleteQueue with contextData and passes the reply on. Unlike
        // deleteQueue, an exception thrown while issuing the request is swallowed, so the listener
        // hears nothing in that case.
        try {
            PlayQueueController.deleteQueue(contextData, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 跳转到指定时间（秒）
     * 
     * @param seconds 目标时间（秒）
     */
    public void seekToSeconds(int seconds) {
        // Splits seconds into hours, minutes and seconds for the RelTime string. Example: 3725 → 1
        // h, (3725−3600)/60 = 2 min, 3725−3600−120 = 5 s → "01:02:05". %02d pads to at least two
        // digits, so 100 hours prints as "100".
        try {
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60;
            int secsRemaining = seconds - hours * 3600 - minutes * 60;
            String relTime = String.format("%02d:%02d:%02d", hours, minutes, secsRemaining);
            AVTransportController.seek(relTime, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置音量
     * 
     * @param volume 目标音量值
     */
    public void setVolume(int volume) {
        try {
            // Passes the int volume widened to long; the reply is not read. The model's volume
            // changes only through RenderingControl events or polling.
            RenderingController.setVolume((long) volume, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 刷新传输状态
     * 
     * 获取设备的传输状态（播放/暂停/停止）
     */
    public void refreshTransportState() {
        // Reads TransportInfo through cling and copies only the transport state value into
        // deviceInfoExt.
        try {
            AVTransportController.getTransportInfo(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    TransportInfo info = new TransportInfo(resultMap);
                    TransportState tstate = info.getCurrentTransportState();
                    LogsUtil.logInfo("APP-UI", "transportInfo " + deviceItem.name + "transportState:" + tstate.getValue());
                    if (deviceItem != null) {
                        deviceItem.deviceInfoExt.updatePlayStatusTimed(tstate.getValue());
                    }

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * On success, duration and position are set to 0, so the old track's progress is cleared. The
     * one-second ticker stays idle (0 < 0 is false) until a poll or AVTransport event brings the
     * new duration.
     */
    public void playQueueIndex(String listId, int index) {
        try {
            PlayQueueController.playQueueWithIndex(listId, index, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (deviceItem != null) {
                        deviceItem.deviceInfoExt.setDuration(0);
                        deviceItem.deviceInfoExt.updatePositionTimed(0);
                    }

                    onStateChanged();
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /** 状态变化后的回调，目前不做处理 */
    private void onStateChanged() {
    }

    /**
     * Sends the loop mode to the queue service without reading the reply. The model's play mode
     * follows from the PlayQueue LoopMpde event or the next poll.
     */
    public void setPlayMode(int playMode) {
        try {
            PlayQueueController.setQueueLoopMode(playMode, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Calls the controller's replaceQueue with queueName and passes the reply or error on,
     * including exceptions thrown while issuing the request.
     */
    public void saveQueue(String queueName, IDlnaQueryListener listener) {
        try {
            PlayQueueController.replaceQueue(queueName, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }


    /**
     * Uses cling directly instead of a controller helper. It resolves the renderer, finds the
     * PlayQueue service by its service id, and checks that the BrowseQueue action is declared,
     * each step failing early with its own message. Those early failures call the listener without
     * a null check, so a non-null listener is required.
     */
    public void browsePandoraQueue(final IQueryPandoraQueue listener) {
        mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            listener.onFailure(new Exception("BrowseQueue mediaRender Failed."));
            return;
        }
        Service playService = mediaRender.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        if (playService == null) {
            listener.onFailure(new Exception("BrowseQueue findService Failed."));
            return;
        }
        if (playService.getAction("BrowseQueue") == null) {
            listener.onFailure(new Exception("BrowseQueue getAction Failed."));
            return;
        }
        // The anonymous subclass maps cling's failure to onFailure and parses the result object's
        // string form into a SourceItemPandora.
        BrowseQueuePandora callbackQueue = new BrowseQueuePandora(playService) {
            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse, String paramString) {
                if (listener != null) {
                    listener.onFailure(new Exception(paramString));
                }
            }

            @Override
            public void onQueueResult(String paramString, Object paramObject) {
                // Parsing happens before the listener null check, so a null listener still pays
                // for the parse.
                String SourceItem = paramObject.toString();
                SourceItemPandora itemPandora = PandoraQueueController.parse(SourceItem);
                if (listener != null) {
                    listener.onSuccess(itemPandora);
                }
            }
        };
        // Only queues the callback. If the control point is unavailable, nothing runs and the
        // listener is never called.
        executeCallback(callbackQueue);
    }

    /**
     * The same three early checks as browsePandoraQueue, but the reply is parsed only when a
     * listener is present.
     */
    public void browseDoubanQueue(final IQueryDoubanQueue listener) {
        mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            listener.onFailure(new Exception("BrowseDoubanQueue mediaRender Failed."));
            return;
        }
        Service playService = mediaRender.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        if (playService == null) {
            listener.onFailure(new Exception("BrowseDoubanQueue findService Failed."));
            return;
        }
        if (playService.getAction("BrowseQueue") == null) {
            listener.onFailure(new Exception("BrowseDoubanQueue getAction Failed."));
            return;
        }
        BrowseQueueDouban callbackQueue = new BrowseQueueDouban(playService) {
            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse, String paramString) {
                if (listener != null) {
                    listener.onFailure(new Exception(paramString));
                }
            }

            @Override
            public void onQueueResult(String paramString, Object paramObject) {
                if (listener != null) {
                    String content = paramObject.toString();
                    SourceItemDouban itemDouban = DoubanQueueController.parse(content);
                    listener.onSuccess(itemDouban);
                }
            }
        };
        executeCallback(callbackQueue);
    }

    /**
     * Invokes the SetSongsRecord action with name and content after the same renderer, service and
     * action checks. success calls the listener without a null check, so a non-null listener is
     * required on every path.
     */
    public void setSongsRecord(String name, final String content, final ISetSongsRecordListener listener) {
        mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            listener.onFailure(new Exception("SetSongsRecord mediaRender Failed."));
            return;
        }
        Service playService = mediaRender.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        if (playService == null) {
            listener.onFailure(new Exception("SetSongsRecord findService Failed."));
            return;
        }
        if (playService.getAction("SetSongsRecord") == null) {
            listener.onFailure(new Exception("SetSongsRecord getAction Failed."));
            return;
        }
        DoubanSetSongsRecord callback = new DoubanSetSongsRecord(playService, name, content) {
            @Override
            public void success(ActionInvocation paramActionInvocation) {
                listener.onSuccess(paramActionInvocation);
            }

            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse, String paramString) {
                if (listener != null) {
                    listener.onFailure(new Exception(paramString));
                }
            }
        };
        executeCallback(callback);
    }

    /**
     * The same lookup and check sequence as the other BrowseQueue variants. The result string is
     * parsed into a TotalQueueItem before being handed on.
     */
    public void browseTotalQueue(final IQueryTotalQueue listener) {
        mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            listener.onFailure(new Exception("BrowseQueue mediaRender Failed."));
            return;
        }
        Service playService = mediaRender.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        if (playService == null) {
            listener.onFailure(new Exception("BrowseQueue findService Failed."));
            return;
        }
        if (playService.getAction("BrowseQueue") == null) {
            listener.onFailure(new Exception("BrowseQueue getAction Failed."));
            return;
        }
        BrowseQueueTotal callbackQueue = new BrowseQueueTotal(playService) {
            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse, String paramString) {
                if (listener != null) {
                    listener.onFailure(new Exception(paramString));
                }
            }

            @Override
            public void onQueueResult(String paramString, Object paramObject) {
                String content = paramObject.toString();
                TotalQueueItem itemTotal = TotalQueueController.parse(content);
                if (listener != null) {
                    listener.onSuccess(itemTotal);
                }
            }
        };
        executeCallback(callbackQueue);
    }

    /**
     * Forwards the controller's browse reply only when the map contains "Result". A reply without
     * it produces neither onResult nor onError, so the caller may never be called back.
     */
    public void getQueueResult(final IDlnaQueryListener listener) {
        try {
            PlayQueueController.browseSpotifyList(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        if (resultMap != null && resultMap.containsKey("Result")) {
                            listener.onResult(resultMap);
                        }
                    }

                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * The same checks again. The result string is parsed with CurrentQueueController.parseQueue
     * only when a listener is present.
     */
    public void browseCurrentQueue(final IQueryCurrentQueue listener) {
        mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            listener.onFailure(new Exception("BrowseQueue mediaRender Failed."));
            return;
        }
        Service playService = mediaRender.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        if (playService == null) {
            listener.onFailure(new Exception("BrowseQueue findService Failed."));
            return;
        }
        if (playService.getAction("BrowseQueue") == null) {
            listener.onFailure(new Exception("BrowseQueue getAction Failed."));
            return;
        }
        BrowseQueueCurrent callbackQueue = new BrowseQueueCurrent(playService) {
            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse, String paramString) {
                if (listener != null) {
                    listener.onFailure(new Exception(paramString));
                }
            }

            @Override
            public void onQueueResult(String paramString, Object paramObject) {
                String content = paramObject.toString();
                if (listener != null) {
                    SourceCurrentQueueItem itemCurrent = CurrentQueueController.parseQueue(content);
                    listener.onSuccess(itemCurrent);
                }
            }
        };
        executeCallback(callbackQueue);
    }

    /**
     * Goes through the controller's USB-disk browse instead of a cling callback. It reads the
     * "QueueContext" entry and parses it as a current-queue item; errors, including exceptions
     * thrown while issuing the request, go to onFailure.
     */
    public void fetchCurrentQueue(final IQueryCurrentQueue listener) {
        try {
            PlayQueueController.browseQueueUSBDisk(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        String content = resultMap.get("QueueContext").toString();
                        SourceCurrentQueueItem itemTotal = CurrentQueueController.parseQueue(content);
                        listener.onSuccess(itemTotal);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onFailure(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    /**
     * Sends queueContext to the controller's appendTracksInQueue. The outcome is only logged, and
     * nobody is notified.
     */
    public void appendToQueue(String queueContext) {
        try {
            PlayQueueController.appendTracksInQueue(queueContext, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    LogsUtil.logVerbose("APP-UI", "append Success");
                }

                @Override
                public void onError(Throwable error) {
                    LogsUtil.logVerbose("APP-UI", "append Fail");

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Always asks for the index of the queue named "CurrentQueue" and passes the raw reply on.
     */
    public void getCurrentQueue(IDlnaQueryListener listener) {
        try {
            PlayQueueController.getQueueIndex("CurrentQueue", refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }


    /**
     * Calls the controller's appendTracksInQueueEx for instanceID with startIndex and
     * numberOfTracks, and passes the reply or error to the listener.
     */
    public void fetchQueueRange(String instanceID, int startIndex, int numberOfTracks, IDlnaQueryListener listener) {
        try {
            PlayQueueController.appendTracksInQueueEx(instanceID, startIndex, numberOfTracks, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Calls the controller's removeTracksInQueue on the queue named "CurrentQueue" with startIndex
     * and numberOfTracks, and forwards the reply or error.
     */
    public void fetchCurrentQueueRange(int startIndex, int numberOfTracks, IDlnaQueryListener listener) {
        try {
            PlayQueueController.removeTracksInQueue("CurrentQueue", startIndex, numberOfTracks, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Creates the queue first. Only on success does it send playQueueIndex(uriList, index) and
     * then appendToQueue(contentList). Both follow-ups are sent from the same callback without
     * waiting for each other, and a create failure is only logged.
     */
    public void createQueueAndPlay(String name, final String contentList, final String uriList, final int index) {
        try {
            PlayQueueController.createQueue(name, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    LogsUtil.logVerbose("APP-UI", "create Queue Success");
                    playQueueIndex(uriList, index);
                    appendToQueue(contentList);
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                    LogsUtil.logVerbose("APP-UI", "create Queue Fail");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same sequence as createQueueAndPlay. The listener's onResult fires right after the two
     * follow-ups are sent, not after they finish, so it only confirms that the queue was created.
     */
    public void createQueueAndNotify(String name, final String contentList, final String uriList, final int index, final IDlnaQueryListener listener) {
        try {
            PlayQueueController.createQueue(name, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    playQueueIndex(uriList, index);
                    appendToQueue(contentList);
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }

                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends queueContext through the controller's backUpQueue. There is no try/catch, so an
     * exception thrown while issuing the request propagates to the caller instead of reaching the
     * listener.
     */
    public void loadQueueItems(String queueContext, final IDlnaQueryListener listener) {
        PlayQueueController.backUpQueue(queueContext, refreshMediaRender(), new IDlnaQueryListener() {
            @Override
            public void onResult(Map resultMap) {
                if (listener != null) {
                    listener.onResult(resultMap);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void deleteQueue(String queueName, IDlnaQueryListener listener) {
        try {
            PlayQueueController.deleteQueue(queueName, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Builds a backup queue context from info.source: one builder for the radio source, another
     * for the two sources checked next, and an empty context for any other source. After the
     * backup succeeds it writes keyItemList as the key mapping; startIndex is not read.
     */
    public void playListInfo(final ListInfoItem info, final List<KeyItem> keyItemList, int startIndex, final IDlnaQueryListener listener) {
        final String queueContext;
        if (info.source.equals("iHeartRadio")) {
            queueContext = BackupQueueConstants.getBackupQueueContextForRadio(info);
        } else if (info.source.equals("Rhapsody") || info.source.equals("AldiLife")) {
            queueContext = BackupQueueConstants.getBackupQueueContextRhapsody(info, null);
        } else {
            queueContext = "";
        }
        loadQueueItems(queueContext, new IDlnaQueryListener() {
            @Override
            public void onResult(Map resultMap) {
                // The outer listener gets the key-mapping reply, not the backup reply, so its
                // onResult means both steps succeeded.
                saveKeyMapping(keyItemList, listener);
            }

            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * A non-blank remark names a queue that is deleted first, and the backup is built only after
     * that delete succeeds. A blank remark skips the delete. A null info or null remark does
     * nothing at all, and the listener is never called.
     */
    public void playAlbumList(final ListInfoItem info, List<AlbumInfo> albumInfoList, final List<KeyItem> keyItemList, int startIndex, final IDlnaQueryListener listener) {
        if (info != null) {
            String queueName = info.getRemark();
            if (queueName != null) {
                if (queueName.trim().length() > 0) {
                    deleteQueue(queueName, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map resultMap) {
                            final String queueContext;
                            // Picks the backup context builder by info.source. Any source not
                            // matched by the chain falls through to getTTPODBackupQueueContext;
                            // for example an unlisted source name uses that default builder.
                            if (info.source.equals("Tidal")) {
                                queueContext = BackupQueueConstants.getTidalBackupQueueContext(info, albumInfoList);
                            } else if (info.source.equals("MyFavouriteQueue") || info.source.equals(IPlayQueueType.ttpodSearchName) || info.source.equals("WiimuCustomList") || info.source.equals("iHeartRadio") || info.source.equals("RecentlyQueue")) {
                                queueContext = BackupQueueConstants.getOtherCustomBackupQueueContext(info, albumInfoList);
                            } else if (info.source.equals("Qingtingfm")) {
                                queueContext = BackupQueueConstants.getQingtingfmBackupQueueContext(info, albumInfoList);
                            } else if (info.source.equals("USBDiskQueue")) {
                                queueContext = BackupQueueConstants.getTFCardBackupQueueContext(info, albumInfoList);
                            } else if (info.source.equals("Qobuz")) {
                                queueContext = BackupQueueConstants.getQobuzBackupQueueContext(info, albumInfoList);
                            } else {
                                queueContext = BackupQueueConstants.getTTPODBackupQueueContext(info, albumInfoList);
                            }
                            // Chains backup and then key mapping, so the caller's onResult reports
                            // the key-mapping write. An error at either step goes to onError.
                            loadQueueItems(queueContext, new IDlnaQueryListener() {
                                @Override
                                public void onResult(Map resultMap) {
                                    saveKeyMapping(keyItemList, listener);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    error.printStackTrace();
                                    if (listener != null) {
                                        listener.onError(error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            if (listener != null) {
                                listener.onError(error);
                            }
                        }
                    });
                } else {
                    // The same source-to-builder choice as in the delete branch, run at once
                    // because there is no named queue to delete.
                    final String queueContext;
                    if (info.source.equals("Tidal")) {
                        queueContext = BackupQueueConstants.getTidalBackupQueueContext(info, albumInfoList);
                    } else if (info.source.equals("MyFavouriteQueue") || info.source.equals(IPlayQueueType.ttpodSearchName) || info.source.equals("WiimuCustomList") || info.source.equals("iHeartRadio") || info.source.equals("RecentlyQueue")) {
                        queueContext = BackupQueueConstants.getOtherCustomBackupQueueContext(info, albumInfoList);
                    } else if (info.source.equals("Qingtingfm")) {
                        queueContext = BackupQueueConstants.getQingtingfmBackupQueueContext(info, albumInfoList);
                    } else if (info.source.equals("USBDiskQueue")) {
                        queueContext = BackupQueueConstants.getTFCardBackupQueueContext(info, albumInfoList);
                    } else if (info.source.equals("Qobuz")) {
                        queueContext = BackupQueueConstants.getQobuzBackupQueueContext(info, albumInfoList);
                    } else {
                        queueContext = BackupQueueConstants.getTTPODBackupQueueContext(info, albumInfoList);
                    }
                    loadQueueItems(queueContext, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map resultMap) {
                            saveKeyMapping(keyItemList, listener);
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            if (listener != null) {
                                listener.onError(error);
                            }
                        }
                    });
                }
            }
        }
    }

    public interface IBrowseQueueDoubanListener {


    }

    public interface IPresetQueueListener {

    }

    /**
     * The device's reply "Result" is taken as the new preset id. index is 1-based: index 3 renames
     * list.get(2) to the id plus a timestamp tag, and then the whole list is written with
     * saveKeyMapping. A blank id reports an error, and the listener is called without null checks
     * on those paths.
     */
    public void setPresetKey(final List<KeyItem> list, final int index, final IDlnaQueryListener listener) {
        try {
            KeyMappingController.setSpotifyPreset(refreshMediaRender(), index, new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    Object object = resultMap.get("Result");
                    String presetID = object.toString();
                    if (presetID != null && presetID.trim().length() > 0) {
                        KeyItem keyItem = list.get(index - 1);
                        keyItem.name = presetID + PresetModeItem.generateTimestampTag();
                        saveKeyMapping(list, listener);

                    } else {
                        listener.onError(new Exception("Set Spotify Preset Failed."));
                    }

                }

                @Override
                public void onError(Throwable error) {
                    listener.onError(error);

                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Sends a backup request with an empty queue context and forwards its reply; item is not read.
     */
    public void clearPresets(PresetModeItem item, IDlnaQueryListener listener) {
        loadQueueItems("", listener);
    }

    /**
     * Uses the same remark rule as playAlbumList (delete the named queue first when the remark is
     * non-blank). It then sends the two backup-capable source groups through playListInfo, which
     * backs up and then saves, and every other source straight to saveKeyMapping.
     */
    public void playPresetList(final ListInfoItem item, final List<KeyItem> keyItemList, final int index, final IDlnaQueryListener listener) {

        if (item != null) {
            String queueName = item.getRemark();
            if (queueName != null) {
                if (queueName.trim().length() > 0) {
                    deleteQueue(queueName, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map resultMap) {
                            // The first source group also needs
                            // GlobalConstant.iHeartRadioBackupQueue. When that flag is false, the
                            // source takes the plain saveKeyMapping path.
                            if (item.source.equals("iHeartRadio") && GlobalConstant.iHeartRadioBackupQueue) {
                                playListInfo(item, keyItemList, index, listener);
                            } else if (item.source.equals("Rhapsody") || item.source.equals("AldiLife")) {
                                playListInfo(item, keyItemList, index, listener);
                            } else {
                                saveKeyMapping(keyItemList, listener);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            if (listener != null) {
                                listener.onError(error);
                            }
                        }
                    });
                } else {
                    if (item.source.equals("iHeartRadio") && GlobalConstant.iHeartRadioBackupQueue) {
                        playListInfo(item, keyItemList, index, listener);
                    } else if (item.source.equals("Rhapsody") || item.source.equals("AldiLife")) {
                        playListInfo(item, keyItemList, index, listener);
                    } else {
                        saveKeyMapping(keyItemList, listener);
                    }
                }
            }
        }
    }

    /**
     * A pass-through read of the device's key mapping. Parsing the reply is left to the caller.
     */
    public void fetchPresets(final IDlnaQueryListener listener) {
        try {
            KeyMappingController.getKeyMapping(refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Serialises the list with KeyMappingQueueConstants.toXml, logs it, and writes it to the
     * device. An exception from serialisation reaches the listener as onError.
     */
    public void saveKeyMapping(List<KeyItem> keyItemList, IDlnaQueryListener listener) {
        try {
            String xml = KeyMappingQueueConstants.toXml(keyItemList);
            LogsUtil.logVerbose("APP-UI", "preset.xml: " + xml);
            KeyMappingController.setKeyMapping(xml, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Same as saveKeyMapping but serialises with toXmlWithActionFlag. Both methods write through
     * the same setKeyMapping call.
     */
    public void saveKeyMappingList(List<KeyItem> keyItemList, IDlnaQueryListener listener) {
        try {
            String xml = KeyMappingQueueConstants.toXmlWithActionFlag(keyItemList);
            LogsUtil.logVerbose("APP-UI", "preset.xml: " + xml);
            KeyMappingController.setKeyMapping(xml, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                    if (listener != null) {
                        listener.onResult(resultMap);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }


    /**
     * The mute value is sent as given and the reply is not read; the model's mute state is not
     * changed here.
     */
    public void setMute(int newMute) {
        try {
            RenderingController.setMute(newMute, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置声道（取值与 CurrentChannel 相同）
     */
    public void setChannel(int channel) {
        // Sends the channel without touching the model. deviceInfoExt.setChannel is updated later
        // by the Channel event or polling.
        try {
            RenderingController.setChannel(channel, refreshMediaRender(), new IDlnaQueryListener() {
                @Override
                public void onResult(Map resultMap) {
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it works on any renderer passed in, as fetchPlaybackInfo does with the refreshed
     * one. The listener is passed straight through, and only an exception thrown while issuing the
     * request is caught here.
     */
    public static void fetchRenderingState(Device mediaRender, IDlnaQueryListener listener) {
        try {
            RenderingController.getStatus(mediaRender, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }



    /** 重试次数上限 */
    final int maxRetries = 4;

    /** PlayQueue 服务ID */
    final String playQueueServiceId = "urn:wiimu-com:serviceId:PlayQueue";

    /**
     * 刷新 UPNP 订阅
     * <p>重新订阅 AVTransport、RenderingControl、PlayQueue 服务</p>
     */
    public void refreshSubscriptions() {
        // Opens the three subscriptions in order. Each one returns quietly if the renderer or its
        // service is missing, so one failing does not stop the others. Each call creates new
        // subscription callbacks, and the shown code does not end earlier ones.
        subscribeAVTransport();
        subscribeRenderingControl();
        subscribePlayQueue();
    }

    /** AVTransport 服务重试计数 */
    int avTransportRetries = 0;

    /**
     * 订阅 AVTransport 服务
     * <p>订阅播放状态变化事件，包括：</p>
     * <ul>
     *   <li>传输状态（播放/暂停/停止）</li>
     *   <li>播放时长</li>
     *   <li>元数据信息</li>
     * </ul>
     */
	public void subscribeAVTransport() {
        // 检查重试次数是否超限
        if (avTransportRetries > maxRetries) {
            // Retry bound: each failure increments the counter and calls this method again at
            // once. Trace: attempts run at counts 0, 1, 2, 3 and 4; the fifth failure makes it 5,
            // which is above maxRetries (4), so the counter resets to 0 and subscribing stops
            // after five attempts.
            avTransportRetries = 0;
            return;
        }
        this.mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            LogsUtil.logVerbose("UPNP-SEARCH", "mediaRender == null makeDlnaSubscriptionAVTransport");
            return;
        }
        // The service is found by its UDA service id, unlike ServiceScanner, which searches by
        // service type.
        Service service = mediaRender.findService(new UDAServiceId("AVTransport"));
        if (service == null) {
            LogsUtil.logVerbose("UPNP-SEARCH", "service == null makeDlnaSubscriptionAVTransport");
            return;
        }
        // The subscription callback is built fresh on each attempt, and each retry after a failure
        // builds another one.
        SubscriptionCallback scb = new SubscriptionCallback(service) {
            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                // The retry is started from inside the failure callback, so the attempts run one
                // after another rather than in parallel.
                LogsUtil.logInfo("APP-UI", "subscriptionAVTransport:Subscription:failed +" + deviceItem);
                avTransportRetries++;
                subscribeAVTransport();
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
            	LogsUtil.logInfo("subscription", "AVTransport:Subscription:missed:" + subscription.getSubscriptionId());
            }

            // Synchronized on this callback object, so two events for the same subscription are
            // never parsed at the same time.
            @Override
            protected synchronized void eventReceived(GENASubscription subscription) {
                // Any event counts as proof the subscription works, so the retry budget starts
                // over from zero.
                avTransportRetries = 0;
                LogsUtil.logInfo("subscription", "AVTransport:Subscription:eventReceived:" + subscription.getCurrentValues());
                Map<String, String> subMap = SubscriptionController.parseAVTransportEvent(subscription);
                if (subMap != null) {
                    try {
                        // A track change is recognised by a duration or metadata key. It updates
                        // state, source, metadata and duration together; the other branch handles
                        // state-only events.
                        if (subMap.containsKey("CurrentTrackDuration") || subMap.containsKey("CurrentTrackMetaData")) {
                            String playbackStorageMedium = subMap.get("PlaybackStorageMedium");
                            String transportState = subMap.get("TransportState");
                            String channelTitle = subMap.get("TrackSource");
                            String trackMetaData = subMap.get("CurrentTrackMetaData");
                            String trackDuration = subMap.get("CurrentTrackDuration");
                            try {
                                if (deviceItem != null) {
                                    deviceItem.deviceInfoExt.updatePlayStatusTimed(transportState);
                                    if (playbackStorageMedium != null) {
                                        deviceItem.deviceInfoExt.setTrackSource(playbackStorageMedium);
                                    }
                                    if (channelTitle != null) {
                                        // The source name arrives XML-escaped inside the event and
                                        // is unescaped before storing.
                                        deviceItem.deviceInfoExt.setSourceName(XmlUtilPlayQueue.unescapeXml(channelTitle));
                                    }
                                    if (trackMetaData != null) {
                                        // The metadata is unescaped once more before
                                        // updateAlbumInfo parses it, because the event carries it
                                        // as escaped text.
                                        trackMetaData = PlayQueueXmlCreator.XMLUtil.unescapeXml(trackMetaData);
                                        deviceItem.deviceInfoExt.updateAlbumInfo(trackMetaData);
                                    }
                                    if (trackDuration != null) {
                                        // A new track starts at position 0 with the reported
                                        // duration until the next position report.
                                        long durationSeconds = ModelUtil.fromTimeString(trackDuration);
                                        deviceItem.deviceInfoExt.updatePositionTimed(0);
                                        deviceItem.deviceInfoExt.setDuration(durationSeconds);
                                    }
                                    // A CurrentTrack value is forwarded to the slide menu as a
                                    // CurrentIndex play-queue message for this device.
                                    if(subMap.containsKey("CurrentTrack")) {
                                        String currentTrack = subMap.get("CurrentTrack");
                                        PlayQueueMessage message = new PlayQueueMessage(deviceItem.uuid, PlayQueueMessage.PlayQueueMessageType.CurrentIndex, currentTrack);
                                        if (message != null) {
                                            MenuSlideInstaller.getInstance().notifyPlayQueueChanged(message);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (subMap.containsKey("TransportState")) {
                            // A state event that carries a seek target also moves the position
                            // there. Example: "00:01:30" gives 90 seconds.
                            if (subMap.containsKey("A_ARG_TYPE_SeekTarget")) {
                                String transportState = subMap.get("TransportState");
                                long relTimeLong = ModelUtil.fromTimeString(subMap.get("A_ARG_TYPE_SeekTarget"));
                                if (deviceItem != null) {
                                    deviceItem.deviceInfoExt.updatePlayStatusTimed(transportState);
                                    deviceItem.deviceInfoExt.updatePositionTimed(relTimeLong);
                                }
                            }else if(subMap.containsKey("CurrentTrackDuration")){
                                String transportState = subMap.get("TransportState");
                                long duration = ModelUtil.fromTimeString(subMap.get("CurrentTrackDuration"));
                                if (deviceItem != null) {
                                    deviceItem.deviceInfoExt.updatePlayStatusTimed(transportState);
                                    deviceItem.deviceInfoExt.setDuration(duration);
                                }
                            } else {
                                String transportState = subMap.get("TransportState");
                                if (deviceItem != null) {
                                    deviceItem.deviceInfoExt.updatePlayStatusTimed(transportState);
                                }
                            }

                        } else if (subMap.containsKey("TransportState")) {
                            subMap.containsKey("A_ARG_TYPE_SeekTarget");
                        }
                    } catch (Exception stopException) {

                    }
                    // Logged after every parsed event, whether or not a branch matched.
                    LogsUtil.logInfo("subscription", "\nAVTransport:Subscription:received---- parse end---");
                }
            }

            @Override
            protected void established(GENASubscription subscription) {
            	LogsUtil.logInfo("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
            	LogsUtil.logInfo("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
            }
        };
        // Queues the subscription. If the control point is unavailable, nothing is sent and no
        // retry happens.
        executeCallback(scb);
    }

    /** RenderingControl 服务重试计数 */
    int renderingControlRetries = 0;

    /**
     * 标记接下来的位置更新需要跳过
     */
    public void resetPositionSkip() {
        // Overwrites whatever count is in progress. For example, if one reply has already been
        // dropped (count 1), calling this again sets it back to 2 and restarts the window.
        positionSkipCount = 2;
    }

    /**
     * 增加事件跳过计数
     */
    public void incrementEventSkip() {
    	// Adds 2 only while the count is below 2. Trace: 0 → 2, 1 → 3, and 2 or more stays as it
    	// is.
    	int maxSkipCount = 2;
        if (eventSkipCount < maxSkipCount) {
            eventSkipCount += 2;
        }
    }

    /**
     * 订阅 RenderingControl 服务
     * <p>订阅音量变化、静音状态等事件</p>
     */
    private void subscribeRenderingControl() {
    	// The same retry scheme as subscribeAVTransport with its own counter: five attempts at
    	// most, then a reset to 0.
    	SubscriptionCallback scb = null;
    	if (renderingControlRetries > maxRetries) {
            renderingControlRetries = 0;
            return;
        }
        this.mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            LogsUtil.logVerbose("UPNP-SEARCH",
                    "mediaRender is null makeDlnaSubscriptionRenderingControl");
            return;
        }
        Service service = mediaRender.findService(new UDAServiceId("RenderingControl"));
        if (service == null) {
            LogsUtil.logVerbose("UPNP-SEARCH",
                    "service is null makeDlnaSubscriptionRenderingControl");
            return;
        }
        scb = new SubscriptionCallback(service) {

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus,
                    Exception exception, String defaultMsg) {
            	// Retries from inside the failure callback, like the AVTransport subscription.
            	LogsUtil.logInfo("subscription", "RenderingControl " + "Subscription failed  :" + deviceItem.label );
                renderingControlRetries++;
                subscribeRenderingControl();
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
            	LogsUtil.logInfo("subscription", "RenderingControl:Subscription:missed:" + subscription.getSubscriptionId());
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
            	// Any received event resets the retry counter.
            	renderingControlRetries = 0;
            	 Map<String, String> resultMap = SubscriptionController.parseRenderingControlEvent(subscription);
                 if (resultMap != null) {
                     try {
                         // A standalone check, not part of the chain below. An event with only
                         // NextInvalid broadcasts the skip-limit hint with this uuid and then
                         // falls into the final else.
                         if (resultMap.containsKey("NextInvalid")) {
                             String limitHint = resultMap.get("NextInvalid");
                             Intent intent = new Intent("alexa pandora skip limit");
                             intent.putExtra("skip_limit_hint", limitHint);
                             intent.putExtra("uuid", deviceItem.uuid);
                             WAApplication.instance.sendBroadcast(intent);
                         }
                         // Volume is applied only when Mute and Volume arrive together. A
                         // non-numeric volume throws and is caught at the end of the handler.
                         if (resultMap.containsKey("Mute") && resultMap.containsKey("Volume")) {
                             String volume = resultMap.get("Volume");
                             int intValue = Integer.parseInt(volume);

                             // The same version split as fetchPlaybackInfo: below 1000 the volume
                             // is stored untimed, and 1000 or above it is stored with the event's
                             // TimeStamp, defaulting to "0".
                             int upnpVersion = Integer.parseInt(deviceItem.deviceProperty.upnpVersion);
                             if (upnpVersion < 1000) {
                                 if (deviceItem != null) {
                                     deviceItem.deviceInfoExt.setVolumeTimed(intValue);
                                 }
                             } else if (upnpVersion >= 1000) {
                                 String timeStamp = "0";
                                 if (resultMap.containsKey("TimeStamp")) {
                                     timeStamp = resultMap.get("TimeStamp").toString();
                                 }
                                 if (deviceItem != null) {
                                     deviceItem.deviceInfoExt.updateVolumeWithTime(intValue, timeStamp);
                                 }
                             }
                             // Broadcasts the volume-update intent and refreshes the menu after
                             // every volume change.
                             WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                             deviceItem.deviceInfoExt.refreshMenu();

                         }else if (resultMap.containsKey("slave_rm")) {
                             String prompt = resultMap.get("slave_rm");
                             LogsUtil.logVerbose("slave_rm", "slave_rm:" + prompt);
                         }else if (resultMap.containsKey("slave_add")) {
                             String prompt = resultMap.get("slave_add");
                             LogsUtil.logVerbose("slave_add", "slave_add:" + prompt);
                         }else if (resultMap.containsKey("SlaveMask")) {
                             String prompt = resultMap.get("SlaveMask");
                             DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
                             if (item != null){
                                 item.pendingMask = prompt.equals("0") ? "unmask" : "mask";
                                 deviceItem.pendingMask = prompt.equals("0") ? "unmask" : "mask";
                             }
                             MenuRightFragInstaller.getInstance().notifyDeviceAdded();
                         }else if (resultMap.containsKey("Channel")) {
                             String value = resultMap.get("Channel");
                             int intValue = 0;
                             if (deviceItem != null) {
                                 // "0" maps to 0, "1" to 1, and every other value to 2. Example:
                                 // "2" → 2, and "5" also → 2.
                                 intValue = value.equals("0") ? 0 : value.equals("1") ? 1 : 2;
                                 deviceItem.deviceInfoExt.setChannel(intValue);
                             }
                             WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                         }else if (resultMap.containsKey("Slave")) {
                             LogsUtil.logVerbose("APP-UI",  "MC.containsKey(Slave)");
                             if (resultMap.containsKey("slaveUUID")) {
                                 String UUID = resultMap.get("slaveUUID");
                                 if (resultMap.containsKey("volumechange")) {
                                     String value = resultMap.get("volumechange");
                                     String timeStamp = resultMap.get("volumechangeTimeStamp");
                                     if (deviceItem != null) {
                                         DeviceItem currItem = WASlaveListDeviceManager.getInstance().getDevice(UUID);
                                         if(currItem != null) {
                                             LogsUtil.logVerbose("APP-UI", "dev != null ");
                                             currItem.deviceInfoExt.updateVolumeWithTime(Integer.parseInt(value), timeStamp);
                                             WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                                             deviceItem.deviceInfoExt.refreshMenu();
                                         }
                                     }
                                 }else if (resultMap.containsKey("channelchange")) {
                                     String value = resultMap.get("channelchange");
                                     String timeStamp = resultMap.get("channelchangeTimeStamp");
                                     if (deviceItem != null) {
                                         DeviceItem currItem = WASlaveListDeviceManager.getInstance().getDevice(UUID);
                                         if(currItem != null) {
                                             currItem.deviceInfoExt.updateChannelWithTime(Integer.parseInt(value), timeStamp);
                                             WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                                         }
                                     }
                                 }
                             }
                         }else if (resultMap.containsKey("DeviceName")) {
                             if (resultMap.containsKey("DeviceName")) {
                                 String deviceName = resultMap.get("DeviceName");
                                 if (deviceItem != null) {
                                     deviceItem.name = deviceName;
                                 }
                             }

                             if (resultMap.containsKey("GroupName")) {
                                 String GroupName = resultMap.get("GroupName");
                                 if (deviceItem != null) {
                                     deviceItem.label = GroupName;
                                 }
                             }

                             MenuRightFragInstaller.getInstance().notifyDeviceAdded();
                             AlbumMetadataUpdater.getInstance().updateAlias();
                             WAApplication.instance.sendBroadcast(new Intent("album info update "));
                         }
                         else if (resultMap.containsKey("BtPairState") || resultMap.containsKey("BtPairDevAddr")) {
                             String stateString = resultMap.get("BtPairState");
                             // Empty or missing pair state skips the post. A non-numeric state
                             // throws and is caught below.
                             if(StringUtils.isNotEmpty(stateString)) {
                                 int state = Integer.parseInt(stateString);
                                 String ad = resultMap.get("BtPairDevAddr");
                                 LogsUtil.logVerbose("BLUETOOTH", "蓝牙配对订阅消息回调:" + state + ", ad = " + ad);
                                 BTEventMessage messageEvent = new BTEventMessage(state, ad);
                                 // Pairing state and address are delivered to subscribers through
                                 // the default EventBus.
                                 EventBus.getDefault().post(messageEvent);
                             }

                         } else {
                             // Every event that no earlier branch matched, including one carrying
                             // only NextInvalid, posts a new empty AlexaAlarmItem on the EventBus.
                             AlexaAlarmItem item = new AlexaAlarmItem();
                             EventBus.getDefault().post(item);
                         }
                     } catch (Exception stopException) {
                         stopException.printStackTrace();
                     }

                 }
            }

            @Override
            protected void established(GENASubscription subscription) {
            	LogsUtil.logInfo("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
            	LogsUtil.logInfo("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
            }

        };
        executeCallback(scb);
    }

    /** 事件跳过计数 */
    private volatile int eventSkipCount = 0;

    /** 位置更新跳过计数 */
    private volatile int positionSkipCount = 0;

    /** 最大跳过计数限制 */
    private final int skipLimit = 2;

    /**
     * 订阅 PlayQueue 服务
     * <p>订阅播放队列相关事件，包括：</p>
     * <ul>
     *   <li>当前播放列表名称</li>
     *   <li>播放索引</li>
     *   <li>循环模式</li>
     *   <li>在线用户信息（Tidal/iHeartRadio/Deezer等）</li>
     * </ul>
     */
    public void subscribePlayQueue() {
        // Unlike the other two subscriptions, this one has no retry counter: failures and missed
        // events are ignored, and the whole setup is inside a try that swallows errors.
        try {
            this.mediaRender = refreshMediaRender();
            if (mediaRender == null) {
                LogsUtil.logVerbose("UPNP-SEARCH", "mediaRender is null makeDlnaSubscriptionPlayQueue");
                return;
            }
            // The PlayQueue service is looked up by its full service id held in
            // playQueueServiceId.
            Service service = mediaRender.findService(ServiceId.valueOf(playQueueServiceId));
            if (service == null) {
                LogsUtil.logVerbose("UPNP-SEARCH", "service is null makeDlnaSubscriptionPlayQueue");
                return;
            }
            SubscriptionCallback scb = new SubscriptionCallback(service) {
                
                @Override
                protected void failed(GENASubscription subscription, UpnpResponse responseStatus,
                                 Exception exception, String defaultMsg) {
                }

                @Override
                protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                }

                @Override
				protected void eventReceived(GENASubscription subscription) {
                	// Parsed values are read only when both the map and deviceItem are present.
                	Map<String, String> resultMap = SubscriptionController.parsePlayQueueEvent(subscription);
                    if (resultMap != null) {
                        if (deviceItem != null){
                            String deviceUDN = deviceItem.uuid;
                            PlayQueueMessage playQueueMessage = null;
                            // Both keys may arrive together, but only one message is sent.
                            // CurrentIndex is checked later and replaces the name message; for
                            // example, an event with both sends only the index.
                            if (resultMap.containsKey("CurretPlayListName")) {
                                String queueName = resultMap.get("CurretPlayListName");
                                playQueueMessage = new PlayQueueMessage(deviceUDN, PlayQueueMessage.PlayQueueMessageType.CurretPlayListName, queueName);
                            }
                            // The key is matched exactly as spelled here, so the spelling must
                            // stay the same as the parser's output. The value must be numeric.
                            if (resultMap.containsKey("LoopMpde")) {
                                if (deviceItem != null) {
                                    deviceItem.deviceInfoExt.setPlayModeTimed(Integer.parseInt(resultMap.get("LoopMpde")));
                                }
                            }
                            if (resultMap.containsKey("CurrentIndex")) {
                                String modeValue = resultMap.get("CurrentIndex");
                                playQueueMessage = new PlayQueueMessage(deviceUDN, PlayQueueMessage.PlayQueueMessageType.CurrentIndex, modeValue);
                            }

                            if (playQueueMessage != null) {
                                MenuSlideInstaller.getInstance().notifyPlayQueueChanged(playQueueMessage);
                            }
                            // The online string is matched by substring in a fixed order, and the
                            // first match wins. In most branches a userinfo of "logout" sends
                            // selected=false and any other value sends true.
                            if (resultMap.containsKey("online")) {
                                String onLinestring = resultMap.get("online");
                                if (onLinestring.contains("tidal")) {
                                    if (resultMap.containsKey("userinfo")) {
                                        String tidalUserName = resultMap.get("userinfo");
                                        MessageItem messageItem = new MessageItem(MessageType.Type_Tidal_Login_Status);
                                        DataItem dataItem = new DataItem();
                                        if (tidalUserName.equals("logout")) {
                                            dataItem.selected = false;
                                        } else {
                                            dataItem.selected = true;
                                        }
                                        messageItem.setData(dataItem);
                                        TidalObserInstaller.getInstance().broadcastMessage(messageItem);
                                    }
                                }else if (onLinestring.contains("iheartradio")){
                                    if (resultMap.containsKey("userinfo")) {
                                        String tidalUserName = resultMap.get("userinfo");
                                        MessageItem messageItem = new MessageItem(MessageType.Type_iHeartRadio_Login_Status);
                                        DataItem dataItem = new DataItem();
                                        if (tidalUserName.equals("logout")) {
                                            dataItem.selected = false;
                                        } else {
                                            dataItem.selected = true;
                                        }
                                        messageItem.setData(dataItem);
                                        TidalObserInstaller.getInstance().broadcastMessage(messageItem);
                                    }
                                }else if (onLinestring.contains("rhapsody")){
                                    // For this source only two userinfo values do anything:
                                    // "logout" sends a login-status message, and the in-use text
                                    // sends an account-in-use message. Any other value is ignored.
                                    if (resultMap.containsKey("userinfo")) {
                                        String tidalUserName = resultMap.get("userinfo");
                                        if (tidalUserName.equals("logout")) {
                                            MessageItem messageItem = new MessageItem(MessageType.Type_Napster_Login_Status);
                                            DataItem dataItem = new DataItem();
                                            dataItem.selected = false;
                                            messageItem.setData(dataItem);
                                            TidalObserInstaller.getInstance().broadcastMessage(messageItem);
                                        }else if (tidalUserName.equals("account is in use in another location.")) {
                                            LogsUtil.logVerbose("Rhapsody", "account is in use in another location.");
                                            MessageItem messageItem = new MessageItem(MessageType.Type_Napster_Account_Is_In_Use_In_Another_Location);
                                            TidalObserInstaller.getInstance().broadcastMessage(messageItem);
                                        }
                                    }
                                } else if (onLinestring.contains("aldilife")) {
                                    if (resultMap.containsKey("userinfo")) {
                                        String tidalUserName = resultMap.get("userinfo");
                                        MessageItem messageItem = new MessageItem(MessageType.Type_AldiLife_Login_Status);
                                        DataItem dataItem = new DataItem();
                                        if (tidalUserName.equals("logout")) {
                                            dataItem.selected = false;
                                        } else {
                                            dataItem.selected = true;
                                        }
                                        messageItem.setData(dataItem);
                                        TidalObserInstaller.getInstance().broadcastMessage(messageItem);
                                    }
                                }else if (onLinestring.contains("deezer")) {
                                    if (resultMap.containsKey("userinfo")) {
                                        String tidalUserName = resultMap.get("userinfo");
                                        MessageItem messageItem = new MessageItem(MessageType.Type_Deezer_Login_Status);
                                        DataItem dataItem = new DataItem();
                                        if (tidalUserName.equals("logout")) {
                                            dataItem.selected = false;
                                        } else {
                                            dataItem.selected = true;
                                            dataItem.text = PlayQueueXmlCreator.XMLUtil.unescapeXml(tidalUserName);
                                        }
                                        messageItem.setData(dataItem);
                                        TidalObserInstaller.getInstance().broadcastMessage(messageItem);
                                    }
                                } else if (onLinestring.contains("qobuz")) {
                                        // The flag skips exactly one event. It is cleared on that
                                        // event, so the next one is handled normally.
                                        if (FragQobuzMainContent.skipLoginCheck) {
                                            FragQobuzMainContent.skipLoginCheck = false;
                                        } else {
                                            if (resultMap.containsKey("userinfo")) {
                                                String tidalUserName = resultMap.get("userinfo");
                                                // This source uses its own MessageItem and DataItem
                                                // types and a separate observable, instead of
                                                // TidalObserInstaller.
                                                com.galsaza.model.qobuz.observable.MessageItem messageItem = new com.galsaza.model.qobuz.observable.MessageItem(com.galsaza.model.qobuz.observable.MessageType.Type_Login_Status);
                                                com.galsaza.model.qobuz.observable.DataItem dataItem = new com.galsaza.model.qobuz.observable.DataItem();
                                                if (tidalUserName.equals("logout")) {
                                                    dataItem.selected = false;
                                                } else {
                                                    dataItem.selected = true;
                                                }
                                                messageItem.setData(dataItem);
                                                QobuzObervableInstaller.getInstance().notifyMessage(messageItem);
                                            }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                protected void established(GENASubscription subscription) {
                	LogsUtil.logInfo("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
                }

                @Override
                protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                	LogsUtil.logInfo("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
                }

            };
            // Queued like the other subscriptions. If the control point is unavailable, nothing
            // happens.
            executeCallback(scb);
        } catch (Exception e) {
        }
    }

    public interface ISetQueueRecordListener {

        void onSuccess(ActionInvocation invocation);

        void onFailure(Throwable error);
    }

    /**
     * The callback for setSongsRecord, which receives the raw ActionInvocation on success.
     */
    public interface ISetSongsRecordListener {

        void onSuccess(ActionInvocation invocation);

        void onFailure(Throwable error);
    }

    public interface IUserRegisterListener {

        void onSuccess(ActionInvocation invocation);

        void onFailure(Throwable error);
    }

    public interface IGetQueueOnlineListener {

        void onSuccess(ActionInvocation invocation);

        void onFailure(Throwable error);
    }

    /**
     * The callback for browseDoubanQueue. Early lookup failures and action failures both arrive
     * through onFailure.
     */
    public interface IQueryDoubanQueue {
        void onSuccess(SourceItemDouban queueItem);

        void onFailure(Throwable error);
    }

    /**
     * The callback for browsePandoraQueue, receiving the parsed SourceItemPandora.
     */
    public interface IQueryPandoraQueue {

        void onSuccess(SourceItemPandora queueItem);

        void onFailure(Throwable error);
    }

    /**
     * The callback for browseTotalQueue, receiving the parsed TotalQueueItem.
     */
    public interface IQueryTotalQueue {

        void onSuccess(TotalQueueItem queueItem);

        void onFailure(Throwable error);

    }

    /**
     * Used by both browseCurrentQueue (a cling callback) and fetchCurrentQueue (a controller
     * helper). Both deliver a SourceCurrentQueueItem.
     */
    public interface IQueryCurrentQueue {

        void onSuccess(SourceCurrentQueueItem queueItem);

        void onFailure(Throwable error);

    }

    public interface IQueryQueueListener {

    }

    /**
     * The callback for getMediaDiskInfo. Its success case hands back the raw ActionInvocation.
     */
    public interface IDownloadTaskListener {

        void onSuccess(ActionInvocation invocation);

        void onFailure(Throwable error);
    }

    public interface IQueueLoopModeLifeBeatX {

    }

    public interface IQueueLoopMode {

    }

    /**
     * Looks up the MediaManager service instead of PlayQueue. The early-failure paths check the
     * listener for null, but the success and failure callbacks call it directly.
     */
    public void getMediaDiskInfo(final IDownloadTaskListener listener) {
        mediaRender = refreshMediaRender();
        if (mediaRender == null) {
            if (listener != null) {
                listener.onFailure(new Throwable("get media disk info mediarender is null"));
            }
            return;
        }
        Service playService = mediaRender.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:MediaManager"));
        if (playService == null) {
            if (listener != null) {
                listener.onFailure(new Throwable("get media disk info service is null"));
            }
            return;
        }
        if (playService.getAction("GetMediaDiskInfo") == null) {
            if (listener != null) {
                listener.onFailure(new Throwable("get media disk info create queue action is null"));
            }
            return;
        }
        GetMediaDiskInfo mediaDiskInfo = new GetMediaDiskInfo(playService) {

            @Override
            public void success(ActionInvocation paramActionInvocation) {
                // The superclass handlers run before the listener is told, so the base class's own
                // handling comes first.
                super.success(paramActionInvocation);
                LogsUtil.logVerbose("GetMediaDiskInfo", "GetMediaDiskInfo Action Success");
                listener.onSuccess(paramActionInvocation);

            }

            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse, String paramString) {
                super.failure(paramActionInvocation, paramUpnpResponse, paramString);
                LogsUtil.logVerbose("GetMediaDiskInfo", "GetMediaDiskInfo Action Failed");
                listener.onFailure(new Throwable("GetMediaDiskInfo failed."));
            }
        };
        executeCallback(mediaDiskInfo);
    }

    /**
     * Static helper that tags base.name with a timestamp and builds a preset queue XML for the two
     * handled sources, using the device's current volume. It then sends the XML through the pooled
     * provider for this uuid. If the pool has no provider, nothing is sent and the callback is
     * never called.
     */
    public static void backupQueue(final DeviceItem item, final String potKey, SourceItemBase base, final IOkHttpRequestCallback callback) {
        if (item != null) {
            String queueContext = "";
            // base.name is changed in place. The caller's object keeps the tagged value.
            final String content = base.name + PresetModeItem.generateTimestampTag();
            base.name = content;
            // Sources other than the two handled here send an empty queue context.
            if (base.source.equals("SPOTIFY")) {
                queueContext = PlayQueueXmlCreator.createSpotifyPresetQueueXml(base, potKey, item.deviceInfoExt.getVolume());
            } else if (base.source.equals("iHeartRadio")) {
                queueContext = PlayQueueXmlCreator.createIHeartRadioPresetQueueXml(base, potKey, item.deviceInfoExt.getVolume());
            }
            DlnaServiceProvider dlnaServiceProvider = DlnaServiceProviderPool.getInstance().getProvider(item.uuid);
            if(dlnaServiceProvider != null) {
                dlnaServiceProvider.loadQueueItems(queueContext, new IDlnaQueryListener() {
                    @Override
                    public void onResult(Map resultMap) {
                        LogsUtil.logVerbose("DEVICE-OPRATION", " make dlna backup queue datamap: " + resultMap);
                        // Only potKey "6" goes on to set alarm tone 6 after the backup succeeds.
                        // For any other key, success reports nothing to the callback.
                        if (potKey.equals(String.valueOf(6))) {
                            postDeviceSetting(item, 6, callback);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogsUtil.logVerbose("APP-UI", "onFailure: " + throwable.getMessage());
                        if (callback != null) {
                            callback.onError2(new Exception(throwable.getMessage()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts to the main looper, so DeviceSettingAction.setAlarmTone runs on the main thread
     * whatever thread delivered the backup reply.
     */
    private static void postDeviceSetting(final DeviceItem item, final int alarmToneIdex, final IOkHttpRequestCallback callback) {
        if (item != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DeviceSettingAction.setAlarmTone(item, alarmToneIdex, callback);
                }
            });
        }
    }

    /**
     * A thin pass-through to AlarmController with the refreshed renderer; no try/catch, so
     * synchronous exceptions reach the caller.
     */
    public void fetchAlarm(IDlnaQueryListener listener) {
        AlarmController.getAlarm(refreshMediaRender(), listener);
    }

    /**
     * Calls the controller's userLogin with the given type, context, user info and extra strings,
     * and no local handling.
     */
    public void updateQueueItem(String iPlayQueueType, String contextData, String userInfo, String extra, IDlnaQueryListener listener) {
        PlayQueueController.userLogin(refreshMediaRender(), iPlayQueueType, contextData, userInfo, extra, listener);
    }

    /**
     * Calls the controller's userLogout with contextData.
     */
    public void removeQueue(String contextData, IDlnaQueryListener listener) {
        PlayQueueController.userLogout(refreshMediaRender(), contextData, listener);
    }

    /**
     * Calls the controller's getUserInfo for queueName and passes the listener through.
     */
    public void fetchQueue(String queueName, IDlnaQueryListener listener) {
        PlayQueueController.getUserInfo(refreshMediaRender(), queueName, listener);
    }

    /**
     * Deletes the alarm with the given id through AlarmController, with no local error handling.
     */
    public void deleteAlarm(String alarmId, IDlnaQueryListener listener) {
        AlarmController.deleteAlarm(refreshMediaRender(), alarmId, listener);
    }

    /**
     * Sends alarmInfo through AlarmController, with no local error handling.
     */
    public void setAlarm(AlarmInfo alarmInfo, IDlnaQueryListener listener) {
        AlarmController.setAlarm(refreshMediaRender(), alarmInfo, listener);
    }

    /**
     * 构造函数
     * 
     * @param item DeviceItem 设备项
     */
    public DlnaServiceProvider(DeviceItem item) {
        // Construction time starts the start-up window in which InternetAccess values from info
        // replies are ignored.
        this.deviceItem = item;
        lastUpdateTime = System.currentTimeMillis();
    }


    /**
     * DLNA 服务辅助类
     * 
     * 提供工具方法来扫描设备中的各个服务组件
     */
    public static class ServiceScanner {

        /**
         * 从设备中扫描AVTransport服务
         * 
         * @param device UPNP设备
         * @return AVTransport服务，如果未找到则返回null
         */
        public static Service getAVTransportService(Device device) {
            // AVTransport and RenderingControl are found here by UDA service type, while the
            // provider's subscriptions search by UDA service id. Either way a device lacking the
            // service yields null.
            return device.findService(new UDAServiceType("AVTransport"));
        }

        /**
         * 从设备中扫描RenderingControl服务
         * 
         * @param device UPNP设备
         * @return RenderingControl服务，如果未找到则返回null
         */
        public static Service getRenderingControlService(Device device) {
            return device.findService(new UDAServiceType("RenderingControl"));
        }

        /**
         * 从设备中扫描PlayQueue服务
         * 
         * @param device UPNP设备
         * @return PlayQueue服务，如果未找到则返回null
         */
        public static Service getPlayQueueService(Device device) {
            // Uses the same full PlayQueue service id string as the provider's own browse and
            // subscription methods.
            return device.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        }

    }


}
