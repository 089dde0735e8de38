/*
 * Android Service that, once created, runs a background thread which keeps scanning each subfolder
 * of the firmware base directory and treats each folder name as a device key. For each folder it
 * reads downloadrecord.txt, a JSON object whose keys are URLs still to fetch and whose values are
 * the device key, and starts a FileDownloader for each URL into that folder. When a download
 * finishes, markDownloadFinished checks the file against md5.txt. It then removes the URL from the
 * record and sets "finish" to "YES" in productinfo.txt once no entries for that device remain.
 * FileTool.lock serializes access to these files, and onDestroy stops the loop and interrupts the
 * thread.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.FirmwareUpdateWithApp.downfile.DownloadProgressListener;
import com.galsaza.utils.FirmwareUpdateWithApp.downfile.FileDownloader;
import com.galsaza.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadService extends Service {


    /**
     * Set to the service itself in onCreate before the scan thread starts, since the network check
     * and FileDownloader need it.
     */
    private Context context;
    private final int retryCount = 1;

    NanoHTTPD httpServer = null;

    Thread scanThread = null;

    /**
     * volatile so the scan thread sees the false written by onDestroy on another thread.
     */
    private volatile boolean scanRunning = true;

    public FirmwareDownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every path through this method sleeps: 30 s when there is no record file or no network, and
     * 2 s when the record is empty or after downloads start. This paces the scan loop, which does
     * not sleep itself while folders exist.
     */
    private void downloadFromRecord(String uuid) {
        String resultUrl = "";
        String filePath = null;
        filePath = FileUtil.baseDir + "/" + uuid + "/downloadrecord.txt";

        File file = new File(filePath);
        try {
            if (!file.exists()) {
                Thread.sleep(30000);
                return ;
            }
            if (!NetworkJudge.isNetworkAvailable(context)) {
                Thread.sleep(30000);
                return ;
            }
            byte[] data;
            // Holds the shared lock so the read cannot overlap a rewrite of the same record in
            // markDownloadFinished.
            synchronized (FileTool.lock) {
                data = FileTool.readFileBytes(FileUtil.baseDir+"/"+uuid+"/downloadrecord.txt");
            }

            String text = new String(data, "UTF8");
            if(StringUtils.isEmpty(text))
            {
                Thread.sleep(2000);
                return ;
            }
            JSONObject obj = new JSONObject(text);
            Iterator<String> it = obj.keys();
            while (it.hasNext()){
                String url = it.next();
                resultUrl = url;
                String imgPath = FileUtil.baseDir + "/" + uuid;
                File imgFile  = new File(imgPath);
                FileDownloader downloader = new FileDownloader(context, url, imgFile, 1);
                LogsUtil.logVerbose("FIRMWARE-UPDATE","开始下载: "+url+"  file size="+downloader.getFileSize());
                // Completion is reported through onFinish, which validates the file and updates
                // the record files.
                downloader.download(url, uuid, new DownloadProgressListener() {
                    @Override
                    public void onProgress(int size) {
                        LogsUtil.logVerbose("FIRMWARE-UPDATE","下载进度KB: size ="+size);
                    }
                    @Override
                    public void onFinish(String resultUrl, String uuid) {
                        LogsUtil.logVerbose("FIRMWARE-UPDATE","下载完成");
                        markDownloadFinished(resultUrl,uuid);
                    }
                });
            }
            Thread.sleep(2000);
            return ;

        } catch (InterruptedException e) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE","下载 InterruptedException:"+e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE","下载 UnsupportedEncodingException："+e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE","下载解析JSONException:"+e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE","下载Exception"+e.getMessage());
            e.printStackTrace();
            // After an unexpected failure, a URL containing "jffs2" still goes through the MD5
            // check and record update as if its download had finished.
            if(resultUrl.contains("jffs2"))
            {
                markDownloadFinished(resultUrl,uuid);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.context = this;
        // The guard keeps a second onCreate on the same instance from starting another scan
        // thread.
        if (scanThread == null) {
            // Keeps scanning the download directory for per-device folders
            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (scanRunning) {
                        File file = new File(FileUtil.baseDir);
                        // The base directory is created if missing; listFiles returns null when
                        // the path is not a readable directory, which leads to a 15 s wait before
                        // retrying.
                        if (!file.exists()) file.mkdirs();
                        File[] files = file.listFiles();
                        if (files == null) {
                            try {
                                Thread.sleep(1000 * 15);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                continue;
                            }
                            continue;
                        }

                        // Plain files such as products.xml are skipped; each subdirectory name is
                        // passed on as the device key.
                        for (File uuidFile : files) {
                            if (!uuidFile.isDirectory())
                                continue;
                            String uuid = uuidFile.getName();
                            downloadFromRecord(uuid);
                        }
                    }
                }
            });
            scanThread.start();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the interrupt, so a thread woken from a sleep leaves the loop
        // at its next check.
        scanRunning = false;
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
        if (this.httpServer != null) {
            this.httpServer.stop();
            this.httpServer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public static boolean checkFirmwareMd5(String resultUrl, String uuid) {
        boolean result = false;
        if (StringUtils.isEmpty(resultUrl))
            return false;
        int position = resultUrl.lastIndexOf("/");
        if (position < 0)
            return false;
        String imgFileName = resultUrl.substring(position + 1);
        LogsUtil.logVerbose("FIRMWARE-UPDATE","下载固件校验："+imgFileName);
        File md5RecordFile =  new File(FileUtil.baseDir + "/" +  uuid + "/md5.txt");
        if (!md5RecordFile.exists()) {
            return  result;
        }
        byte[] content = FileTool.readFileBytes(FileUtil.baseDir + "/" + uuid + "/md5.txt");
        String text = "";
        try {
            text = new String(content, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if(StringUtils.isEmpty(text))
            return  false;

        File destFile =  new File(FileUtil.baseDir + "/" +  uuid + "/" + imgFileName);
        if (!destFile.exists()) {
            return  false;
        }
        String actualMd5 = MD5Filter.computeMd5(destFile);
        boolean found = false;
        String[] md5ToFile = text.split("\n");
        boolean FileExists = false;
        if (md5ToFile != null && md5ToFile.length > 0) {
            for (int i = 0; i < md5ToFile.length; ++i) {
                String str = md5ToFile[i];
                // Each line must contain the two-space separator, or line[1] throws an
                // ArrayIndexOutOfBoundsException here.
                String[] line = str.split("  ");
                String md5 = line[0];
                String fileName = line[1];
                if (imgFileName.equals(fileName)) {
                    FileExists = true;
                    if (md5.equals(actualMd5)) {
                        found = true;
                        break;
                    }
                }
            }

            if (found) {
                return true;
            }else if(FileExists){
                FileTool.deleteFile(destFile);
                return false;
            }

            // Reached only when no line names this file, so an unlisted file counts as valid.
            result = true;
        }

        return result;
    }
    /**
     * The whole update runs under FileTool.lock so the scan thread cannot read downloadrecord.txt
     * halfway through a rewrite.
     */
    private void markDownloadFinished(String resultUrl,String uuid) {
        synchronized (FileTool.lock) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE","开始检测UUID的Url");
            try {
                if (FirmwareDownloadService.checkFirmwareMd5(resultUrl, uuid)) {
                    LogsUtil.logVerbose("FIRMWARE-UPDATE","检测md5校验正确");
                    String filePath = FileUtil.baseDir + "/" + uuid + "/downloadrecord.txt";
                    byte[] data = FileTool.readFileBytes(filePath);
                    String text = new String(data, "UTF8");
                    JSONObject obj = new JSONObject(text);
                    obj.remove(resultUrl);

                    // conti becomes true when another remaining entry still maps to this device,
                    // meaning more downloads are pending and the device is not finished yet.
                    boolean conti = false;
                    Iterator<String > it = obj.keys();
                    while (it.hasNext())
                    {
                        String url = it.next();
                        String value = obj.getString(url);
                        if(value.equals(uuid))
                        {
                            conti = true;
                            break;
                        }
                    }

                    if(!conti)
                    {
                        String productInfoPath = FileUtil.baseDir + "/" + uuid + "/productinfo.txt";
                        byte[] pi = FileTool.readFileBytes(productInfoPath);
                        String text1 = new String(pi, "UTF8");
                        if(StringUtils.isEmpty(text1))
                            return;
                        JSONObject objtmp = new JSONObject(text1);
                        objtmp.put("finish", "YES");
                        FileTool.writeFile(objtmp.toString(), productInfoPath);
                    }
                    // Writes the record back without the finished URL, so later scans do not
                    // download it again.
                    FileTool.writeFile(obj.toString(), FileUtil.baseDir + "/" + uuid + "/downloadrecord.txt");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
