/*
 * Runs one background thread that works through a queue of devices, one about every ten seconds,
 * and decides for each whether a newer firmware has been fully downloaded and verified. For each
 * device, checkDevice sets up a folder under FileUtil.baseDir. At most once per checkIntervalMs it
 * refreshes the shared products.xml, the device's product.xml and its version file from the
 * network. It then reads the locally recorded release from productinfo.txt. createDownloadTask
 * writes the list of firmware URLs to fetch when the server release is newer, and handleNewVersion
 * or handleUpdateAvailable then sets the device's firmware flag to 1 or 0. These methods pass
 * per-device results through instance fields, so the fields only describe the device most recently
 * given to checkDevice.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.content.Context;
import android.text.TextUtils;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CheckFirmware {


    /**
     * Built lazily by getInstance; the constructor is also public, and any later construction
     * reuses the existing static worker thread instead of starting another.
     */
    private static CheckFirmware instance = null;

    /**
     * Minimum gap between network refreshes for one device: 4 × 60 × 60 × 1000 = 14,400,000 ms.
     */
    static long checkIntervalMs = 14400000L; // 4小时

    static HashMap cache = new HashMap();


    /**
     * Static, so every instance shares one runnable and one thread; both are created only by the
     * first constructor call that finds them null.
     */
    public static Runnable checkRunnable;
    public static Thread   checkThread;
    /**
     * When true, enqueue refuses devices, the worker sleeps in 10-second steps without polling,
     * and checkDevice returns at its next test of the flag.
     */
    public static boolean  stopped = false;

    /**
     * The worker loop takes one device from here per iteration; enqueue is the method in this
     * class that adds to it.
     */
    public static ConcurrentLinkedQueue<DeviceItem> pendingQueue = new ConcurrentLinkedQueue<>();


    Context context = null;


    /**
     * Built once in the constructor and reused by findProductUrl, readVerUrl and readProductUrls;
     * they stay null if the parser cannot be configured.
     */
    DocumentBuilderFactory docBuilderFactory;
    DocumentBuilder        docBuilder;
    XPathFactory           xpathFactory;
    XPath                  xpath;


    //  State
    DeviceItem deviceItem;
    /**
     * Named from the first 8 characters of the UUID with whitespace removed, followed by the
     * model, e.g. uuid "1a2b 3c4d5e6f" with model "X1" gives folder "1a2b3c4dX1".
     */
    File       deviceDir;


    String productXmlPath;

    File recordFile; // 每个DeviceItem对应着一个文件夹，同一个文件夹也可能在多个时刻recordFile内容发生变化.

    /**
     * Local path of the version file, named after the last path segment of the ver-url found in
     * product.xml.
     */
    String verFilePath;
    String verLine;         //版本文件中release下一行文本
    /**
     * Release recorded in productinfo.txt, which is "0" right after that file is first created.
     */
    String localRelease;
    /**
     * finish value from productinfo.txt; this class writes "YES" for a new file and "NO" when it
     * plans a download.
     */
    String finishState;
    String boxRelease;

    int boxMcuVer    = 0;        //box中取得的MCUver
    int serverMcuVer = 0;        //服务器上取得的mcuver


    /**
     * Creates the instance from WAApplication's application context on first call and returns the
     * same object afterwards.
     */
    public static CheckFirmware getInstance() {
        if (instance == null) {
            instance = new CheckFirmware(WAApplication.instance.getApplicationContext());
        }

        return instance;
    }


    /**
     * Sets up the XML parser and XPath, then creates the static worker runnable and thread only if
     * they do not exist yet.
     */
    public CheckFirmware(Context context) {
        this.context = context;

        try {
            docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            try {
                // Reject DOCTYPE declarations to keep external entities out
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException pce) {
                // Fallback for parsers that do not support that feature: entity references are
                // left unexpanded instead.
                docBuilderFactory.setExpandEntityReferences(false);
            }
            docBuilder = docBuilderFactory.newDocumentBuilder();
            xpathFactory = XPathFactory.newInstance();

            xpath = xpathFactory.newXPath();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        if (checkRunnable == null) {
            checkRunnable = new Runnable() {
                public void run() {

                    // The loop has no exit, and an interrupt during sleep is only printed, so the
                    // thread keeps running.
                    while (true) {

                        // Idle case: sleep 10 s and test again, so a newly queued device can wait
                        // up to about 10 s before its check starts.
                        if (pendingQueue.isEmpty() || stopped) {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        // Any exception thrown while checking, for example from a UUID shorter
                        // than 8 characters or a non-numeric release, is printed here, and the
                        // loop moves straight to the next device without the usual pause.
                        try {

                            // poll can return null if the queue was emptied between isEmpty and
                            // poll; a device whose name is null is removed from the queue without
                            // being checked.
                            DeviceItem toCheck = pendingQueue.poll();
                            if (toCheck != null && toCheck.name != null) {
                                LogsUtil.logVerbose("FIRMWARE-UPDATE", "开始检查: " + toCheck.name);

                                checkDevice(toCheck);
                            }

                            // Pause after each check, so devices are handled at most about one per
                            // 10 s plus the time each check takes.
                            Thread.sleep(10000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }

        // Starts the thread only when it is first created, since a Thread object can be started
        // once.
        if (checkThread == null) {
            checkThread = new Thread(checkRunnable);
            checkThread.start();
        }

        if (!checkThread.isAlive()) {
            checkThread.start();
        }
    }


    /**
     * Skips a device the queue already contains, as judged by DeviceItem's equals, and adds
     * nothing while checking is stopped.
     */
    public static void enqueue(DeviceItem deviceItem) {

        if (!pendingQueue.contains(deviceItem) && !stopped) {
            pendingQueue.offer(deviceItem);
            if (deviceItem.name != null) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "添加升级固件名称： " + deviceItem.name);
            }
        }
    }


    /**
     * Reads device fields without null checks, so deviceProperty and its uuid, mcuVersion, release
     * and mcuVersionNew must all be non-null.
     */
    public void checkDevice(DeviceItem item) {

        if (stopped) {
            return;
        }

        // Kept in a field because createDownloadTask and both handle methods read the device from
        // here, not from a parameter.
        deviceItem = item;

        // The base firmware folder must exist or be creatable; otherwise the device's flag is
        // cleared and the check ends.
        File dir = new File(FileUtil.baseDir);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.exists()) {
            notifyCheckFailed(deviceItem);
            return;
        }

        LogsUtil.logVerbose("FIRMWARE-UPDATE", "固件目录存在");


        String uuid      = item.deviceProperty.uuid.replaceAll("\\s*", "");
        String productId = item.deviceModel;

        // Dots are removed before parsing, e.g. "1.2.3" becomes 123; blank or non-numeric text
        // gives 0.
        try {
            String box_mcu_vas = item.deviceProperty.mcuVersion.trim().replace(".", "");
            if (!TextUtils.isEmpty(box_mcu_vas)) {
                boxMcuVer = Integer.parseInt(box_mcu_vas);
            } else {
                boxMcuVer = 0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            boxMcuVer = 0;
        }

        // Needs at least 8 characters after whitespace removal, otherwise substring throws and the
        // worker loop catches the exception.
        uuid = uuid.substring(0, 8);
        String uuidStr = uuid;

        /****************** Step 2.1 : 获取当前box release版本号 *****************************/
        boxRelease = item.deviceProperty.release.trim();

        deviceDir = new File(FileUtil.baseDir + "/" + uuidStr + productId);

        // A missing device folder clears the device's flag before the folder is created; the check
        // goes on only if creation succeeded.
        if (!deviceDir.exists()) {
            notifyCheckFailed(deviceItem);
            deviceDir.mkdirs();
        }

        if (!deviceDir.exists()) {
            return;
        }
        LogsUtil.logVerbose("FIRMWARE-UPDATE", "uuid文件夹存在");

        // An empty record file is created up front so createDownloadTask can read it; its content
        // is a JSON object mapping each firmware URL to this folder's name.
        recordFile = new File(deviceDir.getAbsolutePath() + "/downloadrecord.txt");

        if (!recordFile.exists()) {
            try {
                recordFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (stopped) {
            return;
        }


        productXmlPath = deviceDir.getAbsolutePath() + "/product.xml";
        LogsUtil.logVerbose("FIRMWARE-UPDATE", "product_xml_path = " + productXmlPath);

        // Time since this device's last network refresh; a lastSeenTime of 0 makes this larger
        // than checkIntervalMs, which forces a refresh on the next check.
        long interval = System.currentTimeMillis() - item.lastSeenTime;

        LogsUtil.logVerbose("FIRMWARE-UPDATE", "尝试下载 product.xml");

        // The network refresh runs only when the phone is online, the device reports an update,
        // and more than 4 hours have passed; otherwise the files already on disk are used.
        if (NetworkJudge.isNetworkAvailable(context) && deviceItem.deviceProperty.hasVersionUpdate() && interval > checkIntervalMs) {

            if (stopped) {
                return;
            }


            // Sets FileUtil.productsUrlFormat, the source address that the next line downloads
            // products.xml from.
            fetchUpdateServer();

            if (item.name != null && stopped) {
                return;
            }

            // A result of 0 is treated as success; products.xml is shared by all devices, while
            // product.xml and the version file go into this device's folder.
            int r = DownloadFile.download(FileUtil.productsXmlPath, FileUtil.productsUrlFormat, null);
            if (r == 0) {

                // Matches this device in products.xml by UUID prefix and model; no match ends the
                // check before lastSeenTime is updated, so the next check tries the network again.
                String productUrl = findProductUrl(uuidStr, productId, FileUtil.productsXmlPath);
                if (StringUtils.isEmpty(productUrl)) {
                    return;
                }

                if (stopped) {
                    return;
                }

                if (DownloadFile.download(productXmlPath, productUrl, null) == 0) {
                    // The ver-url comes from the freshly downloaded product.xml, and the version
                    // file is saved under its last path segment.
                    String verUrl = readVerUrl(productXmlPath);
                    verFilePath = deviceDir.getAbsolutePath() + "/" + fileNameFrom(verUrl);

                    r = DownloadFile.download(verFilePath, verUrl, null);

                }
            }

            // Updated even when the products.xml download failed, so the next network attempt
            // waits another 4 hours unless a step below resets it to 0.
            item.lastSeenTime = System.currentTimeMillis();
        }


        // Both XML files must exist from this or an earlier refresh; if one is missing,
        // lastSeenTime is reset so the next check goes to the network again.
        if (!new File(FileUtil.productsXmlPath).exists()) {
            item.lastSeenTime = 0;
            notifyCheckFailed(item);
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "本地不存在 products.xml, product.xml");
            return;
        }

        File product = new File(productXmlPath);
        if (!product.exists()) {
            item.lastSeenTime = 0;
            notifyCheckFailed(item);
            return;
        }

        // The ver-url is read again from disk because the refresh step above may have been
        // skipped.
        String verUrl = readVerUrl(productXmlPath);
        verFilePath = deviceDir.getAbsolutePath() + "/" + fileNameFrom(verUrl);

        File verFile = new File(verFilePath);
        // A missing version file ends the check without changing the device's flag.
        if (!verFile.exists()) {
            return;
        }

        // Server release: the line after the first line containing "release", e.g. lines "release"
        // then " 20 " give "20".
        verLine = readReleaseLine(new File(verFilePath));
        verLine = verLine.trim();


        if (StringUtils.isEmpty(verLine)) {
            notifyCheckFailed(item);
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "VerFile has not release line.");
            return;
        }

        // Parsed like the box version; blank text leaves serverMcuVer at the value from the
        // previously checked device, while non-numeric text sets it to 0.
        try {
            String serverMcuVerStr = deviceItem.deviceProperty.mcuVersionNew.trim().replace(".", "");
            if (!TextUtils.isEmpty(serverMcuVerStr)) {
                serverMcuVer = Integer.parseInt(serverMcuVerStr);
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "取得服务器上的mcu " + serverMcuVerStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            serverMcuVer = 0;
        }


        // productinfo.txt records the release already planned or downloaded locally and whether
        // that download finished.
        File infoFile = new File(deviceDir.getAbsolutePath() + "/productinfo.txt");
        if (!infoFile.exists()) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "不存在productinfo.txt，新建，初始化为0");
            boolean ok;
            try {
                ok = infoFile.createNewFile();
                if (ok) {
                    // %s formats the integer 0 as "0", so a new file holds
                    // {"release":"0","finish":"YES"}.
                    String contentString = String.format("{\"release\":\"%s\",\"finish\":\"%s\"}", 0, "YES");
                    FileTool.writeFile(contentString, infoFile.getAbsolutePath());
                } else {
                    notifyCheckFailed(item);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // If reading or parsing fails, localRelease and finishState keep the values they held
        // before this call.
        try {
            byte[] bytes = FileTool.readFileBytes(infoFile.getAbsolutePath());
            String content = new String(bytes, "UTF8");
            JSONObject jo = new JSONObject(content);
            localRelease = jo.getString("release").trim();
            finishState = jo.getString("finish");
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "等待完成");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (item.name != null) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "音箱检测信息 result:  " + item.name + "   " + item.deviceProperty
                    .hasVersionUpdate() + "  " + deviceDir.getName() + "  " + boxRelease + "    " + localRelease + "  " + verLine + "    " +
                            finishState);
        }

        // An empty recorded release stops here, because createDownloadTask and handleNewVersion
        // parse it as an integer.
        if (StringUtils.isEmpty(localRelease)) {
            notifyCheckFailed(item);
            return;
        }

        // This may rewrite productinfo.txt with finish NO, but the handle methods below still see
        // the finishState read above.
        createDownloadTask();

        // AppConfig.compareDeviceVersion chooses handleNewVersion, which compares the device's own
        // release and MCU version with the downloaded ones, or handleUpdateAvailable, which uses a
        // looser rule.
        if (AppConfig.compareDeviceVersion) {
            handleNewVersion();
        } else {
            handleUpdateAvailable();
        }
    }


    /**
     * Writes a download plan only when online, the device reports an update, and the local release
     * is older than verLine, e.g. local "0" and server "20" gives 0 < 20. Both strings must parse
     * as integers, otherwise NumberFormatException leaves this method.
     */
    public synchronized void createDownloadTask() {

        if (!NetworkJudge.isNetworkAvailable(context)) {
            return;
        }

        if (!deviceItem.deviceProperty.hasVersionUpdate()) {
            return;
        }

        if (Integer.parseInt(localRelease) >= Integer.parseInt(verLine)) {
            return;
        }

        // Holds FileTool.lock while the device folder is rewritten; the handle methods take the
        // same lock before reading these files.
        synchronized (FileTool.lock) {


            LogsUtil.logVerbose("FIRMWARE-UPDATE", "创建下载任务.");

            try {
                // Deletes every file in the folder except product.xml, productinfo.txt and the
                // version file, which also removes downloadrecord.txt before it is rebuilt below.
                clearDirectory(deviceDir);
                ArrayList<String> list = readProductUrls(productXmlPath);
                byte[] b1 = FileTool.readFileBytes(deviceDir.getAbsolutePath() + "/downloadrecord.txt");
                String content1 = new String(b1, "UTF8");

                // Empty content starts a new JSON object; otherwise the URL entries already
                // present are kept, and new ones are added to them.
                JSONObject jo = StringUtils.isEmpty(content1) ? new JSONObject() : new JSONObject(content1);
                for (String url : list) {
                    // URLs containing "jffs2" are left out of the plan.
                    if (!url.contains("jffs2")) {
                        LogsUtil.logVerbose("FIRMWARE-UPDATE", "添加下载连接:  " + url + "文件夹名称：" + deviceDir.getName());
                        // Each entry maps a firmware URL to this folder's name, e.g. "1a2b3c4dX1".
                        jo.put(url, deviceDir.getName());
                    }
                }
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "完成添加所有url  downloadrecord.txt  ---" + jo.toString());
                FileTool.writeFile(jo.toString(), deviceDir.getAbsolutePath() + "/downloadrecord.txt");

                // Records the server release with finish NO, so the next check reads localRelease
                // equal to verLine and does not write the plan again.
                String contentString = String.format("{\"release\":\"%s\",\"finish\":\"%s\"}", verLine, "NO");
                FileTool.writeFile(contentString, deviceDir.getAbsolutePath() + "/productinfo.txt");


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looser rule, applied only when the device reports an update and the download is marked
     * finished. After an MD5 check it shows the update if newVersion is non-empty and does not
     * start with "0", or if the server and box MCU versions differ, because && binds tighter than
     * ||. An unfinished download, or no reported update, clears the flag; when neither condition
     * holds, the flag is left as it was.
     */
    private synchronized void handleUpdateAvailable() {

        try {
            if (deviceItem.deviceProperty.hasVersionUpdate()) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "有新版本更新：box release " + boxRelease + ", local release " + localRelease);

                synchronized (FileTool.lock) {

                    if (finishState.contains("YES")) {
                        LogsUtil.logVerbose("FIRMWARE-UPDATE", "下载完成，更新状态finish = Yes");
                        String url = readVerUrl(productXmlPath);
                        String fileName = deviceDir.getAbsolutePath() + "/" + fileNameFrom(url);
                        // Opening the version file makes a missing file throw
                        // FileNotFoundException, which skips the rest and leaves the flag
                        // unchanged.
                        FileReader reader = new FileReader(fileName);
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        bufferedReader.close();
                        reader.close();

                        LogsUtil.logVerbose("FIRMWARE-UPDATE", " serMCU " + serverMcuVer + ", boxMCU " + boxMcuVer + " NewVer " + deviceItem
                                .deviceProperty.newVersion);

                        if (deviceItem.deviceInfoExt != null) {
                            // Example: newVersion "0.9", serverMcuVer 5 and boxMcuVer 3 make the
                            // first part false, but 5 differs from 3, so the MD5 check still runs.
                            if (!StringUtils.isEmpty(deviceItem.deviceProperty.newVersion) && !deviceItem.deviceProperty.newVersion.startsWith("0") || (serverMcuVer >= 0 && boxMcuVer != serverMcuVer)) {
                                boolean correct = FileTool.verifyFirmwareMd5(deviceItem);
                                if (correct) {
                                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "md5校验正确，显示新版本升级");
                                    deviceItem.deviceInfoExt.setFirmwareVersion(1);
                                } else {
                                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "校验失败，不显示新版本升级");
                                    deviceItem.deviceInfoExt.setFirmwareVersion(0);
                                }
                            }
                        }
                    } else {
                        LogsUtil.logVerbose("FIRMWARE-UPDATE", "未下载完成，继续下载");
                        if (deviceItem.deviceInfoExt != null) {
                            deviceItem.deviceInfoExt.setFirmwareVersion(0);
                        }
                    }
                }
            } else {
                if (deviceItem.deviceInfoExt != null) {
                    deviceItem.deviceInfoExt.setFirmwareVersion(0);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stricter rule: acts only when the box is behind, judged by its release or its MCU version.
     * It then needs a finished download and a non-empty newVersion that does not start with "0"
     * before the MD5 check. A failed check deletes the device's files through FileTool, and when
     * the box is not behind the flag is left unchanged.
     */
    private synchronized void handleNewVersion() {
        try {
            if (deviceItem.deviceProperty.hasVersionUpdate()) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "hasNewVersion: box release " + boxRelease + ", local release " + localRelease + "serMCU " + serverMcuVer + ", boxMCU " + boxMcuVer + " NewVer " + deviceItem
                        .deviceProperty.newVersion);
                //设备中box的release版本小于本地下载的版本
                //或者
                //服务器上的mcu版本不小于0时，设备的mcu版本小于服务器上的版本
                boolean b = Integer.parseInt(boxRelease) < Integer.parseInt(localRelease) || (serverMcuVer >= 0 && boxMcuVer < serverMcuVer);

                // Example: boxRelease "100" and localRelease "120" give 100 < 120, so the test
                // passes whatever the MCU values are; both releases must parse as integers.
                if (b) {
                    synchronized (FileTool.lock) {

                        if (finishState.contains("YES")) {
                            LogsUtil.logVerbose("FIRMWARE-UPDATE", "下载完成，更新状态finish = Yes");
                            String url = readVerUrl(productXmlPath);
                            String fileName = deviceDir.getAbsolutePath() + "/" + fileNameFrom(url);
                            // Same existence test as in handleUpdateAvailable: a missing version
                            // file throws before the flag is touched.
                            FileReader reader = new FileReader(fileName);
                            BufferedReader bufferedReader = new BufferedReader(reader);
                            bufferedReader.close();
                            reader.close();

                            if (deviceItem.deviceInfoExt != null && !StringUtils.isEmpty(deviceItem.deviceProperty.newVersion) && !deviceItem.deviceProperty
                                    .newVersion.startsWith("0")) {
                                boolean correct = FileTool.verifyFirmwareMd5(deviceItem);
                                if (correct) {
                                    LogsUtil.logVerbose("FIRMWARE-UPDATE", " md5校验正确，显示新版本升级");
                                    deviceItem.deviceInfoExt.setFirmwareVersion(1);
                                } else {
                                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "校验失败，不显示新版本升级");
                                    FileTool.deleteDeviceFiles(deviceItem);
                                    deviceItem.deviceInfoExt.setFirmwareVersion(0);
                                }
                            }
                        } else {
                            LogsUtil.logVerbose("FIRMWARE-UPDATE", "未下载完成，继续下载");
                            if (deviceItem.deviceInfoExt != null) {
                                deviceItem.deviceInfoExt.setFirmwareVersion(0);
                            }
                        }
                    }
                }
            } else {
                if (deviceItem.deviceInfoExt != null) {
                    deviceItem.deviceInfoExt.setFirmwareVersion(0);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the flag only for devices that report an update and have deviceInfoExt; any other
     * device is left unchanged.
     */
    private void notifyCheckFailed(DeviceItem item) {
        if (item.deviceProperty.hasVersionUpdate() && item.deviceInfoExt != null) {
            item.deviceInfoExt.setFirmwareVersion(0);
        }
    }


    /**
     * When verFilePath is null, only product.xml and productinfo.txt are kept.
     */
    private void clearDirectory(File f) {

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                String name = pathname.getName();
                boolean accept = !(name.equals("product.xml") || name.equals("productinfo.txt")
                        || (verFilePath != null && name.equals(new File(verFilePath).getName())));
                return accept;
            }
        };

        File[] dels = f.listFiles(filter);
        for (File del : dels) {
            del.delete();
        }
    }


    /**
     * Selects the product whose UUID and productid child elements equal the given values and
     * returns the text of its first major-url descendant. The values are placed inside single
     * quotes in the XPath. It returns "" when parsing fails, nothing matches or there is no
     * major-url.
     */
    private String findProductUrl(String uuid, String productId, String xmlPath) {

        String productUrl = "";

        try {
            FileInputStream inputStream = new FileInputStream(xmlPath);
            Document doc = docBuilder.parse(inputStream);

            Element rootElement = doc.getDocumentElement();
            if (rootElement == null) {
                return "";
            }

            String xpathString = String.format("/productList/product[UUID='%s'][productid='%s']", uuid, productId);
            Node node = (Node) xpath.evaluate(xpathString, rootElement, XPathConstants.NODE);

            if (node == null) {
                return "";
            }

            Element productNode = (Element) node;

            if (productNode == null) {
                return "";
            }

            NodeList childList = productNode.getElementsByTagName("major-url");

            if (childList == null || childList.getLength() == 0) {
                return "";
            }

            Node majorUrlNode = childList.item(0);
            if (majorUrlNode == null) {
                return "";
            }

            productUrl = majorUrlNode.getTextContent();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return productUrl;
    }


    /**
     * Returns the line after the first line containing "release", or "" if the file is missing or
     * no line contains that word.
     */
    private String readReleaseLine(File f) {

        String rl = "";
        Scanner scanner = null;
        try {
            scanner = new Scanner(f);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.contains("release")) {
                    rl = scanner.nextLine();
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return rl;
    }


    /**
     * Text of the first ver-url element anywhere under the root, or "" when it is absent or the
     * file cannot be parsed.
     */
    private String readVerUrl(String xmlPath) {

        String verUrl = "";

        try {
            FileInputStream inputStream = new FileInputStream(xmlPath);
            Document doc = docBuilder.parse(inputStream);

            Element rootElement = doc.getDocumentElement();
            if (rootElement == null) {
                return "";
            }

            NodeList childList = rootElement.getElementsByTagName("ver-url");
            if (childList == null || childList.getLength() == 0) {
                return "";
            }

            Node verUrlNode = childList.item(0);
            if (verUrlNode != null) {
                verUrl = verUrlNode.getTextContent();
            }

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return verUrl;
    }


    /**
     * Keeps each direct child element of the root whose full text content, including nested
     * elements, starts with "http"; a parse failure gives an empty list.
     */
    private ArrayList<String> readProductUrls(String xmlPath) {

        ArrayList<String> list = new ArrayList<String>();

        try {
            FileInputStream inputStream = new FileInputStream(xmlPath);
            Document doc = docBuilder.parse(inputStream);

            Element rootElement = doc.getDocumentElement();

            if (rootElement == null) {
                return list;
            }

            NodeList childList = rootElement.getChildNodes();

            for (int i = 0; i < childList.getLength(); i++) {
                Node node = childList.item(i);
                if (node == null) {
                    continue;
                }

                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue; // ignore text
                }

                if (!node.getTextContent().startsWith("http")) {
                    continue;
                }

                list.add(node.getTextContent());
            }

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Returns the last path segment, e.g. ".../fw/ver.txt" gives "ver.txt"; text with no "/" is
     * returned whole, since lastIndexOf gives -1.
     */
    private String fileNameFrom(String url) {
        int idx = url.lastIndexOf("/");
        String NonDirectoryURL = url.substring(idx + 1);
        return NonDirectoryURL;
    }


    /**
     * A cached deviceItem.region is used as is. Otherwise the device's GetUpdateServer command is
     * sent over HTTP, and an error reply falls back to the fixed default products.xml address,
     * which is also stored in region.
     */
    private void fetchUpdateServer() {
        if (!StringUtils.isEmpty(deviceItem.region)) {
            FileUtil.productsUrlFormat = deviceItem.region;
        } else {
            String getUpdateServerURL = String.format("http://%s/httpapi.asp?command=GetUpdateServer", deviceItem.ip);
            OkHttpUtils.get(getUpdateServerURL, new IOkHttpRequestCallback() {
                @Override
                public void onError2(Exception e) {
                    FileUtil.productsUrlFormat = String.format("http://%s/wifi_audio_image_v2/products.xml", "firmware-update.example:8020");
                    deviceItem.region = FileUtil.productsUrlFormat;
                    LogsUtil.logVerbose("FIRMWARE-UPDATE", "获取当前固件的product.xml失败 " + e.getMessage());
                }

                @Override
                public void onSuccess2(Object response) {

                    if (response != null) {
                        OkHttpResponseItem item = (OkHttpResponseItem) response;
                        if (item != null) {

                            LogsUtil.logVerbose("FIRMWARE-UPDATE", "获取GetUpdateServer返回数据:" + item.body);

                            // A reply containing "unknown", or shorter than 10 characters, gets
                            // the default address; otherwise each line is taken as a base address,
                            // and "/products.xml" is appended to it.
                            if (!item.body.contains("unknown") && item.body.length() >= 10) {
                                //固件已经更改了固件升级地址
                                Scanner sc = new Scanner(item.body);
                                final ArrayList<String> urls = new ArrayList<String>();
                                while (sc.hasNextLine()) {
                                    urls.add(sc.nextLine() + "/products.xml");
                                }
                                // The default is set first; the thread below replaces it with the
                                // first candidate whose products.xml downloads with result 0.
                                FileUtil.productsUrlFormat = String.format("http://%s/wifi_audio_image_v2/products.xml", "firmware-update.example:8020");
                                deviceItem.region = FileUtil.productsUrlFormat;

                                // Candidates are tried in order on their own thread, so this
                                // callback returns before any of those downloads finishes.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (String url : urls) {
                                            int r = DownloadFile.download(FileUtil.productsXmlPath, url, null);
                                            if (r == 0) {
                                                FileUtil.productsUrlFormat = url;
                                                deviceItem.region = FileUtil.productsUrlFormat;
                                                break;
                                            }
                                        }
                                    }
                                }).start();
                            } else {
                                FileUtil.productsUrlFormat = String.format("http://%s/wifi_audio_image_v2/products.xml", "firmware-update.example:8020");
                                deviceItem.region = FileUtil.productsUrlFormat;
                            }
                            LogsUtil.logVerbose("FIRMWARE-UPDATE", "获取当前固件的product.xml成功");
                        }
                    }
                }

            });

        }
    }
}
