/*
 * Feeds a list view of speakers: it turns the devices held by WAUpnpDeviceManager and
 * WASlaveListDeviceManager into an ordered row list, with each master followed by its slaves and
 * three end-release placeholder rows at the end. It renders those rows as five view types and
 * wires each row's controls to playback, volume, channel, grouping, settings and firmware actions.
 * The expected order is loadDeviceList, which arranges rows under the manager lock, then
 * setDeviceItems, after which the list view calls getView for each row. The shared
 * WAApplication.instance.wifiDisconnected flag decides which arrangement, layout and command path
 * is used, and selecting a device writes the current device, provider and device key into
 * WAApplication.instance. Group edits are sent as device requests, and then a Timer polls the
 * managers until the new roles appear or 45 seconds pass.
 */
package com.galsaza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceDebugAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.backupmode.BackupmodeController;
import com.galsaza.action.backupmode.IBackupmodeListener;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.updatefirmware.FirmwareNameUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;
import com.galsaza.service.delayvolume.VolumeSeekListenerImpl;
import com.galsaza.utils.FirmwareUpdateWithApp.CheckFirmware;
import com.galsaza.utils.FirmwareUpdateWithApp.ReplaceXML_URL;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgDeviceDragHolder;
import com.galsaza.view.dlg.DlgFabriqGroupSpeakersAlexa;
import com.galsaza.view.dlg.DlgFabriqListOption;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.DlgVolumeSetting;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions_2;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity.DeviceListItem;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Callers must pass a MusicContentPagersActivity as the context: selectDevice and
 * expandSlideThenRefresh cast to it, and the loading, toast and UI-thread paths cast it to
 * Activity.
 */
public class DeviceViewNormalModeAdapter extends BaseImageAdapter {
    public Context context;
    /**
     * Rows currently shown: master rows followed by their slaves, then the placeholders.
     * setDeviceItems refills this same list object rather than replacing it, and getView locks on
     * it while scanning.
     */
    public List<DeviceItem> deviceItems = new ArrayList<>();
    /**
     * Master uuids in the order the last arrange pass met them, without repeats, as stored by
     * setGroupOrder.
     */
    String[] groupOrder;
    /**
     * Static, so the eight-second throttle in sendRightReloadThrottled is shared by every adapter
     * instance. Because it starts at class-load time, the first reload broadcast can only go out
     * eight seconds after that.
     */
    public static long lastReloadTime = System.currentTimeMillis();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first loads
     * this class. Worker threads, network callbacks and the group timer use it to run view and
     * broadcast work there.
     */
    static Handler mainHandler = new Handler();
    public FragMenuContentRT fragment;
    private String statusText = "";
    /**
     * Set to 0 whenever a firmware warning or old-style upgrade prompt is shown, and to 1 when the
     * user defers the upgrade.
     */
    private int warnState = 0;
    /**
     * Hint text of the most recently bound first end-release row. showDropHint writes into it, so
     * it stays null until such a row has been bound.
     */
    private TextView dropHintView;
    /**
     * Icon drawn on volumeImage when volume is zero (mutedIcon) or above zero (unmutedIcon). Each
     * binder skips the icon change while the field is null.
     */
    Drawable mutedIcon;
    Drawable unmutedIcon;
    private boolean listEnabled = true;
    boolean busy = false;
    /**
     * Set true for each slave removal and false when a password arrives for an added device. The
     * group timer reads it to pick the single-room or multi-room success toast.
     */
    boolean singleRoomMode = false;
    int scrollOffset = 0;

    /**
     * The fragment is kept for buildVolumeTint, which supplies the seek bar thumb tint in the bind
     * methods.
     */
    public DeviceViewNormalModeAdapter(Context context, FragMenuContentRT content) {
        this.context = context;
        this.fragment = content;
    }

    public void setListEnabled(boolean enabled) {
        listEnabled = enabled;
    }

    /**
     * Builds the raw row list while holding the device manager lock. The finally block releases
     * the lock even if grouping throws. In wifiDisconnected mode slaves come from the slave-list
     * manager and are placed under their master; otherwise every device, with the slave-list
     * manager's slaves, is ordered by role and each slave placed under its own master.
     */
    public List<DeviceItem> loadDeviceList() {
        List<DeviceItem> result;
        WAUpnpDeviceManager.getInstance().lock();
        try {
            if (WAApplication.instance.wifiDisconnected) {
                List<DeviceItem> uList = WAUpnpDeviceManager.getInstance().getMasterDevices();
                // Copied into a new ArrayList because groupSlavesByMaster sorts the slave list it
                // is given in place.
                List<DeviceItem> slavesList = new ArrayList(WASlaveListDeviceManager.getInstance().getAllDevices());
                result = groupSlavesByMaster(uList, slavesList);
            } else {
                // The slave-list manager's devices are appended so that orderDevicesByRole sees
                // masters and slaves together and can split them by pendingSlave.
                List<DeviceItem> allList = WAUpnpDeviceManager.getInstance().getAllDevices();
                allList.addAll(WASlaveListDeviceManager.getInstance().getAllDevices());
                // wifiDisconnected was just read as false, so arrangeDevices normally takes
                // arrangeDevicesSimple here. It re-reads the flag, so it would group by size if
                // the flag flipped in between.
                result = arrangeDevices(orderDevicesByRole(allList));
            }
            // Three placeholders follow the devices. getItemViewType maps the one with uuid end
            // release first uuid to type 3, the add-device and hint row, and the two others to
            // type 4, and loadAlbumArt skips both uuids. With no devices the list is just these
            // three rows.
            result.add(createEndReleaseItem("end release first uuid"));
            for (int i = 0; i < 2; i++) {
                result.add(createEndReleaseItem("end release remain uuid"));
            }
        } finally {
            WAUpnpDeviceManager.getInstance().unlock();
        }
        return result;
    }

    /**
     * Placeholder row: pendingSlave end release routes it through the arrange methods and
     * getItemViewType. The empty router keeps it from matching a master's non-empty uuid when
     * slaves are gathered.
     */
    private DeviceItem createEndReleaseItem(String suffixUuid) {
        DeviceItem d = new DeviceItem();
        d.pendingSlave = "end release";
        d.name = "split_region";
        d.ssidName = "exit_gp";
        d.uuid = suffixUuid;
        d.router = "";
        d.ip = "127.0.0.1";
        return d;
    }

    /**
     * The wifiDisconnected flag at call time chooses between grouping by group size and the simple
     * master-then-slaves layout. Both paths also append end-release rows found in the input.
     */
    public List<DeviceItem> arrangeDevices(List<DeviceItem> srcList) {
        if (WAApplication.instance.wifiDisconnected) {
            return arrangeDevicesByGroupSize(srcList);
        }
        return arrangeDevicesSimple(srcList);
    }

    /**
     * Wifi-disconnected grouping: masters come from uList and slaves from slavesList, and each
     * slave is placed after the master whose uuid equals its router. Groups are ordered by member
     * count, largest first. Slaves whose router matches no master are dropped, both input lists
     * are sorted in place, and the method is synchronized on the adapter.
     */
    public synchronized List<DeviceItem> groupSlavesByMaster(List<DeviceItem> uList, List<DeviceItem> slavesList) {
        // Masters are sorted by the character sum of the uuid part after the last hyphen; see
        // suffixCharSum.
        Collections.sort(uList, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareBySuffix((DeviceItem) obj1, (DeviceItem) obj2);
            }

            public int compareBySuffix(DeviceItem di1, DeviceItem di2) {
                return (int) (DeviceViewNormalModeAdapter.this.suffixCharSum(di1.uuid) - DeviceViewNormalModeAdapter.this.suffixCharSum(di2.uuid));
            }
        });
        // Slaves are sorted by name with String.compareTo. Within a group, slaves therefore appear
        // in case-sensitive name order, with uppercase letters before lowercase.
        Collections.sort(slavesList, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareByName((DeviceItem) obj1, (DeviceItem) obj2);
            }

            public int compareByName(DeviceItem di1, DeviceItem di2) {
                return di1.name.compareTo(di2.name);
            }
        });
        // TreeMaps keyed by master uuid, so groups come back in ascending uuid order. Two masters
        // with the same uuid collapse into one entry, and the later one wins.
        Map<String, List<DeviceItem>> gidDevices = new TreeMap();
        Map<String, Integer> gidCounts = new TreeMap();
        for (int i = 0; i < uList.size(); i++) {
            DeviceItem masterDev = uList.get(i);
            List<DeviceItem> slaveList = new ArrayList();
            List<DeviceItem> newSlaves = new ArrayList();
            // All slaves are scanned for each master; a slave is taken when its router equals the
            // master's uuid.
            for (int j = 0; j < slavesList.size(); j++) {
                DeviceItem di = slavesList.get(j);
                if (di.router.equals(masterDev.uuid)) {
                    newSlaves.add(di);
                }
            }
            // The master heads its own list, so each group count includes the master: a master
            // with two slaves counts 3.
            slaveList.add(masterDev);
            slaveList.addAll(newSlaves);
            gidDevices.put(masterDev.uuid, slaveList);
            gidCounts.put(masterDev.uuid, Integer.valueOf(slaveList.size()));
        }
        Integer[] counts = gidCounts.values().toArray(new Integer[0]);
        String[] gids = gidCounts.keySet().toArray(new String[0]);
        // Exchange sort into descending count: each position i is swapped with any later position
        // that holds a larger count. Example: counts A=3, B=1, C=2 become A=3, C=2, B=1, giving
        // the rows A, A's two slaves, C, C's slave, B.
        for (int i2 = 0; i2 < counts.length; i2++) {
            for (int j2 = i2 + 1; j2 < counts.length; j2++) {
                if (counts[i2].intValue() < counts[j2].intValue()) {
                    String temp_e = gids[i2];
                    int temp2_e = counts[i2].intValue();
                    gids[i2] = gids[j2];
                    counts[i2] = counts[j2];
                    gids[j2] = temp_e;
                    counts[j2] = Integer.valueOf(temp2_e);
                }
            }
        }
        // Flattening keeps each group contiguous, with the master first.
        List<DeviceItem> ordered = new ArrayList();
        for (int k = 0; k < counts.length; k++) {
            ordered.addAll((List) gidDevices.get(gids[k]));
        }
        return ordered;
    }

    /**
     * Returns masters sorted by uuid suffix sum, then unmasked slaves, then masked slaves, each
     * sorted by name. Rows with any other pendingSlave value, such as unkown or end release, are
     * left out. A null pendingSlave throws, as does a null pendingMask on a slave.
     */
    public synchronized List<DeviceItem> orderDevicesByRole(List<DeviceItem> inputList) {
        List<DeviceItem> masters = new ArrayList();
        List<DeviceItem> slaves = new ArrayList();
        List<DeviceItem> maskes = new ArrayList();
        List<DeviceItem> result = new ArrayList();
        for (int i = 0; i < inputList.size(); i++) {
            DeviceItem device = inputList.get(i);
            if (device.pendingSlave.equals("master")) {
                masters.add(device);
            } else if (device.pendingSlave.equals("slave")) {
                if (device.pendingMask.equals("mask")) {
                    maskes.add(device);
                } else {
                    slaves.add(device);
                }
            }
        }
        Collections.sort(masters, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareBySuffix((DeviceItem) obj1, (DeviceItem) obj2);
            }

            public int compareBySuffix(DeviceItem di1, DeviceItem di2) {
                return (int) (DeviceViewNormalModeAdapter.this.suffixCharSum(di1.uuid) - DeviceViewNormalModeAdapter.this.suffixCharSum(di2.uuid));
            }
        });
        Collections.sort(maskes, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareByName((DeviceItem) obj1, (DeviceItem) obj2);
            }

            public int compareByName(DeviceItem di1, DeviceItem di2) {
                return di1.name.compareTo(di2.name);
            }
        });
        Collections.sort(slaves, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareByName((DeviceItem) obj1, (DeviceItem) obj2);
            }

            public int compareByName(DeviceItem di1, DeviceItem di2) {
                return di1.name.compareTo(di2.name);
            }
        });
        // arrangeDevicesSimple later regroups this list under each master. The order here
        // therefore decides the master order and the slave order within each group.
        result.addAll(masters);
        result.addAll(slaves);
        result.addAll(maskes);
        return result;
    }

    /**
     * Wifi-disconnected arrangement for arrangeDevices. Every source row whose router equals a
     * master's uuid becomes that master's member, whatever its role. Groups are ordered by member
     * count, with ties broken by suffixCharSum. Rows marked unkown are dropped, and end-release
     * rows go last in their original order.
     */
    private List<DeviceItem> arrangeDevicesByGroupSize(List<DeviceItem> srcItemList) {
        List<DeviceItem> masterList = new ArrayList();
        List<DeviceItem> slaveList = new ArrayList();
        List<DeviceItem> releaseList = new ArrayList();
        List<DeviceItem> fixedList = new ArrayList();
        StringBuffer sb = new StringBuffer();
        Vector<String> orderList = new Vector();
        for (int i = 0; i < srcItemList.size(); i++) {
            DeviceItem device = srcItemList.get(i);
            // Rows are classified by pendingSlave; a null value throws here.
            if (device.pendingSlave.equals("master")) {
                masterList.add(device);
            } else if (device.pendingSlave.equals("slave")) {
                slaveList.add(device);
            } else if (device.pendingSlave.equals("unkown")) {
            } else {
                if (device.pendingSlave.equals("end release")) {
                    releaseList.add(device);
                }
            }
        }
        // LinkedHashMaps keep masters in the order they were met. A repeated uuid keeps its first
        // position but holds the last master and member list stored for it.
        Map<String, List<DeviceItem>> devMap = new LinkedHashMap();
        Map<String, Integer> gidMap = new LinkedHashMap();
        Map<String, DeviceItem> fidMap = new LinkedHashMap();
        if (masterList == null) {
            return fixedList;
        }
        for (int i2 = 0; i2 < masterList.size(); i2++) {
            DeviceItem masterDev = masterList.get(i2);
            if (masterDev != null) {
                // Master order is recorded for setGroupOrder before any sorting, so groupOrder
                // follows the input order, not the final row order.
                appendUniqueUuid(masterDev.uuid, sb, orderList);
                List<DeviceItem> sList = new ArrayList();
                for (int j = 0; j < srcItemList.size(); j++) {
                    DeviceItem slaveDev = srcItemList.get(j);
                    // Any row in the source list with a matching router is gathered, including
                    // rows with roles other than slave. The count stored below excludes the master
                    // itself.
                    if (slaveDev.router.equals(masterDev.uuid)) {
                        sList.add(slaveDev);
                    }
                }
                fidMap.put(masterDev.uuid, masterDev);
                devMap.put(masterDev.uuid, sList);
                gidMap.put(masterDev.uuid, Integer.valueOf(sList.size()));
            }
        }
        String[] kArr = gidMap.keySet().toArray(new String[0]);
        Integer[] vArr = gidMap.values().toArray(new Integer[0]);
        // Exchange sort: a larger member count comes first, and on equal counts the uuid with the
        // larger suffix character sum moves ahead. Example: X with suffix sum 150 and Y with 200,
        // each with one member, plus Z with none, end up as Y, X, Z.
        for (int i3 = 0; i3 < vArr.length; i3++) {
            for (int j2 = i3 + 1; j2 < vArr.length; j2++) {
                String temp_e = kArr[i3];
                String temp_e1 = kArr[j2];
                if (vArr[i3].intValue() < vArr[j2].intValue()) {
                    kArr[i3] = kArr[j2];
                    kArr[j2] = temp_e;
                    Integer tempCount = vArr[i3];
                    vArr[i3] = vArr[j2];
                    vArr[j2] = tempCount;
                } else if (vArr[i3].intValue() == vArr[j2].intValue() && suffixCharSum(temp_e) < suffixCharSum(temp_e1)) {
                    kArr[i3] = kArr[j2];
                    kArr[j2] = temp_e;
                    Integer tempCount = vArr[i3];
                    vArr[i3] = vArr[j2];
                    vArr[j2] = tempCount;
                }
            }
        }
        // Each group is written master first, followed by its gathered members.
        for (int i4 = 0; i4 < kArr.length; i4++) {
            fixedList.add(fidMap.get(kArr[i4]));
            fixedList.addAll((Collection) devMap.get(kArr[i4]));
        }
        // End-release placeholders are appended after all groups, which keeps them at the bottom
        // of the list.
        fixedList.addAll(releaseList);
        setGroupOrder(orderList.toArray(new String[0]));
        return fixedList;
    }

    /**
     * Used while wifi is connected. Each master is followed by its unmasked slaves and then its
     * masked ones. "unkown" rows are collected but not added, and end-release rows go last.
     */
    private List<DeviceItem> arrangeDevicesSimple(List<DeviceItem> srcItemList) {
        List<DeviceItem> masterList = new ArrayList();
        List<DeviceItem> slaveList = new ArrayList();
        List<DeviceItem> maskList = new ArrayList();
        List<DeviceItem> unknownList = new ArrayList();
        List<DeviceItem> releaseList = new ArrayList();
        List<DeviceItem> fixedList = new ArrayList();
        StringBuffer sb = new StringBuffer();
        Vector<String> orderList = new Vector();
        for (int i = 0; i < srcItemList.size(); i++) {
            DeviceItem device = srcItemList.get(i);
            if (device.pendingSlave.equals("master")) {
                masterList.add(device);
            } else if (device.pendingSlave.equals("slave")) {
                if (device.pendingMask.equals("mask")) {
                    maskList.add(device);
                } else {
                    slaveList.add(device);
                }
            } else if (device.pendingSlave.equals("unkown")) {
                unknownList.add(device);
            } else {
                if (device.pendingSlave.equals("end release")) {
                    releaseList.add(device);
                }
            }
        }
        // Masters keep the input order from orderDevicesByRole, and both slave lists are rescanned
        // for every master. A slave whose router matches no master in this list is not placed
        // anywhere.
        for (DeviceItem master : masterList) {
            appendUniqueUuid(master.uuid, sb, orderList);
            fixedList.add(master);
            for (DeviceItem slave : slaveList) {
                if (slave.router.equals(master.uuid)) {
                    fixedList.add(slave);
                }
            }
            for (DeviceItem slave : maskList) {
                if (slave.router.equals(master.uuid)) {
                    fixedList.add(slave);
                }
            }
        }
        fixedList.addAll(releaseList);
        setGroupOrder(orderList.toArray(new String[0]));
        return fixedList;
    }

    /**
     * Adds uuid to orderList only when no equal entry is already present, so calls with A, B, A
     * leave [A, B]. Null entries in the list are skipped in the comparison.
     */
    private void appendUniqueUuid(String uuid, StringBuffer sb, List<String> orderList) {
        boolean appened = false;
        for (int k = 0; k < orderList.size(); k++) {
            String str = orderList.get(k);
            if (str != null && str.equals(uuid)) {
                appened = true;
                break;
            }
        }
        if (!appened) {
            sb.append(uuid).append("==>");
            orderList.add(uuid);
        }
    }

    /**
     * Sums the char codes of the uuid after its last hyphen, or of the whole uuid when it has no
     * hyphen, because lastIndexOf then returns -1. Example: a uuid ending in -12 gives 49 + 50 =
     * 99. Different suffixes can share a sum, and a null uuid throws.
     */
    private long suffixCharSum(String uuid) {
        char[] chs = uuid.substring(uuid.lastIndexOf("-") + 1).toCharArray();
        long sum = 0;
        for (char longValue : chs) {
            sum += (long) longValue;
        }
        return sum;
    }

    private void setGroupOrder(String[] uuids) {
        this.groupOrder = uuids;
    }

    /**
     * Copies the rows into deviceItems and notifies the list view; a null list leaves the adapter
     * empty. The notification redraws the attached list, so call this on the main thread.
     */
    public void setDeviceItems(List<DeviceItem> list) {
        this.deviceItems.clear();
        if (list != null) {
            this.deviceItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live row list, not a copy; VolumeClickListener iterates it to rebuild a group.
     */
    public List<DeviceItem> getDeviceItems() {
        return this.deviceItems;
    }

    @Override
    public int getCount() {
        return this.deviceItems == null ? 0 : this.deviceItems.size();
    }

    /**
     * Returns the boxed position rather than the row's DeviceItem. Code that needs the device must
     * index getDeviceItems instead.
     */
    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Runs on a new thread so its sleeps do not block the caller. If the sliding panel is
     * collapsed, it waits 220 ms, broadcasts expand slide and waits 220 ms more. It then polls
     * panelBusy every 100 ms for as long as that stays true. After that it posts the header,
     * play-status, album info and cover broadcasts at 10 ms to mainHandler, plus a device status
     * refresh at 180 ms when update is true.
     */
    private void expandSlideThenRefresh(final DeviceItem dev, final boolean update) {
        final MusicContentPagersActivity activity = (MusicContentPagersActivity) this.context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A positive nice value lowers this worker's priority relative to the UI thread.
                android.os.Process.setThreadPriority(10);
                if (FragMenuContentCT.isPanelCollapsed) {
                    // An interrupt only cuts the current sleep short; the sequence carries on.
                    try {
                        Thread.sleep(220);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.sendBroadcast(new Intent("expand slide"));
                    try {
                        Thread.sleep(220);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (FragMenuContentCT.panelBusy) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                DeviceViewNormalModeAdapter.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Intent actions are compared as exact strings, so the trailing spaces in
                        // album info update and album cover update are part of the names that
                        // receivers must use.
                        activity.sendBroadcast(new Intent("ct header alias"));
                        activity.sendBroadcast(new Intent("play status update"));
                        activity.sendBroadcast(new Intent("album info update "));
                        activity.sendBroadcast(new Intent("album cover update "));
                    }
                }, 10);
                DeviceViewNormalModeAdapter.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (update) {
                            MenuRightFragInstaller.getInstance().notifyDeviceStatusUpdate();
                        }
                    }
                }, 180);
                // The slide menu is closed from this worker thread directly, not through
                // mainHandler.
                if (MenuSlideInstaller.getInstance().isMenuShowing()) {
                    MenuSlideInstaller.getInstance().closeMenu();
                }
            }
        }).start();
    }

    /**
     * Makes item the current device only when DlnaServiceProviderPool has a provider for its uuid;
     * otherwise nothing changes. A playing device shows the centre page when update is true. A
     * stopped device, and only when expandSlidePanel is true, opens the menu page and then the
     * centre page (newStyle) or the left page. expandSlideThenRefresh runs only when deviceInfoExt
     * is present, and receives expandSlidePanel as its update flag.
     */
    public void selectDevice(DeviceItem item, boolean update, boolean expandSlidePanel) {
        MusicContentPagersActivity a = (MusicContentPagersActivity) this.context;
        DlnaServiceProvider pro = DlnaServiceProviderPool.getInstance().getProvider(item.uuid);
        if (pro != null) {
            // Global selection state read elsewhere: the provider, the current device and
            // deviceKey. updateSelectionBackground compares deviceKey with each row's uuid to draw
            // the highlight.
            WAApplication.instance.setDlnaServiceProvider(pro);
            WAApplication.instance.currentDevice = item;
            WAApplication.instance.deviceKey = item.uuid;
            MenuSlideInstaller.getInstance().setUuid(item.uuid);
            DeviceItem dev = WAApplication.instance.currentDevice;
            if (dev != null && dev.deviceInfoExt != null) {
                if (dev.deviceInfoExt.isPlaying()) {
                    if (update) {
                        a.showCenterPage(true);
                    }
                } else if (AppConfig.newStyle) {
                    if (expandSlidePanel) {
                        a.showMenuPageAnimated(true);
                        a.showCenterPage(true);
                    }
                } else if (expandSlidePanel) {
                    a.showMenuPageAnimated(true);
                    a.showLeftPage(true);
                }
                expandSlideThenRefresh(item, expandSlidePanel);
            }
        }
    }

    /**
     * Called on every bind, so each recycled row gets fresh listeners bound to the device and
     * position it now shows. A holder field that is null for this view type simply gets no
     * listener.
     */
    private void bindClickListeners(final DragHolderView holder, final DeviceItem item, final int pos) {
        if (holder.albumImage != null) {
            holder.albumImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceViewNormalModeAdapter.this.onDeviceClicked(item);
                }
            });
        }
        // sendVolume hands each value to seekVolume. Start and progress events set isSingleMode
        // and keep the device's volumeTimer pending, resetting it each time. Finish clears
        // pending, resets the timer and sends two volume refresh broadcasts.
        if (holder.volumeSeek != null) {
            holder.volumeSeek.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(new ISendVolumeListener() {
                @Override
                public void sendVolume(int v) {
                    DeviceViewNormalModeAdapter.this.seekVolume(item, v);
                }

                @Override
                public void onSeekFinished() {
                    FragMenuContentRT.isSingleMode = false;
                    if (item != null) {
                        item.deviceInfoExt.volumeTimer.setPending(false);
                        item.deviceInfoExt.volumeTimer.reset();
                    }
                    WAApplication.instance.sendBroadcast(new Intent("volume update "));
                    WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                }

                @Override
                public void onSeekStarted() {
                    FragMenuContentRT.isSingleMode = true;
                    if (item != null) {
                        item.deviceInfoExt.volumeTimer.setPending(true);
                        item.deviceInfoExt.volumeTimer.reset();
                    }
                }

                @Override
                public void onSeekProgress() {
                    if (item != null) {
                        item.deviceInfoExt.volumeTimer.setPending(true);
                        item.deviceInfoExt.volumeTimer.reset();
                    }
                }
            }));
        }
        if (holder.volumeImage != null) {
            VolumeClickListener volumeClick = new VolumeClickListener();
            volumeClick.adapter = this;
            volumeClick.device = item;
            volumeClick.holder = holder;
            holder.volumeImage.setOnClickListener(volumeClick);
        }
        // Cycles the channel 0 to 1, 1 to 2 and 2 to 0; any other value is sent unchanged.
        // Example: a device on channel 2 is switched to 0.
        if (holder.channelBar != null) {
            holder.channelBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uuid = item.uuid;
                    int c = 1;
                    if (item != null) {
                        c = item.deviceInfoExt.getChannel();
                        if (c == 0) {
                            c = 1;
                        } else if (c == 1) {
                            c = 2;
                        } else if (c == 2) {
                            c = 0;
                        }
                        // Masters, and slaves while wifi is connected, get the channel through
                        // their own DlnaServiceProvider. A slave while wifi is disconnected is set
                        // through its master, found by its router uuid. Nothing is sent when the
                        // provider or master is missing.
                        if (item.pendingSlave.equals("master")) {
                            DlnaServiceProvider pro = DlnaServiceProviderPool.getInstance().getProvider(uuid);
                            if (pro != null) {
                                pro.setChannel(c);
                            }
                        } else if (item.pendingSlave.equals("slave")) {
                            if (!WAApplication.instance.wifiDisconnected) {
                                DlnaServiceProvider pro = DlnaServiceProviderPool.getInstance().getProvider(uuid);
                                if (pro != null) {
                                    pro.setChannel(c);
                                }
                            } else {
                                DeviceItem dev = WAUpnpDeviceManager.getInstance().getDevice(item.router);
                                if (dev != null) {
                                    SlaveDeviceAction.setSlaveChannel(dev, item, c);
                                }
                            }
                            // The slave-list manager's entry for this uuid is updated as well,
                            // because bindItem takes an unmasked slave's info from that manager
                            // while wifi is connected.
                            DeviceItem devSlave = WASlaveListDeviceManager.getInstance().getDevice(item.uuid);
                            if (devSlave != null) {
                                devSlave.deviceInfoExt.setChannel(c);
                            }
                        }
                        // The row's own info and icon change even when no command was sent, and a
                        // broadcast asks the volume views to refresh.
                        item.deviceInfoExt.setChannel(c);
                        DeviceViewNormalModeAdapter.this.updateChannelIcon(holder, item.deviceInfoExt);
                        WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
                    }
                }
            });
        }
        if (holder.favButton != null) {
            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedDevice is set before the null check. The content screen receives the
                    // device only as the uuid extra.
                    WAApplication.instance.selectedDevice = item;
                    if (item != null) {
                        Intent intent = new Intent(DeviceViewNormalModeAdapter.this.context, DeviceContentActivity.class);
                        intent.putExtra("uuid", item.uuid);
                        DeviceViewNormalModeAdapter.this.context.startActivity(intent);
                    }
                }
            });
        }
        if (holder.deviceSettingsText != null) {
            holder.deviceSettingsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WAApplication.instance.selectedDevice = item;
                    if (item != null) {
                        DeviceViewNormalModeAdapter.this.showDeviceSettings(holder, item);
                    }
                }
            });
        }
        // The device is looked up again by uuid. The backup-mode warning takes precedence, and the
        // upgrade prompt appears only when no warning was shown.
        if (holder.updateBadge != null) {
            holder.updateBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem di = WAUpnpDeviceManager.getInstance().getDevice(item.uuid);
                    if (!DeviceViewNormalModeAdapter.this.showFirmwareWarning(di)) {
                        DeviceViewNormalModeAdapter.this.showUpgradePrompt(di);
                    }
                }
            });
        }
        // Tapping the whole row selects the device only when GlobalConstant.rowClickSelects is on;
        // otherwise only the album image selects it.
        if (GlobalConstant.rowClickSelects && holder.rowLayout != null) {
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceViewNormalModeAdapter.this.onDeviceClicked(item);
                }
            });
        }
        if (holder.actionButton != null) {
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled for 500 ms, so a fast double tap cannot open two
                    // group dialogs.
                    holder.actionButton.setEnabled(false);
                    DeviceViewNormalModeAdapter.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.actionButton.setEnabled(true);
                        }
                    }, 500);
                    DeviceViewNormalModeAdapter.this.showGroupSpeakerDialog(holder.actionButton, item, pos);
                }
            });
        }
        if (holder.playButton != null) {
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WAApplication.instance.selectedDevice = item;
                    DeviceInfoExt info = item.deviceInfoExt;
                    // togglePlayState sends the command and returns the status it expects next.
                    // That status is stored so updatePlayPauseButton can redraw the button from it
                    // at once.
                    info.updatePlayStatusTimed(DeviceViewNormalModeAdapter.this.togglePlayState(item));
                    DeviceViewNormalModeAdapter.this.updatePlayPauseButton(holder, info);
                }
            });
        }
    }

    /**
     * Slaves skip the dialog and open AboutDeviceActivity. For other rows the options are enabled
     * from cached device data and the dialog is shown at once, then the device properties are
     * fetched. If the popup is still showing when they arrive, it is shown again with the new
     * data; fetch errors are ignored.
     */
    private void showDeviceSettings(final DragHolderView holder, final DeviceItem item) {
        final DlgDevSettingOptions_2 dlg = new DlgDevSettingOptions_2(this.context, item);
        if (item != null) {
            if (item.pendingSlave.equals("slave")) {
                this.context.startActivity(new Intent(this.context, AboutDeviceActivity.class));
                return;
            }
            // The feature flags are read from selectedDevice rather than item. The settings click
            // listener assigns selectedDevice = item just before calling, so both refer to the
            // same device on that path.
            int lowFlags = WAApplication.instance.selectedDevice.deviceProperty.streams;
            int highFlags = WAApplication.instance.selectedDevice.deviceProperty.plmSupport;
            int extFlags = WAApplication.instance.selectedDevice.deviceProperty.capability;
            int otherFlags = WAApplication.instance.selectedDevice.deviceProperty.capability1;
            // MenuBar receives capability, plmSupport and streams in that order. Low feature flags
            // 21 and 22 enable the alarm and sleep-timer options.
            MenuBar mb = new MenuBar(extFlags, highFlags, lowFlags);
            if (MenuBarConstantsImpl.hasLowFeatureFlag(mb, 21)) {
                dlg.setAlarmEnabled(true, true);
            } else {
                dlg.setAlarmEnabled(false, false);
            }

            if (MenuBarConstantsImpl.hasLowFeatureFlag(mb, 22)) {
                dlg.setSleepTimerEnabled(true, true);
            } else {
                dlg.setSleepTimerEnabled(false, false);
            }

            // This option needs both the global switch and a non-empty version string in the
            // device properties.
            if (GlobalConstant.alexaSupported && !StringUtils.isEmpty(item.deviceProperty.alexaVersion)) {
                dlg.setAlexaEnabled(true, true);
            } else {
                dlg.setAlexaEnabled(false, false);
            }

            if (GlobalConstant.eqSupported) {
                dlg.setEqSettingEnabled(true, true);
            } else {
                dlg.setEqSettingEnabled(false, false);
            }

            dlg.showOptions(holder.rowLayout);
            DeviceSettingAction.getDevicePropertyEx(item, new DeviceSettingAction.IDevicePropertyRequest() {
                @Override
                public void onDevicePropertyLoaded(String id, DeviceProperty deviceProperty) {
                    // The fresh properties replace item.deviceProperty even when the popup was
                    // closed in the meantime; only the re-show depends on the popup still being
                    // visible.
                    item.deviceProperty = deviceProperty;
                    WifiResultsUtil.updateRssi(deviceProperty.rssi);
                    if (dlg.optionsPopup == null || !dlg.optionsPopup.isShowing()) {
                        return;
                    }
                    dlg.showOptions(holder.rowLayout);
                }

                @Override
                public void onDevicePropertyError(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Selects the manager's current entry for the uuid. Devices that are updating are ignored, and
     * a device in backup mode shows the firmware warning instead of being selected.
     */
    private void onDeviceClicked(DeviceItem item) {
        DeviceItem dev = WAUpnpDeviceManager.getInstance().getDevice(item.uuid);
        if (dev != null && !dev.updating && !showFirmwareWarning(dev)) {
            selectDevice(dev, true, true);
        }
    }

    /**
     * Builds the group editor with device as master. Entry 0 is the master itself, checked and
     * disabled, followed by its current slaves, checked. Then comes every other device from
     * getAllDevices that has no slaves of its own, unchecked, so masters already leading groups
     * are not offered. Nothing happens while the adapter holds fewer than two rows.
     */
    private void showGroupSpeakerDialog(Button actionButton, final DeviceItem device, final int pos) {
        List<DeviceItem> devList = WAUpnpDeviceManager.getInstance().getAllDevices();
        if (this.deviceItems != null && this.deviceItems.size() != 0 && this.deviceItems.size() != 1) {
            List<DeviceListItem> list = new ArrayList();
            DeviceListItem master = new DeviceListItem();
            master.setChecked(true);
            master.setEnabled(false);
            master.setDevice(device);
            master.setName(device.uuid);
            list.add(master);
            List<DeviceItem> listSlaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(device.uuid);
            for (int i = 0; i < listSlaves.size(); i++) {
                DeviceItem item = listSlaves.get(i);
                DeviceListItem slave = new DeviceListItem();
                slave.setName(item.uuid);
                slave.setChecked(true);
                slave.setDevice(item);
                list.add(slave);
            }
            for (int i2 = 0; i2 < devList.size(); i2++) {
                DeviceItem tmpMaster = devList.get(i2);
                if (!tmpMaster.uuid.equals(device.uuid)) {
                    boolean existSlaveGroups = false;
                    List<DeviceItem> listSlavesGroup = WASlaveListDeviceManager.getInstance().getDevicesByGroup(tmpMaster.uuid);
                    if (listSlavesGroup == null || listSlavesGroup.isEmpty()) {
                        existSlaveGroups = false;
                    } else {
                        existSlaveGroups = true;
                    }
                    if (!existSlaveGroups) {
                        DeviceListItem childItem = new DeviceListItem();
                        childItem.setName(tmpMaster.uuid);
                        childItem.setChecked(false);
                        childItem.setDevice(tmpMaster);
                        list.add(childItem);
                    }
                }
            }
            // The dialog edits separate DeviceListItem objects filled by copyFrom, so list2 keeps
            // the original check states for the comparison on confirm.
            List<DeviceListItem> dataItems = new ArrayList();
            for (int i3 = 0; i3 < list.size(); i3++) {
                DeviceListItem item2 = new DeviceListItem();
                DeviceListItem.copyFrom(item2, list.get(i3));
                dataItems.add(item2);
            }
            final List<DeviceListItem> list2 = list;
            final DlgFabriqListOption dialog = new DlgFabriqListOption(this.context, dataItems);
            dialog.setOnConfirmClickListener(new DlgFabriqListOption.OnConfirmClickListener() {
                @Override
                public void onConfirm(List<DeviceListItem> items, final String groupName) {
                    dialog.dismiss();
                    FragMenuContentRT.groupBusy = true;
                    List<DeviceItem> removeDevices = new ArrayList();
                    List<DeviceItem> addDevices = new ArrayList();
                    // Compares by index from 1, skipping the fixed master, which assumes the
                    // dialog returns items in the order it was given. A newly checked entry is
                    // joined to the group and a newly unchecked one is removed.
                    for (int i = 1; i < list2.size(); i++) {
                        if (list2.get(i).isChecked() != items.get(i).isChecked()) {
                            DeviceListItem changedItem = items.get(i);
                            DeviceItem dev = changedItem.getDevice();
                            if (changedItem.isChecked()) {
                                addDevices.add(dev);
                            } else {
                                removeDevices.add(dev);
                            }
                        }
                    }
                    // With no membership change only the group name is sent, under a loading
                    // indicator that both callbacks close; they also clear groupBusy. Returning
                    // here keeps applyGroupChanges and its timer from starting.
                    if (removeDevices.isEmpty() && addDevices.isEmpty()) {
                        String wait = SkinResourcesUtils.resolveString("devicelist_Please_wait");
                        WAApplication.instance.showLoading((Activity) DeviceViewNormalModeAdapter.this.context, true, wait);
                        DeviceSettingAction.setGroupName(device, groupName, new IOkHttpRequestCallback() {
                            @Override
                            public void onSuccess2(Object obj) {
                                super.onSuccess2(obj);
                                FragMenuContentRT.groupBusy = false;
                                WAApplication.instance.showLoading((Activity) DeviceViewNormalModeAdapter.this.context, false, null);
                                device.label = groupName;
                                // The list refresh, alias update and album broadcast are posted to
                                // mainHandler, so notifyDataSetChanged runs on the handler's
                                // thread rather than the callback's.
                                DeviceViewNormalModeAdapter.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceViewNormalModeAdapter.this.notifyDataSetChanged();
                                        AlbumMetadataUpdater.getInstance().updateAlias();
                                        WAApplication.instance.sendBroadcast(new Intent("album info update "));
                                    }
                                });
                            }

                            @Override
                            public void onError2(Exception error) {
                                super.onError2(error);
                                FragMenuContentRT.groupBusy = false;
                                WAApplication.instance.showLoading((Activity) DeviceViewNormalModeAdapter.this.context, false, null);
                            }
                        });
                        return;
                    }
                    // With membership changes the rename is sent without its own loading
                    // indicator. applyGroupChanges shows one, and its timer clears groupBusy.
                    DeviceSettingAction.setGroupName(device, groupName, new IOkHttpRequestCallback() {
                        @Override
                        public void onSuccess2(Object obj) {
                            super.onSuccess2(obj);
                            device.label = groupName;
                            AlbumMetadataUpdater.getInstance().updateAlias();
                            WAApplication.instance.sendBroadcast(new Intent("album info update "));
                        }

                        @Override
                        public void onError2(Exception error) {
                            super.onError2(error);
                        }
                    });
                    DeviceViewNormalModeAdapter.this.applyGroupChanges(device, removeDevices, addDevices);
                }
            });
            dialog.show();
        }
    }

    /**
     * Kicks removed slaves, joins added devices to masterItem's network, then polls every 3 s,
     * starting 3 s in. Polling stops when both lists have emptied or 45 s have passed. The lists
     * passed in are pruned in place by the timer.
     */
    private void applyGroupChanges(final DeviceItem masterItem, final List<DeviceItem> removeDevices, final List<DeviceItem> addSlaveDevices) {
        // noSlaveToSelfMaster is true exactly when at least one device is being added; on success
        // it decides whether the group-speakers tip dialog appears.
        final boolean noSlaveToSelfMaster;
        if (addSlaveDevices == null || addSlaveDevices.size() <= 0) {
            noSlaveToSelfMaster = false;
        } else {
            noSlaveToSelfMaster = true;
        }
        final List<DeviceItem> oldSlaveList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(masterItem.uuid);
        // delMasterItem is true when nothing is added and the number removed equals the current
        // slave count. Example: a master with two slaves that are both unchecked gives true, and
        // after success the master is sent DeviceDebugAction.ungroup.
        final boolean delMasterItem = (addSlaveDevices == null || addSlaveDevices.size() == 0) && removeDevices != null && oldSlaveList != null && removeDevices.size() == oldSlaveList.size();
        if (!removeDevices.isEmpty()) {
            for (int i = 0; i < removeDevices.size(); i++) {
                // Each removal marks the outcome as single-room; a password result for an added
                // device later sets it back to multi-room.
                this.singleRoomMode = true;
                // Each removal is sent by IP through the master's IP with no callback. Completion
                // is detected only when the timer sees the device listed again in
                // WAUpnpDeviceManager.
                SlaveDeviceAction.kickoutSlave(masterItem.ip, removeDevices.get(i).ip, null);
            }
        }
        if (!addSlaveDevices.isEmpty()) {
            for (int i = 0; i < addSlaveDevices.size(); i++) {
                final DeviceItem slaveItem = addSlaveDevices.get(i);
                // The master's network password is fetched once per added device. Errors are
                // ignored, which leaves that device in the list until the 45 s timeout.
                SlaveDeviceAction.getNetworkPassword(masterItem, new SlaveDeviceAction.ISlavePwdRequest() {
                    @Override
                    public void onPasswordResult(String pwd, String apssid) {
                        masterItem.deviceProperty.psk = pwd;
                        DeviceViewNormalModeAdapter.this.singleRoomMode = false;
                        // A device that is currently a slave elsewhere is moved through its
                        // present master, found by its router, with connectMultiroomAp. A
                        // standalone device uses connectMasterAp. A slave whose present master
                        // cannot be found is not moved.
                        if (slaveItem.pendingSlave.equals("slave")) {
                            DeviceItem masterDevice = WAUpnpDeviceManager.getInstance().getDevice(slaveItem.router);
                            if (masterDevice != null) {
                                ApcliConfigAction.connectMultiroomAp(slaveItem, masterDevice, masterItem);
                            }
                        } else {
                            ApcliConfigAction.connectMasterAp(slaveItem, masterItem);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        }
        // Start time for the 45 s limit, checked on each timer tick.
        final long currentTimeMillis = System.currentTimeMillis();
        final Timer timer = new Timer();
        String wait = SkinResourcesUtils.resolveString("devicelist_Please_wait");
        WAApplication.instance.showLoading((Activity) this.context, true, wait);
        // These finals are aliases, not copies, so the timer prunes removeDevices and
        // addSlaveDevices themselves.
        final boolean z = noSlaveToSelfMaster;
        final List<DeviceItem> list = removeDevices;
        final List<DeviceItem> list2 = addSlaveDevices;
        final boolean z2 = delMasterItem;
        // The TimerTask runs on the Timer's own thread, and the loading and toast calls are made
        // from there directly; only the tip dialog and the ungroup request are posted to
        // mainHandler. Example: if every device shows its new role by the first tick at 3 s, the
        // lists empty there and success is reported at the 6 s tick. Otherwise the first tick past
        // 45 s, about the fifteenth or sixteenth, reports a timeout.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - currentTimeMillis > 45000) {
                    FragMenuContentRT.groupBusy = false;
                    WAApplication.instance.showLoading((Activity) DeviceViewNormalModeAdapter.this.context, false, null);
                    WAApplication.instance.showToast((Activity) DeviceViewNormalModeAdapter.this.context, true, SkinResourcesUtils.resolveString("devicelist_Multi_room_mode_timed_out__refresh_system"));
                    timer.cancel();
                    MenuRightFragInstaller.getInstance().notifyDeviceAdded();
                } else if (list.isEmpty() && list2.isEmpty()) {
                    FragMenuContentRT.groupBusy = false;
                    WAApplication.instance.showLoading((Activity) DeviceViewNormalModeAdapter.this.context, false, null);
                    if (DeviceViewNormalModeAdapter.this.singleRoomMode) {
                        WAApplication.instance.showToast((Activity) DeviceViewNormalModeAdapter.this.context, true, SkinResourcesUtils.resolveString("devicelist_Single_room_mode_successful"));
                    } else {
                        WAApplication.instance.showToast((Activity) DeviceViewNormalModeAdapter.this.context, true, SkinResourcesUtils.resolveString("devicelist_Multi_room_mode_successful"));
                    }
                    timer.cancel();
                    MenuRightFragInstaller.getInstance().notifyDeviceAdded();
                    if (!AppConfig.alexaTipDisabled && z) {
                        DeviceViewNormalModeAdapter.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                new DlgFabriqGroupSpeakersAlexa(DeviceViewNormalModeAdapter.this.context).show();
                            }
                        });
                    }
                    if (z2) {
                        DeviceViewNormalModeAdapter.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceDebugAction.ungroup(masterItem, null);
                            }
                        });
                    }
                } else {
                    // Drop devices whose new role has already been reported
                    if (!list.isEmpty()) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            // A removed device counts as done once WAUpnpDeviceManager lists it
                            // again by uuid. Iterating backwards keeps indices valid while entries
                            // are removed.
                            if (WAUpnpDeviceManager.getInstance().getDevice(list.get(i).uuid) != null) {
                                list.remove(i);
                            }
                        }
                    }
                    if (!list2.isEmpty()) {
                        for (int i = list2.size() - 1; i >= 0; i--) {
                            DeviceItem di = WASlaveListDeviceManager.getInstance().getDevice(list2.get(i).uuid);
                            // An added device counts as done once the slave-list manager shows it
                            // with a router equal to this master's uuid.
                            if (di != null && di.router.equals(masterItem.uuid)) {
                                list2.remove(i);
                            }
                        }
                    }
                }
            }
        }, 3000, 3000);
    }

    /**
     * Maps channels 0, 1 and 2 to three icons. Any other value leaves icon at 0, which
     * setChannelDrawable ignores, so the previous icon stays; the bar is re-enabled either way.
     */
    private void updateChannelIcon(final DragHolderView holder, final DeviceInfoExt info) {
        int icon = 0;
        int nChannel = info.getChannel();
        if (nChannel == 0) {
            icon = R.drawable.ic_sortview_channel0;
        } else if (nChannel == 1) {
            icon = R.drawable.ic_sortview_channel1;
        } else if (nChannel == 2) {
            icon = R.drawable.ic_sortview_channel2;
        }
        setChannelDrawable(holder, icon);
        holder.channelBar.setEnabled(true);
    }

    /**
     * Used by getView for view types 0, 2, 3 and 4. It draws the background by role and by the
     * next row, sets the title, then binds content through bindItem with load2Keep true. Master
     * rows also show a looping loading overlay while the device is updating.
     */
    private void updateRowBackground(DragHolderView holder, DeviceItem currentDevice, DeviceItem nextDevice, int pos) {
        holder.boundUuid = currentDevice.uuid;
        if (holder.rowLayout != null) {
            if (currentDevice.pendingSlave.equals("master")) {
                holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);

                ViewGroup loadingImage = (ViewGroup) holder.rowLayout.findViewById(R.id.rl_loading);
                if (loadingImage != null) {
                    loadingImage.setBackgroundResource(0);
                    AnimationDrawable anim = (AnimationDrawable) ((ImageView) loadingImage.findViewById(R.id.iv_loading)).getBackground();
                    // The overlay follows the updating flag, and the frame animation is started or
                    // stopped only when its state differs, so rebinding does not restart a running
                    // animation.
                    if (currentDevice.updating) {
                        loadingImage.setVisibility(View.VISIBLE);
                        if (anim != null && !anim.isRunning()) {
                            anim.start();
                        }
                    } else {
                        loadingImage.setVisibility(View.GONE);
                        if (anim != null && anim.isRunning()) {
                            anim.stop();
                        }
                    }
                }
            } else if (currentDevice.pendingSlave.equals("slave")) {
                // While wifi is disconnected, a slave gets the start cap when the next row is
                // another slave and the end cap otherwise, including on the last row. Example:
                // rows M, S1, S2, M2 give S1 the start cap and S2 the end cap.
                if (WAApplication.instance.wifiDisconnected) {
                    if (nextDevice != null) {
                        if (nextDevice.pendingSlave.equals("slave")) {
                            holder.rowLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                        } else if (nextDevice.pendingSlave.equals("master")) {
                            holder.rowLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        } else {
                            holder.rowLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                        }
                    } else {
                        holder.rowLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                    }
                    holder.infoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
                } else if (currentDevice.pendingMask.equals("mask")) {
                    holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
                } else if (nextDevice != null) {
                    if (nextDevice.pendingMask.equals("mask")) {
                        holder.rowLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                    } else if (nextDevice.pendingMask.equals("unmask")) {
                        holder.rowLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
                    }
                } else {
                    holder.rowLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
                }
            } else if (currentDevice.pendingSlave.equals("unkown")) {
                holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
            } else if (currentDevice.pendingSlave.equals("end release")) {
                holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
            }
        }
        if (holder.dragTitle != null) {
            // Title rules: a blank name falls back to ssidName, slaves show their raw name, and
            // other rows prefer the alias in FragMenuContentRT.deviceNames over name. A null name
            // throws at trim.
            String dname = currentDevice.name;
            if (dname.trim().length() == 0) {
                holder.dragTitle.setText(currentDevice.ssidName);
            } else if (currentDevice.pendingSlave.equals("slave")) {
                holder.dragTitle.setText(dname);
            } else {
                String alias = FragMenuContentRT.deviceNames.get(currentDevice.uuid);
                if (TextUtils.isEmpty(alias)) {
                    holder.dragTitle.setText(currentDevice.name);
                } else {
                    holder.dragTitle.setText(alias);
                }
            }
        }
        bindItem(holder, currentDevice, pos, true);
    }

    /**
     * Rotates by 180 degrees over 100 ms, from 0 when collapsed and from 180 to 360 otherwise, so
     * alternating calls keep turning the same way. setFillAfter keeps the final angle once the
     * animation ends.
     */
    private RotateAnimation createArrowAnimation(boolean collapsed) {
        RotateAnimation ra1;
        if (collapsed) {
            ra1 = new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f);
        } else {
            ra1 = new RotateAnimation(180.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        }
        ra1.setDuration(100);
        ra1.setFillAfter(true);
        return ra1;
    }

    // Spreads a volume step over the group members that can still move in that direction.
    private int computeVolumeShare(DeviceItem currentDevice, int delta) {
        // The device itself counts as adjustable unless it sits at 0 or below moving down, or at
        // 100 or above moving up; each slave of this master in the group list is counted the same
        // way. The group scan stops at the first master entry. The result is deviceCount * delta /
        // adjustableCount with integer division, nudged 0.5 away from zero and truncated. Example:
        // master at 100 and two slaves at 50 with delta +3 give adjustable 2 and devices 3; 9 / 2
        // = 4, and 4.5 truncates to 4.
        int adjustableCount;
        int curVolume = currentDevice.deviceInfoExt.getVolume();
        if (curVolume <= 0) {
            if (delta > 0) {
                adjustableCount = 1;
            } else {
                adjustableCount = 0;
            }
        } else if (curVolume < 100) {
            adjustableCount = 1;
        } else if (delta < 0) {
            adjustableCount = 1;
        } else {
            adjustableCount = 0;
        }
        List<DeviceItem> deviceItemList = WASlaveListDeviceManager.getInstance().getDevicesByGroup(currentDevice.uuid);
        int deviceCount = 1;
        for (int i = 0; i < deviceItemList.size(); i++) {
            DeviceItem di = deviceItemList.get(i);
            if (di.pendingSlave.equals("slave") && di.router.equals(currentDevice.uuid)) {
                int v = di.deviceInfoExt.getVolume();
                if (v <= 0) {
                    if (delta > 0) {
                        adjustableCount++;
                    }
                } else if (v >= 100) {
                    if (delta < 0) {
                        adjustableCount++;
                    }
                } else {
                    adjustableCount++;
                }
                deviceCount++;
            } else if (di.pendingSlave.equals("master")) {
                break;
            }
        }
        // With no adjustable device the step is returned unchanged. Example: the same group with
        // delta -3 lets all three move, so -9 / 3 = -3, and -3.5 truncates to -3.
        return adjustableCount != 0 ? (int) ((delta > 0 ? 0.5 : -0.5) + deviceCount * delta / adjustableCount) : delta;
    }

    /**
     * Slave-row counterpart of updateRowBackground, using the _an cap drawables on the row's first
     * child with the same next-row rules. Rows that are not slaves get no background change but
     * still get the title and bindItem.
     */
    private void updateSlaveBackground(DragHolderView holder, DeviceItem currentDevice, DeviceItem nextDevice, int pos) {
        holder.boundUuid = currentDevice.uuid;
        if (holder.rowLayout != null && currentDevice.pendingSlave.equals("slave")) {
            if (WAApplication.instance.wifiDisconnected) {
                if (nextDevice != null) {
                    if (nextDevice.pendingSlave.equals("slave")) {
                        holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
                    } else if (nextDevice.pendingSlave.equals("master")) {
                        holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                    } else {
                        holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                    }
                } else {
                    holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                }
                holder.infoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
            } else if (currentDevice.pendingMask.equals("mask")) {
                ((ViewGroup) holder.rowLayout.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
            } else if (nextDevice != null) {
                if (nextDevice.pendingMask.equals("mask")) {
                    holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
                } else if (nextDevice.pendingMask.equals("unmask")) {
                    holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
                }
            } else {
                holder.rowLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
            }
        }
        if (holder.dragTitle != null) {
            String dname = currentDevice.name;
            if (dname.trim().length() == 0) {
                holder.dragTitle.setText(currentDevice.ssidName);
            } else if (currentDevice.pendingSlave.equals("slave")) {
                holder.dragTitle.setText(dname);
            } else {
                String alias = FragMenuContentRT.deviceNames.get(currentDevice.uuid);
                if (TextUtils.isEmpty(alias)) {
                    holder.dragTitle.setText(currentDevice.name);
                } else {
                    holder.dragTitle.setText(alias);
                }
            }
        }
        bindItem(holder, currentDevice, pos, true);
    }

    /**
     * Binds a row's content. While wifi is disconnected, every row binds from its own
     * deviceInfoExt and reloads album art only when the title differs from
     * GlobalConstant.albumTitleCache or no title is known. With wifi connected, masters and masked
     * slaves bind their own info and art, while unmasked slaves bind the slave-list manager's info
     * for their uuid and load no art.
     */
    public void bindItem(DragHolderView holder, DeviceItem device, int pos, boolean load2Keep) {
        if (WAApplication.instance.wifiDisconnected) {
            bindDeviceInfo(holder, device.deviceInfoExt);
            boolean isChangedArt = true;
            // Example: the cache holds Song A for this uuid. A title of Song A skips the reload,
            // while Song B replaces the cached title and reloads the art.
            if (!(TextUtils.isEmpty(device.uuid) || device.deviceInfoExt == null || device.deviceInfoExt.albumInfo == null || TextUtils.isEmpty(device.deviceInfoExt.albumInfo.title))) {
                if (GlobalConstant.albumTitleCache.containsKey(device.uuid)) {
                    String openTitle = (String) GlobalConstant.albumTitleCache.get(device.uuid);
                    if (openTitle.equals(device.deviceInfoExt.albumInfo.title)) {
                        isChangedArt = false;
                    } else {
                        GlobalConstant.albumTitleCache.put(device.uuid, device.deviceInfoExt.albumInfo.title);
                    }
                } else {
                    GlobalConstant.albumTitleCache.put(device.uuid, device.deviceInfoExt.albumInfo.title);
                }
            }
            if (isChangedArt) {
                loadAlbumArt(holder, device, device.deviceInfoExt, pos, true);
            }
        } else if (device.pendingSlave.equals("master")) {
            bindDeviceInfo(holder, device.deviceInfoExt);
            loadAlbumArt(holder, device, device.deviceInfoExt, pos, load2Keep);
        } else if (device.pendingSlave.equals("slave")) {
            if (device.pendingMask.equals("mask")) {
                bindDeviceInfo(holder, device.deviceInfoExt);
                loadAlbumArt(holder, device, device.deviceInfoExt, pos, load2Keep);
            } else {
                DeviceItem slaveDevice = WASlaveListDeviceManager.getInstance().getDevice(device.uuid);
                if (slaveDevice != null) {
                    bindDeviceInfo(holder, slaveDevice.deviceInfoExt);
                }
            }
        }
        if (holder.updateBadge != null) {
            // A backup-mode device shows the error badge whatever its firmware state. Otherwise
            // the update badge is shown only when getFirmwareVersion() returns 1.
            if (device.deviceProperty.isBackup()) {
                holder.updateBadge.setImageResource(R.drawable.icon_build_backup_error);
                holder.updateBadge.setVisibility(0);
            } else {
                holder.updateBadge.setImageResource(R.drawable.icon_dev_update_new);
                if (device.deviceInfoExt.getFirmwareVersion() == 1) {
                    holder.updateBadge.setVisibility(0);
                } else {
                    holder.updateBadge.setVisibility(8);
                }
            }
        }
        if (holder.batteryImage != null && holder.batteryText != null) {
            // A level of zero or below hides both battery views. Otherwise the text shows the
            // level with a percent sign, for example 45%, and the image is redrawn.
            if (device.deviceInfoExt.getBatteryLevel() <= 0) {
                holder.batteryImage.setVisibility(8);
                holder.batteryText.setVisibility(8);
            } else {
                holder.batteryImage.setVisibility(0);
                holder.batteryText.setVisibility(0);
                holder.batteryText.setText(device.deviceInfoExt.getBatteryLevel() + "%");
                holder.batteryImage.measure(0, 0);
                holder.batteryImage.setScaleType(ImageView.ScaleType.CENTER);
                holder.batteryImage.setImageBitmap(createBatteryBitmap(device));
            }
        }
    }

    /**
     * Refreshes only the volume controls, using the muted tint and icon at volume 0 or below and
     * the normal ones above. The thumb tint call needs API 21. The progress is left alone while
     * the bar is pressed, so a status refresh does not move the thumb during a drag.
     */
    public void updateVolumeSeek(DragHolderView holder, DeviceItem device, int pos) {
        if (holder.volumeSeek != null) {
            int volume = device.deviceInfoExt.getVolume();
            if (holder.volumeImage != null) {
                if (volume > 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        ColorStateList tint = this.fragment.buildVolumeTint(false);
                        if (tint != null) {
                            holder.volumeSeek.setThumbTintList(tint);
                        }
                    }
                    if (this.unmutedIcon != null) {
                        holder.volumeImage.setImageDrawable(this.unmutedIcon);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        ColorStateList tint2 = this.fragment.buildVolumeTint(true);
                        if (tint2 != null) {
                            holder.volumeSeek.setThumbTintList(tint2);
                        }
                    }
                    holder.volumeSeek.invalidate();
                    if (this.mutedIcon != null) {
                        holder.volumeImage.setImageDrawable(this.mutedIcon);
                    }
                }
            }
            if (!holder.volumeSeek.isPressed()) {
                holder.volumeSeek.setProgress(volume);
            }
        }
    }

    /**
     * Partial refresh of the channel icon alone, for rows that have a channel bar.
     */
    public void updateChannelRow(DragHolderView holder, DeviceItem device, int pos) {
        if (holder.channelBar != null) {
            updateChannelIcon(holder, device.deviceInfoExt);
        }
    }

    /**
     * Same badge rules as bindItem, for refreshing one row without a full rebind. A null holder,
     * device or badge view does nothing.
     */
    public void updateUpdateBadge(DragHolderView holder, DeviceItem deviceItem, int i) {
        if (holder == null || deviceItem == null || holder.updateBadge == null) {
            return;
        }
        if (deviceItem.deviceProperty.isBackup()) {
            holder.updateBadge.setImageResource(R.drawable.icon_build_backup_error);
            holder.updateBadge.setVisibility(View.VISIBLE);
            return;
        }
        holder.updateBadge.setImageResource(R.drawable.icon_dev_update_new);
        if (deviceItem.deviceInfoExt.getFirmwareVersion() == 1) {
            holder.updateBadge.setVisibility(View.VISIBLE);
        } else {
            holder.updateBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Same battery rules as bindItem; it returns early after hiding the views when the level is
     * zero or below.
     */
    public void updateBatteryIndicator(DragHolderView holder, DeviceItem item, int pos) {
        if (item != null && item.deviceInfoExt != null && holder != null) {
            if (holder.batteryImage != null && holder.batteryText != null) {
                if (item.deviceInfoExt.getBatteryLevel() <= 0) {
                    holder.batteryImage.setVisibility(View.GONE);
                    holder.batteryText.setVisibility(View.GONE);
                    return;
                }
                holder.batteryImage.setVisibility(View.VISIBLE);
                holder.batteryText.setVisibility(View.VISIBLE);
                holder.batteryText.setText(item.deviceInfoExt.getBatteryLevel() + "%");
                holder.batteryImage.measure(0, 0);
                holder.batteryImage.setScaleType(ImageView.ScaleType.CENTER);
                holder.batteryImage.setImageBitmap(createBatteryBitmap(item));
            }
        }
    }

    /**
     * Draws the battery icon: a frame image chosen by level, a bar filled in proportion to the
     * level, and a charge symbol on top when getBatteryCharging() returns 1. Both resources are
     * decoded again on every call.
     */
    private Bitmap createBatteryBitmap(DeviceItem device) {
        int i;
        int batteryLevel = device.deviceInfoExt.getBatteryLevel();
        Paint p = new Paint();
        p.setAntiAlias(true);
        p = new Paint(p);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        // Level 10 or below uses icon_red. The second test reduces to 30 and above for icon_green,
        // since 10 and below are already taken. Levels 11 to 29 use icon_orange with paint
        // rgb(255, 162, 0).
        if (batteryLevel <= 10) {
            p.setColor(-65536);
            i = R.drawable.icon_red;
        } else if (batteryLevel <= 10 || batteryLevel >= 30) {
            p.setColor(-16711936);
            i = R.drawable.icon_green;
        } else {
            p.setColor(Color.rgb(255, 162, 0));
            i = R.drawable.icon_orange;
        }
        Bitmap source = BitmapFactory.decodeResource(this.context.getResources(), i);
        Bitmap chargeBit = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_charge);
        // The canvas is capped at 500 pixels per side while the frame is drawn at full size, so a
        // larger source is cut off at the cap.
        Bitmap newb = Bitmap.createBitmap(source.getWidth() <= 500 ? source.getWidth() : 500, source.getHeight() <= 500 ? source.getHeight() : 500, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        Rect dst = new Rect(0, 0, source.getWidth(), source.getHeight());
        cv.drawBitmap(source, null, dst, p);
        if (batteryLevel != 0) {
            RectF rectF = new RectF();
            // The fill starts one pixel in, spans level percent of (width - 1 - padding) and is
            // height - 2 tall. Example: width 70 and level 50 give padding 70 / 7 - 1 = 9 and a
            // fill from x = 1 to 1 + 0.5 * 60 = 31.
            int padding = (dst.width() / 7) - 1;
            rectF.left = ((float) dst.left) + 1.0f;
            rectF.top = ((float) dst.top) + 1.0f;
            float f = rectF.left;
            rectF.right = ((((((float) batteryLevel) * 1.0f) / 100.0f) * ((((float) dst.width()) - 1.0f) - ((float) padding)))) + f;
            rectF.bottom = rectF.top + ((((float) dst.height()) - 1.0f) - 1.0f);
            cv.drawRect(rectF, p);
        }
        // The charge symbol is centred horizontally and stretched to the frame height.
        if (device.deviceInfoExt.getBatteryCharging() == 1) {
            cv.drawBitmap(chargeBit, null, new Rect((dst.width() - chargeBit.getWidth()) / 2, 0, ((dst.width() - chargeBit.getWidth()) / 2) + chargeBit.getWidth(), source.getHeight()), p);
        }
        return newb;
    }

    /**
     * Sends right reload data at most once per 8 s across all instances; calls inside that window
     * are dropped, not delayed. Example: after a send, a call 5 s later does nothing and a call 9
     * s later sends again.
     */
    private void sendRightReloadThrottled() {
        if (System.currentTimeMillis() - lastReloadTime > 8000) {
            WAApplication.instance.sendBroadcast(new Intent("right reload data"));
            lastReloadTime = System.currentTimeMillis();
        }
    }

    /**
     * Fills the text, volume, channel, play button and playing indicator from one DeviceInfoExt.
     * Unlike updateVolumeSeek, it sets the seek progress even while the bar is pressed.
     * deviceInfoExt must be non-null from the name lookup onward.
     */
    private void bindDeviceInfo(DragHolderView holder, DeviceInfoExt deviceInfoExt) {
        if (holder.songTitle != null) {
            // Rows whose info reports isSpotify() get a source badge at the end of the title,
            // sized to width_17. Other rows have their compound drawables cleared, so a recycled
            // row loses the badge.
            boolean isSourceSpotify = deviceInfoExt != null && deviceInfoExt.isSpotify();
            if (isSourceSpotify) {
                Drawable topDrawable = this.context.getResources().getDrawable(R.drawable.sourcemanage_sourcehome_010_selected);
                topDrawable.setBounds(0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.width_17), this.context.getResources().getDimensionPixelSize(R.dimen.width_17));
                holder.songTitle.setCompoundDrawables(null, null, topDrawable, null);
            } else {
                holder.songTitle.setCompoundDrawables(null, null, null, null);
            }
        }
        if (holder.nameText != null) {
            // The name comes from WAUpnpDeviceManager's entry for the info's uuid. When that entry
            // is missing or unnamed, the previous text stays.
            DeviceItem dev = WAUpnpDeviceManager.getInstance().getDevice(deviceInfoExt.getUuid());
            if (dev != null && !StringUtils.isEmpty(dev.name)) {
                holder.nameText.setText(dev.name);
            }
        }
        if (holder.songTitle != null) {
            String trackSource = deviceInfoExt.getTrackSource();
            if (holder.singerText != null) {
                holder.singerText.setText("");
            }
            // Line-in, optical, Bluetooth and USB sources, compared without case, show a fixed
            // localized label instead of track data. Line-in and Bluetooth also request a
            // throttled right reload data broadcast.
            if (trackSource.equalsIgnoreCase("LINE-IN")) {
                if (holder.songTitle != null) {
                    holder.songTitle.setText(SkinResourcesUtils.resolveString("devicelist_Line_In"));
                }
                sendRightReloadThrottled();
            } else if (trackSource.equalsIgnoreCase("OPTICAL")) {
                if (holder.songTitle != null) {
                    holder.songTitle.setText(SkinResourcesUtils.resolveString("devicelist_Optical"));
                }
            } else if (trackSource.equalsIgnoreCase("BLUETOOTH")) {
                if (holder.songTitle != null) {
                    holder.songTitle.setText(SkinResourcesUtils.resolveString("devicelist_Bluetooth"));
                }
                sendRightReloadThrottled();
            } else if (trackSource.equalsIgnoreCase("EXTERNAL_USB")) {
                if (holder.songTitle != null) {
                    holder.songTitle.setText(SkinResourcesUtils.resolveString("devicelist_USB_Devices"));
                }
            } else {
                holder.songTitle.setText(deviceInfoExt.albumInfo.title);
                String source = deviceInfoExt.getSourceName();
                String artist = deviceInfoExt.albumInfo.artist;
                // When IPlayQueueTypeImpl.isTuneIn accepts the source and the phone language is
                // simplified Chinese, the artist line is replaced by the content_TuneIn string.
                if (IPlayQueueTypeImpl.isTuneIn(source) && UserPhoneInfo.isChineseSimplified()) {
                    artist = SkinResourcesUtils.resolveString("content_TuneIn");
                }
                if (holder.singerText != null) {
                    holder.singerText.setText(artist);
                }
                // When both title and artist are blank, the texts are cleared and the album image
                // is reset to the placeholder.
                if (deviceInfoExt.albumInfo.title.trim().length() == 0 && artist.trim().length() == 0) {
                    holder.songTitle.setText("");
                    holder.singerText.setText("");
                    holder.albumImage.setImageResource(R.drawable.global_images);
                }
            }
        }
        if (holder.volumeSeek != null) {
            int volume = deviceInfoExt.getVolume();
            holder.volumeSeek.setProgress(volume);
            if (volume > 0) {
                if (Build.VERSION.SDK_INT >= 21) {
                    ColorStateList tint = this.fragment.buildVolumeTint(false);
                    if (tint != null) {
                        holder.volumeSeek.setThumbTintList(tint);
                    }
                }
                if (this.unmutedIcon != null) {
                    holder.volumeImage.setImageDrawable(this.unmutedIcon);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    ColorStateList tint2 = this.fragment.buildVolumeTint(true);
                    if (tint2 != null) {
                        holder.volumeSeek.setThumbTintList(tint2);
                    }
                }
                if (this.mutedIcon != null) {
                    holder.volumeImage.setImageDrawable(this.mutedIcon);
                }
            }
        }
        if (holder.channelBar != null) {
            updateChannelIcon(holder, deviceInfoExt);
        }
        if (holder.playButton != null) {
            updatePlayPauseButton(holder, deviceInfoExt);
        }
        updatePlayingIndicator(holder, deviceInfoExt);
    }

    /**
     * Requests album art only for rows that carry their own playback info: any row while wifi is
     * disconnected, and masters or masked slaves otherwise. Unmasked slaves get none.
     */
    private void bindMasterOrMaskRow(DragHolderView holder, DeviceItem deviceItem, int pos) {
        if (WAApplication.instance.wifiDisconnected) {
            loadAlbumArt(holder, deviceItem, deviceItem.deviceInfoExt, pos, true);
        } else if (deviceItem.pendingSlave.equals("master")) {
            loadAlbumArt(holder, deviceItem, deviceItem.deviceInfoExt, pos, true);
        } else if (deviceItem.pendingSlave.equals("slave") && deviceItem.pendingMask.equals("mask")) {
            loadAlbumArt(holder, deviceItem, deviceItem.deviceInfoExt, pos, true);
        }
    }

    /**
     * Synchronized on the adapter. Skips a null device, the two placeholder uuids and rows without
     * an album view; a null uuid is not treated as a placeholder. An empty or unknown art URI sets
     * the placeholder at once, but the load is still requested, with global_images as both
     * placeholder and error image.
     */
    private synchronized void loadAlbumArt(final DragHolderView holder, final DeviceItem device, final DeviceInfoExt deviceInfo, final int pos, boolean load2Keep) {
        if (load2Keep && device != null
                && (device.uuid == null || !device.uuid.equals("end release remain uuid") && !device.uuid.equals("end release first uuid"))
                && holder.albumImage != null) {
            if (deviceInfo.albumInfo.albumArtUri == null || deviceInfo.albumInfo.albumArtUri.length() <= 0 || deviceInfo.albumInfo.albumArtUri.equals("un_known") || deviceInfo.albumInfo.albumArtUri.equals("unknown")) {
                holder.albumImage.setImageResource(R.drawable.global_images);
            }
            // Loads as a bitmap with memory caching on and source-level disk caching.
            ImageLoadConfig asBitmap = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            Context applicationContext = this.context.getApplicationContext();
            GlideMgtUtil.loadBitmap(applicationContext, deviceInfo.albumInfo.albumArtUri, asBitmap, new BitmapLoadingListener() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    DeviceItem currentDev = WAApplication.instance.currentDevice;
                    if (device != null && currentDev != null) {
                        Activity activity = (Activity) DeviceViewNormalModeAdapter.this.context;
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.albumImage.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError() {
                    // On failure the placeholder is restored on the UI thread, provided both the
                    // current device and this device have non-empty uuids.
                    if (WAApplication.instance.currentDevice != null && !TextUtils.isEmpty(WAApplication.instance.currentDevice.uuid) && !TextUtils.isEmpty(device.uuid)) {
                        ((Activity) DeviceViewNormalModeAdapter.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.albumImage.setImageResource(R.drawable.global_images);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Highlights only the row whose uuid equals WAApplication.instance.deviceKey. That row's
     * selection view gets global_012_varo tinted by theme (whiteThemeTint, newStyleTint or
     * themeColor), and settingsBackground is shown. Every other row has that background cleared
     * and both settings views hidden. Layouts without sortview_selectbackground use the fallback,
     * which draws on the row's second child.
     */
    private void updateSelectionBackground(DragHolderView holder, DeviceItem currentDevice, DeviceItem nextDevice) {
        if (currentDevice != null) {
            if (holder.settingsForeground != null) {
                RelativeLayout settingCircle = (RelativeLayout) holder.rowLayout.findViewById(R.id.sortview_selectbackground);
                if (settingCircle == null) {
                    updateSelectionBackgroundFallback(holder, currentDevice, nextDevice);
                    return;
                }
                String deviceUuid = WAApplication.instance.deviceKey;
                if (deviceUuid == null || !deviceUuid.equals(currentDevice.uuid)) {
                    settingCircle.setBackgroundResource(0);
                    holder.settingsForeground.setVisibility(View.GONE);
                    holder.settingsBackground.setVisibility(View.GONE);
                    return;
                }
                Drawable d;
                if (AppConfig.whiteTheme) {
                    holder.settingsForeground.setVisibility(View.GONE);
                    d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, this.context.getResources().getDrawable(R.drawable.global_012_varo), GlobalUIConfig.whiteThemeTint);
                    if (d != null) {
                        settingCircle.setBackgroundDrawable(d);
                    }
                } else if (AppConfig.newStyle) {
                    holder.settingsForeground.setVisibility(View.GONE);
                    d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, this.context.getResources().getDrawable(R.drawable.global_012_varo), GlobalUIConfig.newStyleTint);
                    if (d != null) {
                        settingCircle.setBackgroundDrawable(d);
                    }
                } else {
                    holder.settingsForeground.setVisibility(View.GONE);
                    d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, this.context.getResources().getDrawable(R.drawable.global_012_varo), GlobalUIConfig.themeColor);
                    if (d != null) {
                        settingCircle.setBackground(d);
                    }
                }
                holder.settingsBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rules as updateSelectionBackground, applied to child 1 of the row layout.
     */
    private void updateSelectionBackgroundFallback(DragHolderView holder, DeviceItem currentDevice, DeviceItem nextDevice) {
        if (currentDevice != null) {
            if (holder.settingsForeground != null) {
                String deviceUuid = WAApplication.instance.deviceKey;
                if (deviceUuid == null || !deviceUuid.equals(currentDevice.uuid)) {
                    holder.rowLayout.getChildAt(1).setBackgroundResource(0);
                    holder.settingsForeground.setVisibility(View.GONE);
                    holder.settingsBackground.setVisibility(View.GONE);
                    return;
                }
                Drawable d;
                if (AppConfig.whiteTheme) {
                    holder.settingsForeground.setVisibility(View.GONE);
                    d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, this.context.getResources().getDrawable(R.drawable.global_012_varo), GlobalUIConfig.whiteThemeTint);
                    if (d != null) {
                        holder.rowLayout.getChildAt(1).setBackgroundDrawable(d);
                    }
                } else if (AppConfig.newStyle) {
                    holder.settingsForeground.setVisibility(View.GONE);
                    d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, this.context.getResources().getDrawable(R.drawable.global_012_varo), GlobalUIConfig.newStyleTint);
                    if (d != null) {
                        holder.rowLayout.getChildAt(1).setBackgroundDrawable(d);
                    }
                } else {
                    holder.settingsForeground.setVisibility(View.GONE);
                    d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, this.context.getResources().getDrawable(R.drawable.global_012_varo), GlobalUIConfig.themeColor);
                    if (d != null) {
                        holder.rowLayout.getChildAt(1).setBackground(d);
                    }
                }
                holder.settingsBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true and opens a warning only when dev is in backup mode, meaning
     * deviceProperty.isBackup() is true. Callers take true as handled and skip selection or the
     * upgrade prompt. Both dialog styles lead into the same confirm flow.
     */
    public boolean showFirmwareWarning(final DeviceItem dev) {
        if (AppConfig.newStyle) {
            if (dev == null || !dev.deviceProperty.isBackup()) {
                return false;
            }
            this.warnState = 0;
            DlgLinkWarningNew dlg = new DlgLinkWarningNew(this.context);
            this.context.getResources();
            dlg.setAliasText(SkinResourcesUtils.resolveString("devicelist_Firmware_occurs_error__please_upgrade"));
            dlg.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    // After confirming, the backup-mode query decides the next step. In backup
                    // mode, firmware checking is stopped, the firmware URL prepared, the multicast
                    // lock kept and the upgrade screen opened. Otherwise the AP connection screen
                    // opens with an extra intent flag.
                    BackupmodeController.startQuery(DeviceViewNormalModeAdapter.this.context, dev, new IBackupmodeListener() {
                        @Override
                        public void onResult(boolean isBackupmode) {
                            if (dev != null) {
                                if (isBackupmode) {
                                    WAApplication.instance.selectedDevice = dev;
                                    CheckFirmware.stopped = true;
                                    ReplaceXML_URL.prepareFirmwareUrl(dev);
                                    WAApplication.keepMulticastLocked = true;
                                    DeviceViewNormalModeAdapter.this.context.startActivity(new Intent(DeviceViewNormalModeAdapter.this.context, DeviceUpgradeActivity.class));
                                    return;
                                }
                                WAApplication.instance.selectedDevice = dev;
                                Intent intent = new Intent(DeviceViewNormalModeAdapter.this.context, DeviceConnectAPActivity.class);
                                intent.addFlags(67108864);
                                DeviceViewNormalModeAdapter.this.context.startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dlg.show();
            return true;
        } else if (dev == null || !dev.deviceProperty.isBackup()) {
            return false;
        } else {
            this.warnState = 0;
            DlgLinkWarning dlg2 = new DlgLinkWarning(this.context);
            this.context.getResources();
            dlg2.setAliasText(SkinResourcesUtils.resolveString("devicelist_Firmware_occurs_error__please_upgrade"));
            dlg2.setCancelVisible(true);
            dlg2.setConfirmVisible(true);
            dlg2.setListener(new DlgLinkWarning.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    BackupmodeController.startQuery(DeviceViewNormalModeAdapter.this.context, dev, new IBackupmodeListener() {
                        @Override
                        public void onResult(boolean isBackupmode) {
                            if (dev != null) {
                                if (isBackupmode) {
                                    WAApplication.instance.selectedDevice = dev;
                                    CheckFirmware.stopped = true;
                                    ReplaceXML_URL.prepareFirmwareUrl(dev);
                                    WAApplication.keepMulticastLocked = true;
                                    DeviceViewNormalModeAdapter.this.context.startActivity(new Intent(DeviceViewNormalModeAdapter.this.context, DeviceUpgradeActivity.class));
                                    return;
                                }
                                WAApplication.instance.selectedDevice = dev;
                                Intent intent = new Intent(DeviceViewNormalModeAdapter.this.context, DeviceConnectAPActivity.class);
                                intent.addFlags(67108864);
                                DeviceViewNormalModeAdapter.this.context.startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dlg2.show();
            return true;
        }
    }

    /**
     * Shows the upgrade offer only when getFirmwareVersion() returns 1, and returns whether it
     * did; dev must be non-null. In both styles it sets selectedDevice and marks the properties
     * dirty for either choice.
     */
    private boolean showUpgradePrompt(final DeviceItem dev) {
        if (AppConfig.newStyle) {
            if (dev.deviceInfoExt.getFirmwareVersion() != 1) {
                return false;
            }
            WAApplication.instance.selectedDevice = dev;
            DlgLinkWarningNew dlg = new DlgLinkWarningNew(this.context);
            String tUpdate = dev.deviceProperty.release;
            String version = dev.deviceProperty.mcuVersionNew;
            dlg.hideContentLayout();
            dlg.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Update"), SkinResourcesUtils.resolveString("devicelist_Not_now"));
            // Version suffix: mcuVersionNew when set and not 0, else release when set and not 0,
            // else none. Example: newVersion normalized to 4.2, mcuVersionNew 0 and release 1234
            // give text ending in 4.2.1234; with neither value set, the dot is left out.
            if (StringUtils.isEmpty(version) || version.equals("0")) {
                if (StringUtils.isEmpty(tUpdate) || tUpdate.equals("0")) {
                    version = "";
                } else {
                    version = tUpdate;
                }
            }
            dlg.setAliasText(SkinResourcesUtils.resolveString("devicelist_Find_new_version") + "\n" + FirmwareNameUtils.normalize(dev.deviceProperty.newVersion) + (StringUtils.isEmpty(version) ? "" : ".") + version);
            // Here onConfirm defers (warnState 1) and onCancel starts the upgrade. The button
            // texts are passed as Update then Not now, the reverse of the old-style branch below,
            // where onConfirm upgrades.
            dlg.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    DeviceViewNormalModeAdapter.this.warnState = 1;
                    dev.deviceProperty.setDirty(true);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                    dev.deviceProperty.setDirty(true);
                    ReplaceXML_URL.prepareFirmwareUrl(dev);
                    WAApplication.keepMulticastLocked = true;
                    DeviceViewNormalModeAdapter.this.context.startActivity(new Intent(DeviceViewNormalModeAdapter.this.context, DeviceUpgradeActivity.class));
                }
            });
            dlg.show();
            return true;
        } else if (dev.deviceInfoExt.getFirmwareVersion() != 1) {
            return false;
        } else {
            WAApplication.instance.selectedDevice = dev;
            final DlgLinkWarning dlgV = new DlgLinkWarning(this.context);
            dlgV.setButtonTexts(SkinResourcesUtils.resolveString("devicelist_Not_now"), SkinResourcesUtils.resolveString("devicelist_Upgrade"));
            dlgV.setAliasText(SkinResourcesUtils.resolveString("devicelist_Find_new_version") + "  " + FirmwareNameUtils.normalize(dev.deviceProperty.newVersion));
            this.warnState = 0;
            dlgV.setListener(new DlgLinkWarning.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dlgV.dismiss();
                    dev.deviceProperty.setDirty(true);
                    ReplaceXML_URL.prepareFirmwareUrl(dev);
                    WAApplication.keepMulticastLocked = true;
                    DeviceViewNormalModeAdapter.this.context.startActivity(new Intent(DeviceViewNormalModeAdapter.this.context, DeviceUpgradeActivity.class));
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dlgV.dismiss();
                    DeviceViewNormalModeAdapter.this.warnState = 1;
                    dev.deviceProperty.setDirty(true);
                }
            });
            dlgV.show();
            return true;
        }
    }

    /**
     * Context.getDrawable(int) exists from API 21, which is the check the NewApi suppression
     * covers.
     */
    @SuppressLint({"NewApi"})
    private void updatePlayingIndicator(DragHolderView holder, DeviceInfoExt deviceInfoExt) {
        boolean isPlaying2 = false;
        // The beat animation shows while PLAYING on any source except line-in, and always for
        // line-in whatever the play status. Example: a paused line-in source still animates.
        boolean isPlaying = deviceInfoExt.getPlayStatus().equals("PLAYING") && !deviceInfoExt.getTrackSource().equalsIgnoreCase("LINE-IN");
        if (deviceInfoExt.getTrackSource().equalsIgnoreCase("LINE-IN")) {
            isPlaying2 = true;
        } else {
            isPlaying2 = isPlaying;
        }
        if (holder.beatImage != null) {
            if (isPlaying2) {
                holder.beatImage.setVisibility(View.VISIBLE);
                if (AppConfig.skinTint) {
                    Drawable animationDrawable = this.context.getDrawable(R.drawable.anim_play_beat_note_switch);
                    holder.beatImage.setImageDrawable(SkinResourcesUtils.tintDrawableWithResColor((AnimationDrawable) animationDrawable, GlobalUIConfig.themeColor));
                } else {
                    holder.beatImage.setImageResource(R.drawable.anim_play_beat_note_switch);
                }
                ((AnimationDrawable) holder.beatImage.getDrawable()).start();
                return;
            }
            holder.beatImage.setVisibility(View.GONE);
        }
    }

    /**
     * Must cover every value getItemViewType returns, 0 through 4, so the list view recycles rows
     * only into layouts of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Type 0 is a master, or a masked slave while wifi is connected; type 1 is any other slave;
     * type 2 is unkown. Type 3 is the first end-release placeholder, and type 4 covers the other
     * placeholders and any unrecognised role. An empty list reports 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.deviceItems == null || this.deviceItems.size() <= 0) {
            return 3;
        }
        DeviceItem d = this.deviceItems.get(position);
        if (d.pendingSlave.equals("master")) {
            return 0;
        }
        if (d.pendingSlave.equals("slave")) {
            if (WAApplication.instance.wifiDisconnected) {
                return 1;
            }
            if (d.pendingMask.equals("mask")) {
                return 0;
            }
            return 1;
        } else if (d.pendingSlave.equals("unkown")) {
            return 2;
        } else {
            if (d.pendingSlave.equals("end release")) {
                if (d.uuid.equals("end release first uuid")) {
                    return 3;
                }
                return 4;
            }
            return 4;
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View rowView;
        DragHolderView holder = null;
        int type = getItemViewType(position);
        // nextItem is the following row, or null on the last; the background code uses it to
        // choose start or end caps.
        DeviceItem currentItem = this.deviceItems.get(position);
        DeviceItem nextItem;
        if (position + 1 < getCount()) {
            nextItem = this.deviceItems.get(position + 1);
        } else {
            nextItem = null;
        }
        // A fresh row is inflated for its type and its views cached in a DragHolderView tag. A
        // recycled row reuses its tag, which holds only the fields that type filled.
        if (v == null) {
            switch (type) {
                case 0:
                    holder = new DragHolderView();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller, null);
                    holder.rowLayout = (RelativeLayout) rowView;
                    holder.infoBox = (RelativeLayout) rowView.findViewById(R.id.vsong_info_rbox);
                    holder.dragTitle = (TextView) rowView.findViewById(R.id.drag_handle_title);
                    holder.beatImage = (ImageView) rowView.findViewById(R.id.vbeat);
                    holder.channelBar = (ImageView) rowView.findViewById(R.id.vdevice_select_channel_bar);
                    holder.volumeImage = (ImageView) rowView.findViewById(R.id.vdevice_select_volimg);
                    holder.volumeSeek = (SeekBar) rowView.findViewById(R.id.vdevice_select_volseeker);
                    holder.albumImage = (ImageView) rowView.findViewById(R.id.vsong_album);
                    holder.singerText = (TextView) rowView.findViewById(R.id.vsong_singer);
                    holder.songTitle = (TextView) rowView.findViewById(R.id.vsong_title);
                    holder.swipeLayout = (SwipeLayout) rowView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) rowView.findViewById(R.id.vmenu_setting);
                    holder.deviceSettingsText = (TextView) rowView.findViewById(R.id.vmenu_setting_device);
                    holder.favButton = (ImageView) rowView.findViewById(R.id.vdev_fav_list);
                    holder.updateBadge = (ImageView) rowView.findViewById(R.id.vdev_update_new);
                    holder.settingsBackground = (ImageView) rowView.findViewById(R.id.vmenu_setting_bgbox);
                    holder.settingsForeground = rowView.findViewById(R.id.vmenu_setting_fgbox);
                    holder.batteryImage = (ImageView) rowView.findViewById(R.id.vbattery);
                    holder.batteryText = (TextView) rowView.findViewById(R.id.vpercent);
                    holder.dragText = (TextView) rowView.findViewById(R.id.txt_drag);
                    holder.actionButton = (Button) rowView.findViewById(R.id.vdevice_group);
                    holder.playButton = (ImageView) rowView.findViewById(R.id.vdevice_play);
                    rowView.setTag(holder);
                    break;
                case 1:
                    holder = new DragHolderView();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_new_slave_scroller, null);
                    holder.rowLayout = (RelativeLayout) rowView;
                    holder.infoBox = (RelativeLayout) rowView.findViewById(R.id.vsong_info_rbox);
                    holder.dragTitle = (TextView) rowView.findViewById(R.id.drag_handle_title);
                    holder.channelBar = (ImageView) rowView.findViewById(R.id.vdevice_select_channel_bar);
                    holder.volumeImage = (ImageView) rowView.findViewById(R.id.vdevice_select_volimg);
                    holder.volumeSeek = (SeekBar) rowView.findViewById(R.id.vdevice_select_volseeker);
                    holder.swipeLayout = (SwipeLayout) rowView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) rowView.findViewById(R.id.vmenu_setting);
                    holder.deviceSettingsText = (TextView) rowView.findViewById(R.id.vmenu_setting_device);
                    // Slave rows get battery views only when GlobalConstant.slaveBatteryShown is
                    // on; otherwise those fields stay null and battery binding skips them.
                    if (GlobalConstant.slaveBatteryShown) {
                        holder.batteryImage = (ImageView) rowView.findViewById(R.id.vbattery);
                        holder.batteryText = (TextView) rowView.findViewById(R.id.vpercent);
                    }
                    rowView.setTag(holder);
                    break;
                case 2:
                    holder = new DragHolderView();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_unknown_scroller, null);
                    holder.rowLayout = (RelativeLayout) rowView;
                    holder.dragTitle = (TextView) rowView.findViewById(R.id.vdev_alias);
                    holder.swipeLayout = (SwipeLayout) rowView.findViewById(R.id.swipe);
                    holder.settingsText = (TextView) rowView.findViewById(R.id.vmenu_setting);
                    holder.swipeLayout.setVisibility(8);
                    rowView.setTag(holder);
                    break;
                case 3:
                    holder = new DragHolderView();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_first_scroller, null);
                    TextView tvHinter1 = (TextView) rowView.findViewById(R.id.vendrelease_first_hinter);
                    if (tvHinter1 != null) {
                        tvHinter1.setText(SkinResourcesUtils.resolveString("adddevice_Add_Device"));
                    }
                    rowView.setTag(holder);
                    // Attached only at inflation; recycled type-3 rows keep it. It opens the drag
                    // help dialog only when the two managers together hold more than one device.
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (WAUpnpDeviceManager.getInstance().getDeviceCount() + WASlaveListDeviceManager.getInstance().getDeviceCount() > 1) {
                                new DlgDeviceDragHolder(DeviceViewNormalModeAdapter.this.context).show();
                            }
                        }
                    });
                    break;
                case 4:
                    holder = new DragHolderView();
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_remain_scroller, null);
                    rowView.setTag(holder);
                    break;
                default:
                    rowView = v;
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    holder = (DragHolderView) v.getTag();
                    rowView = v;
                    break;
                case 1:
                    holder = (DragHolderView) v.getTag();
                    rowView = v;
                    break;
                case 2:
                    holder = (DragHolderView) v.getTag();
                    rowView = v;
                    break;
                case 3:
                    holder = (DragHolderView) v.getTag();
                    rowView = v;
                    break;
                case 4:
                    holder = (DragHolderView) v.getTag();
                    rowView = v;
                    break;
                default:
                    rowView = v;
                    break;
            }
        }
        refreshVolumeView(holder);
        switch (type) {
            case 0:
                if (holder.settingsText != null) {
                    holder.settingsText.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
                }
                // Text styling by theme, tested in this order: whiteTheme, newStyle, skinTint,
                // then the default colours.
                if (AppConfig.whiteTheme) {
                    holder.songTitle.setTextColor(this.context.getResources().getColor(R.color.white));
                    holder.singerText.setTextColor(this.context.getResources().getColor(R.color.white));
                    holder.dragTitle.setTextColor(this.context.getResources().getColor(R.color.white));
                } else if (AppConfig.newStyle) {
                    holder.albumImage.setPadding(0, 0, 0, 0);
                    holder.dragTitle.setSingleLine(true);
                    holder.dragTitle.setEllipsize(TextUtils.TruncateAt.END);
                    holder.dragTitle.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_18));
                    holder.songTitle.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_16));
                    holder.singerText.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_16));
                    holder.songTitle.setTextColor(GlobalUIConfig.primaryTextColor);
                    holder.singerText.setTextColor(GlobalUIConfig.secondaryTextColor);
                    holder.dragTitle.setTextColor(GlobalUIConfig.primaryTextColor);
                } else if (AppConfig.skinTint) {
                    holder.dragTitle.setTextColor(GlobalUIConfig.themeColor);
                    holder.songTitle.setTextColor(GlobalUIConfig.titleColor);
                    holder.singerText.setTextColor(GlobalUIConfig.secondaryTextColor);
                } else {
                    holder.songTitle.setTextColor(this.context.getResources().getColor(R.color.white));
                    holder.singerText.setTextColor(this.context.getResources().getColor(R.color.dark_gray));
                    holder.dragTitle.setTextColor(this.context.getResources().getColor(R.color.white));
                }
                holder.boundUuid = currentItem.uuid;
                holder.settingsForeground.setVisibility(8);
                // Order matters: updateRowBackground sets the title and binds content, and
                // updateGroupSummary, when enabled, then overwrites that title with the group
                // text.
                bindClickListeners(holder, currentItem, position);
                bindMasterOrMaskRow(holder, currentItem, position);
                updateRowBackground(holder, currentItem, nextItem, position);
                updateSelectionBackground(holder, currentItem, nextItem);
                if (GlobalConstant.groupNameShown) {
                    updateGroupSummary(holder, currentItem, nextItem);
                }
                // A master with no slave directly below gets the drag_handle id so it can be
                // dragged. A master heading slaves has the id switched to drag_handle_none, and
                // its first child is re-aligned to that view. Because the id is changed on the
                // view itself, a recycled row can switch back on a later bind.
                if (currentItem.pendingSlave.equals("master")) {
                    if (nextItem == null || !nextItem.pendingSlave.equals("slave")) {
                        View dragHandle = rowView.findViewById(R.id.drag_handle_none);
                        if (dragHandle != null) {
                            LogsUtil.logInfo("MUZO-UI", "vDragHandle.setId(R.id.drag_handle) " + currentItem.name);
                            dragHandle.setId(R.id.drag_handle);
                        }
                    } else {
                        View vDragHandle = rowView.findViewById(R.id.drag_handle);
                        if (vDragHandle != null) {
                            vDragHandle.setId(R.id.drag_handle_none);
                            View vChild = ((ViewGroup) rowView).getChildAt(0);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vChild.getLayoutParams();
                            lp.addRule(6, R.id.drag_handle_none);
                            lp.addRule(8, R.id.drag_handle_none);
                            vChild.setLayoutParams(lp);
                        }
                    }
                }
                break;
            case 1:
                if (holder.settingsText != null) {
                    holder.settingsText.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
                }
                if (AppConfig.skinTint) {
                    holder.dragTitle.setTextColor(GlobalUIConfig.themeColor);
                } else {
                    holder.dragTitle.setTextColor(this.context.getResources().getColor(R.color.white));
                }
                holder.boundUuid = currentItem.uuid;
                // Slave rows bind art first, then listeners, then the background, which binds
                // content through bindItem. newStyle only adds title styling before the same
                // background call.
                bindMasterOrMaskRow(holder, currentItem, position);
                bindClickListeners(holder, currentItem, position);
                if (!AppConfig.newStyle) {
                    updateSlaveBackground(holder, currentItem, nextItem, position);
                } else {
                    holder.dragTitle.setSingleLine(true);
                    holder.dragTitle.setEllipsize(TextUtils.TruncateAt.END);
                    holder.dragTitle.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_18));
                    holder.dragTitle.setTextColor(GlobalUIConfig.primaryTextColor);
                    updateSlaveBackground(holder, currentItem, nextItem, position);
                }
                updateSelectionBackground(holder, currentItem, nextItem);
                break;
            case 2:
                bindClickListeners(holder, currentItem, position);
                updateRowBackground(holder, currentItem, nextItem, position);
                break;
            case 3:
                TextView vHinter = (TextView) rowView.findViewById(R.id.vendrelease_first_hinter);
                if (vHinter != null) {
                    vHinter.setText(SkinResourcesUtils.resolveString("adddevice_Add_Device"));
                }
                // Kept so that showDropHint can later replace this row's text.
                this.dropHintView = vHinter;
                View vSep = rowView.findViewById(R.id.vendrelease_first_sperator_a);
                // The hint is cleared when WAUpnpDeviceManager holds exactly one device and no row
                // is a slave. With zero or several devices, or any slave row, the solo/multi help
                // text is shown. The scan holds the row list's monitor.
                int deviceCount = WAUpnpDeviceManager.getInstance().getDeviceCount();
                boolean withoutSlave = false;
                if (deviceCount != 0) {
                    if (deviceCount == 1) {
                        boolean slaveExists = false;
                        synchronized (this.deviceItems) {
                            Iterator it = this.deviceItems.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    if (((DeviceItem) it.next()).pendingSlave.equals("slave")) {
                                        slaveExists = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (!slaveExists) {
                            withoutSlave = true;
                        }
                    }
                }
                if (withoutSlave) {
                    vHinter.setText("");
                    vSep.setVisibility(4);
                } else {
                    if (AppConfig.whiteTheme) {
                        vHinter.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray));
                    } else if (AppConfig.newStyle) {
                        vHinter.setTextColor(GlobalUIConfig.secondaryTextColor);
                        vHinter.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_13));
                        vHinter.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        vHinter.setTextColor(GlobalUIConfig.primaryTextColor);
                    }
                    vHinter.setText(SkinResourcesUtils.resolveString("devicelist_How_to_switch_between_solo_and_multi_mode_"));
                    vSep.setVisibility(0);
                }
                // Placeholder holders have no views filled, so these calls only record boundUuid
                // and run bindItem on the placeholder item.
                bindClickListeners(holder, currentItem, position);
                updateRowBackground(holder, currentItem, nextItem, position);
                break;
            case 4:
                bindClickListeners(holder, currentItem, position);
                updateRowBackground(holder, currentItem, nextItem, position);
                break;
            default:
                break;
        }
        return rowView;
    }

    private void refreshVolumeView(DragHolderView holder) {
        if (holder.volumeImage != null) {
        }
        refreshSettingsView(holder);
    }

    private void refreshSettingsView(DragHolderView holder) {
        if (holder.favButton != null) {
        }
    }

    /**
     * Sends a slider value to the device and mirrors it locally. Masters, and slaves while wifi is
     * connected, use their own provider; slaves while wifi is disconnected go through their master
     * on mainHandler. The slave-list manager's entry is updated too, and a volume update broadcast
     * follows even when nothing could be sent.
     */
    private void seekVolume(final DeviceItem currentItem, final int volume) {
        String uuid = currentItem.uuid;
        if (currentItem != null) {
            LogsUtil.logDebug("slaveVolume", "seekvol entry:" + currentItem);
            DlnaServiceProvider pro;
            if (currentItem.pendingSlave.equals("master")) {
                pro = DlnaServiceProviderPool.getInstance().getProvider(uuid);
                if (pro != null) {
                    currentItem.deviceInfoExt.setVolume(volume);
                    pro.setVolume(volume);
                }
            } else if (currentItem.pendingSlave.equals("slave")) {
                if (!WAApplication.instance.wifiDisconnected) {
                    pro = DlnaServiceProviderPool.getInstance().getProvider(uuid);
                    if (pro != null) {
                        currentItem.deviceInfoExt.setVolume(volume);
                        pro.setVolume(volume);
                    }
                } else {
                    // The master lookup and send run later on mainHandler, after this method
                    // returns; a missing master drops the value.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceItem masterDev = WAUpnpDeviceManager.getInstance().getDevice(currentItem.router);
                            LogsUtil.logDebug("slaveVolume", "masterDev=" + masterDev);
                            if (masterDev != null) {
                                currentItem.deviceInfoExt.setVolume(volume);
                                SlaveDeviceAction.setSlaveVolume(masterDev, currentItem, volume);
                            }
                        }
                    });
                }
                DeviceItem slaveItem = WASlaveListDeviceManager.getInstance().getDevice(currentItem.uuid);
                if (slaveItem != null) {
                    slaveItem.deviceInfoExt.setVolume(volume);
                }
            }
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
        }
    }

    /**
     * Non-positive ids are ignored, which is how updateChannelIcon keeps the old icon for unknown
     * channels. With skinTint, the drawable is wrapped and tinted with a state list built from the
     * primary and secondary text colours.
     */
    private void setChannelDrawable(DragHolderView holder, int resId) {
        if (resId > 0) {
            Drawable drawable = this.context.getResources().getDrawable(resId);
            if (AppConfig.skinTint) {
                drawable = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(drawable), SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor));
            }
            if (!(holder.channelBar == null || drawable == null)) {
                holder.channelBar.setImageDrawable(drawable);
            }
        }
    }

    /**
     * PLAYING selects select_icon_mymusic_play, or the live-radio variant when the gated radio
     * source plays an album info whose parentId is LIVE in any letter case. STOPPED,
     * PAUSED_PLAYBACK, any other status and missing info all select select_icon_mymusic_pause.
     */
    private void updatePlayPauseButton(DragHolderView holder, DeviceInfoExt deviceInfoExt) {
        if (holder.playButton != null) {
            if (deviceInfoExt == null) {
                holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                return;
            }
            String playStatus = deviceInfoExt.getPlayStatus();
            if (playStatus.equals("STOPPED")) {
                holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else if (playStatus.equals("PLAYING")) {
                if (!GlobalConstant.iHeartRadioEnabled || !deviceInfoExt.getSourceName().equals("iHeartRadio")) {
                    holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    if (((IHeartRadioAlbumInfo) deviceInfoExt.albumInfo).parentId.toUpperCase().equals("LIVE")) {
                        holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_niheartradio_play);
                    } else {
                        holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                    }
                } else {
                    holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                }
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else {
                holder.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

    /**
     * Sends the play, pause or stop command that fits the current status and returns the status it
     * expects next, for updatePlayStatusTimed. A missing item, an empty status or no provider
     * returns PAUSED_PLAYBACK without sending anything. An unrecognised status is returned
     * unchanged.
     */
    private String togglePlayState(DeviceItem currentItem) {
        if (currentItem == null) {
            return "PAUSED_PLAYBACK";
        }
        DeviceInfoExt info = currentItem.deviceInfoExt;
        String playStatus = info.getPlayStatus();
        if (StringUtils.isEmpty(playStatus)) {
            return "PAUSED_PLAYBACK";
        }
        DlnaServiceProvider pro = DlnaServiceProviderPool.getInstance().getProvider(currentItem.uuid);
        if (pro == null) {
            return "PAUSED_PLAYBACK";
        }
        // Gated radio source with a radio album info: a LIVE station is stopped when playing and
        // otherwise restarted from queue index 0, returning TRANSITIONING. Playing non-live
        // content is paused. Stopped or paused non-live content resumes only when the stored user
        // info allows explicit content (1) and is refused with a toast at 0. With no stored info
        // it falls through and returns the current status.
        if (GlobalConstant.iHeartRadioEnabled && info.getSourceName().equals("iHeartRadio") && info.albumInfo instanceof IHeartRadioAlbumInfo) {
            if (((IHeartRadioAlbumInfo) info.albumInfo).parentId.toUpperCase().equals("LIVE")) {
                if (playStatus.equals("PLAYING")) {
                    pro.stopPlayback();
                    return "STOPPED";
                }
                pro.playQueueIndex("CurrentQueue", 0);
                return "TRANSITIONING";
            } else if (playStatus.equals("STOPPED")) {
                if (!((IHeartRadioAlbumInfo) info.albumInfo).parentId.toUpperCase().equals("LIVE")) {
                    NIHeartRadioGetUserInfoItem userInfobean = IHeartRadioSharedPreference.getInstance().loadUserInfo(currentItem.uuid);
                    if (userInfobean != null && userInfobean.explicitContent.equals("0")) {
                        Toast.makeText(this.context, "Explicit Content Restricted", 0).show();
                        return "STOPPED";
                    } else if (userInfobean != null && userInfobean.explicitContent.equals("1")) {
                        pro.playQueueIndex("CurrentQueue", 0);
                        return "PLAYING";
                    }
                }
            } else if (playStatus.equals("PLAYING")) {
                pro.pause();
                return "PAUSED_PLAYBACK";
            } else if (playStatus.equals("PAUSED_PLAYBACK") && !((IHeartRadioAlbumInfo) info.albumInfo).parentId.toUpperCase().equals("LIVE")) {
                NIHeartRadioGetUserInfoItem userInfobean21 = IHeartRadioSharedPreference.getInstance().loadUserInfo(currentItem.uuid);
                if (userInfobean21 != null && userInfobean21.explicitContent.equals("0")) {
                    Toast.makeText(this.context, "Explicit Content Restricted", 0).show();
                    return "PAUSED_PLAYBACK";
                } else if (userInfobean21 != null && userInfobean21.explicitContent.equals("1")) {
                    pro.play();
                    return "PLAYING";
                }
            }
        } else if (playStatus.equals("STOPPED")) {
            pro.play();
            return "PLAYING";
        } else if (playStatus.equals("PLAYING")) {
            pro.pause();
            return "PAUSED_PLAYBACK";
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            pro.play();
            return "PLAYING";
        }
        return playStatus;
    }

    /**
     * Has an effect only after a first end-release row has been bound, and that row's next bind
     * overwrites the text again.
     */
    public void showDropHint() {
        if (this.dropHintView != null) {
            this.dropHintView.setText(SkinResourcesUtils.resolveString("devicelist_Drop_device_below_this_line_to_cancel_operation"));
        }
    }

    /**
     * For a master row that heads a group, shows deviceName - groupName, with the first part
     * styled by a span in the theme colour at font_18 and no underline; a master without slaves
     * shows just its fallback name. Example: label Living Room on a device named Speaker gives
     * Living Room - Speaker, with the first 11 characters styled. With no label or alias, both
     * halves are the fallback name.
     */
    private void updateGroupSummary(DragHolderView holder, DeviceItem currentItem, DeviceItem nextItem) {
        if (currentItem.pendingSlave.equals("master") && holder.dragTitle != null) {
            List<DeviceItem> slaveDevices = WASlaveListDeviceManager.getInstance().getDevicesByGroup(currentItem.uuid);
            if (slaveDevices == null || slaveDevices.size() <= 0) {
                holder.dragTitle.setText(getFallbackName(currentItem));
                return;
            }
            final String deviceName = getDeviceName(currentItem);
            String groupName = getFallbackName(currentItem);
            if (!(StringUtils.isEmpty(deviceName) || StringUtils.isEmpty(groupName))) {
                SpannableString dragText = new SpannableString(deviceName + " - " + groupName);
                dragText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GlobalUIConfig.themeColor);
                        ds.setTextSize((float) WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
                        ds.setUnderlineText(false);
                    }
                }, 0, deviceName.length(), 33);
                holder.dragTitle.setText(dragText);
                // Highlight colour 0 keeps LinkMovementMethod from drawing a tap highlight over
                // the span, whose click does nothing.
                holder.dragTitle.setHighlightColor(0);
                holder.dragTitle.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Preference order: the device's label, then FragMenuContentRT.deviceAliases, then
     * getFallbackName.
     */
    public String getDeviceName(DeviceItem currentItem) {
        String name = currentItem.label;
        if (name == null || name.length() == 0) {
            name = FragMenuContentRT.deviceAliases.get(currentItem.uuid);
            if (name == null || name.length() <= 0) {
                name = getFallbackName(currentItem);
            }
        }
        return name;
    }

    /**
     * An empty name gives ssidName; otherwise the alias from FragMenuContentRT.deviceNames is used
     * when present, else the name itself.
     */
    private String getFallbackName(DeviceItem currentItem) {
        String dname = currentItem.name;
        if (StringUtils.isEmpty(dname)) {
            return currentItem.ssidName;
        }
        String _dname2 = FragMenuContentRT.deviceNames.get(currentItem.uuid);
        if (StringUtils.isEmpty(_dname2)) {
            return dname;
        }
        return _dname2;
    }

    /**
     * Builds the device list for the volume dialog. A master brings its slaves (only unmasked ones
     * while wifi is connected). A masked slave is shown alone. An unmasked slave brings its own
     * master and the unmasked slaves of that group found in the adapter rows.
     */
    class VolumeClickListener implements View.OnClickListener {
        /**
         * Filled by bindClickListeners before the listener is attached; device and holder are the
         * row bound at that time.
         */
        DeviceViewNormalModeAdapter adapter;
        private DeviceItem device;
        private DragHolderView holder;

        /**
         * While wifi is disconnected, group lists come from the slave-list manager without mask
         * filtering, and a slave whose master is not found opens no dialog. With wifi connected,
         * the rebuilt group of an unmasked slave includes the tapped slave itself. A slave with
         * any other mask value leaves the list empty, and the dialog opens with no devices.
         */
        @Override
        public void onClick(View view) {
            if (device != null) {
                List list = new ArrayList<>();
                if (device.pendingSlave.equals("master")) {
                    list.add(device);
                    if (WAApplication.instance.wifiDisconnected) {
                        List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(device.uuid);
                        if (slaves != null && slaves.size() > 0) {
                            list.addAll(slaves);
                        }
                    } else {
                        List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(device.uuid);
                        List unmaskedSlaves = new ArrayList<>();
                        for (DeviceItem item : slaves) {
                            if (!item.pendingMask.equals("mask")) {
                                unmaskedSlaves.add(item);
                            }
                        }
                        if (unmaskedSlaves != null && unmaskedSlaves.size() > 0) {
                            list.addAll(unmaskedSlaves);
                        }
                    }
                } else if (device.pendingSlave.equals("slave")) {
                    if (WAApplication.instance.wifiDisconnected) {
                        DeviceItem masterDev = WAUpnpDeviceManager.getInstance().getDevice(device.router);
                        if (masterDev == null) {
                            return;
                        }
                        list.add(masterDev);
                        List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(masterDev.uuid);
                        if (slaves != null && slaves.size() > 0) {
                            list.addAll(slaves);
                        }
                    } else if (device.pendingMask.equals("mask")) {
                        list.add(device);
                    } else if (device.pendingMask.equals("unmask")) {
                        DeviceItem masterDev = null;
                        List unmaskedSlaves = new ArrayList<>();
                        for (DeviceItem item : adapter.getDeviceItems()) {
                            if (item.pendingSlave.equals("master") && item.uuid.equals(device.router)) {
                                masterDev = item;
                            }
                            if (item.pendingSlave.equals("slave") && item.pendingMask.equals("unmask") && item.router.equals(device.router)) {
                                unmaskedSlaves.add(item);
                            }
                        }
                        if (masterDev != null) {
                            list.add(masterDev);
                        }
                        if (unmaskedSlaves != null && unmaskedSlaves.size() > 0) {
                            list.addAll(unmaskedSlaves);
                        }
                    }
                }
                DlgVolumeSetting setting = new DlgVolumeSetting(adapter.context);
                setting.setDevices(list);
                setting.showVolume(holder.rowLayout);
            }
        }
    }

    /**
     * View cache stored in each row's tag; boundUuid records the device last bound to the row.
     * Fields stay null when the row's layout type does not fill them, and placeholder types 3 and
     * 4 fill none, so binders test most fields before using them.
     */
    public final class DragHolderView {
        public String boundUuid;
        public RelativeLayout rowLayout;
        public RelativeLayout infoBox;
        public ImageView albumImage;
        public TextView nameText;
        public Button actionButton;
        public TextView dragTitle;
        public TextView songTitle;
        public TextView singerText;
        public ImageView channelBar;
        public ImageView volumeImage;
        public SeekBar volumeSeek;
        public SwipeLayout swipeLayout;
        public TextView settingsText;
        public TextView deviceSettingsText;
        public ImageView favButton;
        public ImageView updateBadge;
        public ImageView settingsBackground;
        public View settingsForeground;
        public ImageView beatImage;
        public ImageView batteryImage;
        public TextView batteryText;
        public ImageView playButton;
        public TextView dragText;
    }
}
