/*
 * Runs one download at a time as a started service and relays its state as broadcasts with action
 * com.cn.vm.service.progress. The URL extra goes to DownloadUtil, and the listener turns each
 * callback into an intent whose STATE is 0 for progress, 1 for finished or 2 for failed, with
 * PROGRESS holding the percent. The downloading flag blocks new starts until finish or failure
 * clears it.
 */
package com.baidu.cn.vm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.cn.vm.util.FileUtil;

public class DownloadService extends Service
{
  private boolean downloading = false;
  private DownloadUtil downloadUtil = null;

  ProgressInterface progressListener = new ProgressInterface() {
    @Override
    public void onFinished() {
      Intent localIntent = new Intent("com.cn.vm.service.progress");
      localIntent.putExtra("STATE", 1);
      localIntent.putExtra("PROGRESS", 100); 
      DownloadService.this.sendBroadcast(localIntent);    
      // Clearing the flag before stopSelf lets a later start begin a fresh download.
      DownloadService.this.downloading = false;
      DownloadService.this.stopSelf();
    }

    @Override
    public void onProgress(int paramAnonymousInt) {
      Intent localIntent = new Intent("com.cn.vm.service.progress");
      localIntent.putExtra("STATE", 0); 
      localIntent.putExtra("PROGRESS", paramAnonymousInt); 
      DownloadService.this.sendBroadcast(localIntent);      
    }

    @Override
    public void onFailed() {
    	Intent localIntent = new Intent("com.cn.vm.service.progress");
      localIntent.putExtra("STATE", 2);
      DownloadService.this.sendBroadcast(localIntent);    
      DownloadService.this.downloading = false;
      DownloadService.this.stopSelf();
    }
  };

  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
    // A start that arrives while a download runs, or with a null intent, is ignored. An empty URL
    // fails at once, which broadcasts STATE 2 and stops the service.
    if ((!this.downloading) && (paramIntent != null) && (this.progressListener != null)) {
      this.downloading = true;
      String str = paramIntent.getStringExtra("URL");
      if (!TextUtils.isEmpty(str)) {
        this.downloadUtil = new DownloadUtil(this.progressListener, str);
        this.downloadUtil.start();
      } else {
        this.progressListener.onFailed();
      }
    }
    return 3;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Setting the shared flag ends the copy loop in FileUtil.downloadStream after its current
    // chunk.
    FileUtil.cancelled = true;
    this.downloading = false;
  }
}
