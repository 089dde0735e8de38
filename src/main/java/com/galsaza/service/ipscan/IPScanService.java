/*
 * Runs a background Android service that looks for devices on the phone's Wi‑Fi subnet by probing
 * TCP port 8819, and keeps a history file of known devices for each SSID. onCreate starts a timer
 * and a long-running scan loop. Every 5 seconds, while the app is in the foreground, the timer
 * hands a CheckIPThread to checkExecutor. The IPScanThread on scanExecutor walks through nearby
 * addresses. Both paths report reachable addresses by broadcasting "IPSCAN_NOTIFY_DEVICE", which
 * the receiver registered here also hears. They share the static maps in WAUpnpDeviceManager,
 * DeviceDebugLogManager and IPScanUtils, and onDestroy stops the timer, ends the scan loop and
 * interrupts both pools.
 */
package com.galsaza.service.ipscan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravevan.library.smartlinkver2.stopeasylink.bc5789.WifiIPUtils;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceDebugLogManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.ipscan.entity.IPScanEntity;
import com.galsaza.service.ipscan.receiver.IPScanReceiver;
import com.galsaza.service.ipscan.util.IPScanUtils;
import com.galsaza.utils.WifiResultsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IPScanService extends Service{

    /**
     * TCP port probed on every candidate and remembered address; an address is reported only when
     * IPScanUtils.isPortOpen succeeds on it.
     */
    private final int port = 8819;

    private Timer timer = null;

    private IPScanReceiver receiver = null;

    /**
     * Each CheckIPThread run replaces this with the entries read from the cache file, then prunes
     * it down to the remembered entries it writes back as offline.
     */
    private List<IPScanEntity> entities = new ArrayList<>();

    private Executor checkExecutor, scanExecutor;

    /**
     * Only the scan loop reads this, at the top of each pass, so clearing it ends IPScanThread
     * only after the current pass, which can include several multi-second sleeps.
     */
    private boolean scanning = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The scan loop holds one scanExecutor thread for the service's lifetime and queues its
        // per-address probes on that same pool, while checks and their probes run on
        // checkExecutor.
        checkExecutor = createExecutor();
        scanExecutor = createExecutor();
        receiver = new IPScanReceiver();
        // Matches the action every probe in this class broadcasts, so the service's own receiver
        // hears each device found here; it is unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter("IPSCAN_NOTIFY_DEVICE"));
        startTimer();
        startScan();
    }

    private Executor createExecutor() {
        // Allows 8 core and 16 total threads, drops idle extra threads after 5 seconds, and holds
        // at most 512 waiting tasks; because the queue is bounded, threads beyond 8 are created
        // only once 512 tasks are waiting.
        ThreadPoolExecutor tpe = new ThreadPoolExecutor(8, 16, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(512)) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // Renames the thread at the start of each task, so logs show its id and how many
                // tasks the pool was running at that moment.
                t.setName("Thread " + t.getId() + " (Active: " + getActiveCount() + ")");
            }
        };
        tpe.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // Read before the queue is cleared so that the oldest waiting task survives the
                // flush.
                Runnable replacedPeekElement = e.getQueue().peek();

                // clear the queue, keeping only its head element
                BlockingQueue<Runnable> queue = e.getQueue();
                if(queue != null) {
                    queue.clear();

                    if(replacedPeekElement != null) {
                        queue.add(replacedPeekElement);
                    }
                }
                LogsUtil.logDebug("IPSCAN", "Thread pool saturated, discarding execution of '" + r.getClass() + "', consider raising the maximum pool or queue size");
                // DiscardPolicy drops the rejected task itself, so a saturated pool loses the new
                // task and every waiting task but the head; with 512 queued probes, 511 of them
                // plus the new one are discarded.
                super.rejectedExecution(r, e);
            }
        });
        return tpe;
    }

    /**
     * 定时检测已保存的设备
     */
    private void startTimer() {
        timer = new Timer();
        // Runs first after 1 second and then every 5 seconds on the Timer's thread; file reading
        // and probing happen on checkExecutor, so consecutive checks can run at the same time.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (((WAApplication)getApplication()).isAppForeground()) {
                    checkDevices();
                }
            }
        }, 1000, 5000);
    }

    /**
     * 校验设备是否在线，不在线进行通知
     */
    private void checkDevices() {
        // 判断WiFi是否配置了SSID，未配置则不进行扫描
        boolean isWifiAvailable = WifiResultsUtil.isWifiConnected();
        if (isWifiAvailable) {
            // 获取SSID和IP
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                String ssid = wm.getConnectionInfo().getSSID();
                String myIp = WifiIPUtils.ipToString(wm.getConnectionInfo().getIpAddress());
                // 获取SSID所对应的文件
                File file = IPScanUtils.getCacheFile(ssid);
                // 校验设备
                if (checkExecutor != null) {
                    // SSID and local IP are captured when the timer fires, and the check compares
                    // every remembered address against this IP's subnet.
                    checkExecutor.execute(new CheckIPThread(file, ssid, myIp));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // shutdownNow then interrupts sleeping scan threads, but the scan loop exits only when it
        // next reaches its scanning check.
        stopTimer();
        stopScan();
        if (checkExecutor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) checkExecutor).shutdownNow();
        }
        if (scanExecutor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) scanExecutor).shutdownNow();
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        scanning = true;
        // Runs the endless scan loop on scanExecutor, so one of that pool's threads stays busy
        // until scanning is cleared.
        scanExecutor.execute(new IPScanThread());
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        scanning = false;
    }

    /**
     * 扫描指定的设备IP
     */
    private class IPScanThread implements Runnable {

        @Override
        public void run() {
            // The candidate list is built once here and rebuilt after each foreground pass, so a
            // change of network or local address takes effect on the next pass; background passes
            // keep the old list.
            List<String> ips = buildCandidateIps();
            // While the app is in the background the loop sleeps 3 seconds per pass and resumes
            // scanning once the app returns to the foreground.
            while (scanning) {
                LogsUtil.logVerbose("IPSCAN", "SCAN THREAD RUNNING...");
                if (((WAApplication)getApplication()).isAppForeground()) {
                    if (!ips.isEmpty()) {
                        // probeDevice only submits a task, so the sleeps below pace how fast
                        // probes are queued rather than waiting for each result.
                        for (int i=0; i<ips.size(); i++) {
                            // 扫描IP
                            probeDevice(ips.get(i));
                            // 每扫描5个IP暂停3.3秒
                            if (i%5 == 0) {
                                // The pause follows indexes 0, 5, 10 and so on, so the very first
                                // probe is already followed by one; a full list of 40 addresses
                                // gets 8 pauses, about 26 seconds, plus the closing 3-second
                                // sleep.
                                try {
                                    Thread.sleep(3300);
                                } catch (InterruptedException e) {
                                    // An interrupt, including the one from shutdownNow, is only
                                    // logged, and the loop continues until scanning is false.
                                    e.printStackTrace();
                                }
                            }

                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ips = buildCandidateIps();
                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
        }

        /**
         * 构造需要扫描的IP
         * @return
         */
        private List<String> buildCandidateIps() {
            List<String> deviceIps = new ArrayList<>();
            boolean isWifiAvailable = WifiResultsUtil.isWifiConnected();
            if (isWifiAvailable) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    String ssid = wm.getConnectionInfo().getSSID();
                    String myIp = WifiIPUtils.ipToString(wm.getConnectionInfo().getIpAddress());
                    // The number after the last dot is the host octet, and everything before it is
                    // the prefix reused for every candidate.
                    int lastBit = Integer.parseInt(myIp.substring(myIp.lastIndexOf(".") + 1));
                    String subnet = myIp.substring(0, myIp.lastIndexOf("."));
                    for (int i = 1; i < 21; i++) {
                        int upIp = lastBit + i;
                        int downIp = lastBit - i;
                        if (upIp < 254) {
                            deviceIps.add(subnet + "." + upIp);
                        }
                        if (downIp > 0) {
                            deviceIps.add(subnet + "." + downIp);
                        }
                    }
                }
            }
            return deviceIps;
        }

        private void probeDevice(final String ip) {
            // Addresses already present as a value in uuidToName belong to known devices and are
            // skipped. Other addresses are probed on scanExecutor, and an open port puts the
            // address into pendingDevices, which the next check reads, and broadcasts it with only
            // an ip extra.
            if (!WAUpnpDeviceManager.uuidToName.containsValue(ip)) {
                scanExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (IPScanUtils.isPortOpen(ip, port)) {
                            DeviceDebugLogManager.pendingDevices.put(ip, ip);
                            Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                            intent.putExtra("ip", ip);
                            sendBroadcast(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * 校验设备是否在线
     */
    private class CheckIPThread implements Runnable {

        private File file;

        private String ssid;

        private String localIp;

        /**
         * Holds the history file, SSID and local IP captured when the timer fired.
         */
        public CheckIPThread(File file, String ssid, String localIp) {
            this.file = file;
            this.ssid = ssid;
            this.localIp = localIp;
        }

        @Override
        public void run() {
            // 读取文件内容
            List<IPScanEntity> ipScanEntities = readEntities();
            LogsUtil.logVerbose("IPSCAN", "ipScanEntities: " + ipScanEntities);
            // Publishes this run's list to the service; setIp below and the later pruning both act
            // on this same list object.
            entities = ipScanEntities;
            for (int i=0; i<ipScanEntities.size(); i++) {
                IPScanEntity entity = ipScanEntities.get(i);
                // The subnet test runs before the empty-IP skip. The first entry on a different
                // subnet deletes the SSID's file and ends the run before anything is written back.
                if (!IPScanUtils.isSameSubnet(entity.getIp(), localIp)) {
                    // 手机在新的可用的WiFi网络，清除上一次WiFi记录的设备
                    IPScanUtils.deleteFile(ssid);
                    return;
                }
                if (TextUtils.isEmpty(entity.getIp())) {
                    continue;
                }
                // 检测设备是否在线
                DeviceItem item = WAUpnpDeviceManager.getInstance().getDevice(entity.getUuid());
                // A remembered device unknown to the UPnP manager gets a direct port probe; a
                // known one only has its cached IP refreshed to the live address.
                if (item == null) {
                    // 不在线通知设备
                    notifyEntity(entity);
                    continue;
                }
                if (!entity.getIp().equals(item.ip)) {
                    entity.setIp(item.ip);
                }
            }

            // This run does not clear pendingDevices, so addresses the scan loop found are offered
            // again on every tick; notifyDevice filters out those on another subnet or already
            // known.
            if (!DeviceDebugLogManager.pendingDevices.isEmpty()) {
                for (Map.Entry<String, String> entry : DeviceDebugLogManager.pendingDevices.entrySet()) {
                    notifyDevice(entry.getKey());
                }
            }

            // Rebuilds the file content: sbArr gets one line for each device the manager currently
            // holds, sbNonArr gets remembered devices that are absent, and nonArrs marks each uuid
            // already placed so that no cached uuid is written twice.
            StringBuffer sbNonArr = new StringBuffer();
            Map<String, Integer> nonArrs = new HashMap<>();
            StringBuffer sbArr = new StringBuffer();

            List<DeviceItem> deviceItems = WAUpnpDeviceManager.getInstance().getAllDevices();
            if (!deviceItems.isEmpty()) {
                for (int i=0; i<deviceItems.size(); i++) {
                    // The third field comes from deviceProperty.uuid, which readEntities reads
                    // back as statUuid.
                    IPScanEntity entity = new IPScanEntity(deviceItems.get(i).ip, deviceItems.get(i).uuid, deviceItems.get(i).deviceProperty.uuid);
                    sbArr.append(entity.toString()).append("\r\n");
                    nonArrs.put(entity.getUuid(), 1);
                }
            }

            if (!entities.isEmpty()) {
                // Walks backwards so that entities.remove(i) does not shift entries still to be
                // visited. An entry is kept only if its uuid is not online, not already written
                // and not held in IPScanUtils.ipScanEntities, and it is written only when ip, uuid
                // and statUuid are all non-empty. For cached A online and B offline, only B's line
                // is written and entities ends up holding only B.
                for (int i = entities.size()-1; i >= 0 && i<entities.size(); i--) {
                    IPScanEntity entity = entities.get(i);
                    Integer value = nonArrs.get(entity.getUuid());
                    if (value == null) {
                        value = 0;
                    }
                    if (!IPScanUtils.ipScanEntities.containsKey(entity.getUuid()) && value <=0) {
                        nonArrs.put(entity.getUuid(), ++value);
                        if (!TextUtils.isEmpty(entity.getIp()) && !TextUtils.isEmpty(entity.getUuid()) && !TextUtils.isEmpty(entity.getStatUuid())) {
                            sbNonArr.append(entity.toString()).append("\r\n");
                        }
                    } else {
                        entities.remove(i);
                    }
                }
            }

            // Entries in IPScanUtils.ipScanEntities are added as offline lines unless their uuid
            // is currently online; the cached entries with those uuids were already left out
            // above.
            if (!IPScanUtils.ipScanEntities.isEmpty()) {
                for (Map.Entry<String, IPScanEntity> entry : IPScanUtils.ipScanEntities.entrySet()) {
                    IPScanEntity entity = entry.getValue();
                    Integer value = nonArrs.get(entity.getUuid());
                    if (value == null) {
                        value = 0;
                    }
                    if (value <=0) {
                        if (!TextUtils.isEmpty(entity.getIp()) && !TextUtils.isEmpty(entity.getUuid()) && !TextUtils.isEmpty(entity.getStatUuid())) {
                            sbNonArr.append(entity.toString()).append("\r\n");
                        }
                    }
                }
            }

            // Offline lines come first and live devices last, in the ip@uuid@statUuid CRLF format
            // that readEntities parses, and the text is handed to writeHistoryData for this SSID.
            sbNonArr.append(sbArr.toString());
            IPScanUtils.writeHistoryData(sbNonArr.toString(), ssid);
        }

        /**
         * 读取存储文件里面的内容，获取IP，UUID
         */
        private List<IPScanEntity> readEntities() {
            List<IPScanEntity> ipScanEntities = new ArrayList<>();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (line.contains("@")) {
                        String[] params = line.split("@");
                        if (params != null) {
                            try {
                                if (params.length > 2)
                                    ipScanEntities.add(new IPScanEntity(params[0], params[1], params[2]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return ipScanEntities;
        }

        /**
         * Probes the remembered address on checkExecutor and, if the port answers, broadcasts it
         * with uuid and statUUID extras; a closed port sends nothing.
         */
        private void notifyEntity(final IPScanEntity entity) {
            LogsUtil.logVerbose("IPSCAN", "entity: " +entity.toString());
            checkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (IPScanUtils.isPortOpen(entity.getIp(), port)) {
                        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intent.putExtra("ip", entity.getIp());
                        intent.putExtra("uuid", entity.getUuid());
                        intent.putExtra("statUUID", entity.getStatUuid());
                        sendBroadcast(intent);
                    }
                }
            });
        }

        /**
         * 实时扫描到设备进行重新添加设备操作
         * @param devIp
         */
        private void notifyDevice(final String devIp) {
            // The subnet test runs now, and the uuidToName test runs again on the pool thread,
            // because the device may have become known between the scan and this probe.
            if (IPScanUtils.isSameSubnet(devIp, localIp)) {
                LogsUtil.logVerbose("IPSCAN", "devIp: " +devIp);
                checkExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!WAUpnpDeviceManager.uuidToName.containsValue(devIp)) {
                            if (IPScanUtils.isPortOpen(devIp, port)) {
                                Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                                intent.putExtra("ip", devIp);
                                sendBroadcast(intent);
                            }
                        }
                    }
                });
            }
        }
    }
}
