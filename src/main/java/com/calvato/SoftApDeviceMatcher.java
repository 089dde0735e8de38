/*
 * Waits on its own thread for a device to be reported as found, within a fixed time budget, and
 * tells a listener how it ended. The constructor registers the instance with the
 * SoftApDeviceObservable singleton. startMatching starts the thread, which launches an
 * SSDPSearchExecutor for the target and then checks the cancelled flag every 3 s. When the
 * observable notifies, update sets cancelled, clears running, unregisters and reports success.
 * After 30 checks the loop unregisters and reports failure instead. The shared aborted flag
 * suppresses either callback.
 */
package com.calvato;

import android.content.Context;
import android.util.Log;

import com.calvato.searchdevice.SSDPSearchExecutor;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 搜索设备线程，通过{@link #setConnectListener(ISoftApConnectListener)}接口通知结果
 */
public class SoftApDeviceMatcher extends Thread implements Observer {

    boolean running = true;
    boolean cancelled = false;
    SoftApScanResult target;
    Context context;
    AtomicInteger maintainCount = new AtomicInteger(0);
    AtomicBoolean aborted;
    final int maxAttempts;

    ISoftApConnectListener connectListener;

    /**
     * Static, so all instances share these timing values.
     */
    private static long searchStartTime = 0L;
    private static long searchEndTime = 0L;


    public SoftApDeviceMatcher(AtomicBoolean aborted, SoftApScanResult target, Context context) {
        maxAttempts = 30;
        this.target = target;
        this.context = context;
        this.aborted = aborted;

        // 这里注册观察者
        SoftApDeviceObservable.getInstance().addObserver(this);
    }

    synchronized void setRunning(boolean running) {
        this.running = running;
    }


    /**
     * @param connectListener 接口通知结果
     */
    public void setConnectListener(ISoftApConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void run() {
        super.run();
        searchDevice();
    }

    /**
     * 开始搜索设备
     */
    public void startMatching() {
        // 开始通过run方法执行搜索
        start();
    }

    /**
     * @return 检查任务是否终止了
     */
    boolean isAborted2() {
        return this.aborted.get();
    }


    /**
     * @param cancelled 设置是否已经取消了任务
     */
    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    /**
     * 启动搜索，每 3 秒检查一次是否已搜索到设备，30 次后仍未搜索到则通知失败
     */
    private void searchDevice() {
        searchStartTime = System.currentTimeMillis();
        SSDPSearchExecutor ssdpSearchExecutor = new SSDPSearchExecutor(context, target.getBssid());
        ssdpSearchExecutor.setTarget(target);
        ssdpSearchExecutor.start();
        int nMaxAttempts = 0;

        // The loop also ends when aborted becomes true, and in that case no callback is made.
        while (running && !isAborted2()) {

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //已搜索到设备
            if (cancelled) {
                running = false;
                break;
            }

            // 30 checks at 3 s each means the failure fires about 90 s after the search starts.
            nMaxAttempts++;
            if (nMaxAttempts < 30)
                continue;

            //搜索超时，放弃
            running = false;
            SoftApDeviceObservable.getInstance().deleteObserver(this);
            searchEndTime = System.currentTimeMillis();
            LogAp.log("--搜索到设备 失败 耗时----" + (searchEndTime - searchStartTime));

            if (!isAborted2() && connectListener != null) {
                connectListener.onFailure(" 75秒");
            }
            break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // 被观察者通知时调用
        setCancelled(true);
        setRunning(false);
        searchEndTime = System.currentTimeMillis();
        LogAp.log("--搜索到设备 ，M_SEARCH 搜索到设备 耗时----" + (searchEndTime - searchStartTime) + " , " + (searchEndTime - searchStartTime > 60 * 1000) + " , maintain count is " + maintainCount.get());
        SoftApDeviceObservable.getInstance().deleteObserver(this);

        Log.i("M_SEARCH","isAborted(): " + isAborted2());
        if (!isAborted2()) {
            Log.i("M_SEARCH","mSoftApConnectListener: " + connectListener);
            if (connectListener != null) {
                Log.i("M_SEARCH","update onSuccess...");
                connectListener.onSuccess(1, target.getSsid());
            }
        }
    }
}
