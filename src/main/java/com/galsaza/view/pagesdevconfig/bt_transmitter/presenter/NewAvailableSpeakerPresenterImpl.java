/*
 * Drives the view through a Bluetooth speaker scan and pairing flow by sending commands through a
 * BTDeviceModel. connectDevice starts discovery, and once the model confirms the start command,
 * pollDiscoveryResult asks for results every 5 s through a main-looper Handler until a final
 * result, an unexpected object or the attempt limit ends the scan. disconnectDevice sends the A2DP
 * sink connect command and then hands off to pollPairStatus, which polls the same way until the
 * status is OK or FAILED or the limit is hit. The deviceItem and btDeviceItem fields hold the
 * target of the latest call, so delayed polls reuse it. Each retry counter is reset only when its
 * start command succeeds.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModel;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModelImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTAvailableSpeakerView;

public class NewAvailableSpeakerPresenterImpl implements NewAvailableSpeakerPresenter {

    /**
     * Created in the constructor; every command in this presenter goes through this one model
     * instance.
     */
    private BTDeviceModel model;
    BTAvailableSpeakerView view;
    DeviceItem deviceItem;
    BTDeviceItem btDeviceItem;
    /**
     * Bound to the main looper, so delayed polls start on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 1 so the first poll counts as attempt 1. Each unfinished result increments it, and
     * polling ends once it passes 12. That gives at most 12 polls after each successful start,
     * about 55 s of waiting (11 delays of 5 s).
     */
    int discoveryRetryCount = 1;
    /**
     * Read only by delayed discovery polls, when they fire. A true value stops the next scheduled
     * poll from sending a request. Pair polling ignores it, and a confirmed discovery start resets
     * it to false.
     */
    private boolean stopped = false;
    /**
     * Same scheme as discoveryRetryCount but with a limit of 24. In the worst case that is 23
     * delays of 5 s, about 115 s plus request time.
     */
    int pairRetryCount = 1;

    public NewAvailableSpeakerPresenterImpl(BTAvailableSpeakerView view) {
        this.view = view;
        this.model = new BTDeviceModelImpl();
    }

    /**
     * A true argument stops discovery polling. A false argument only clears the flag; it does not
     * restart a poll that already skipped.
     */
    @Override
    public void setScanning(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void connectDevice(final DeviceItem device, final BTDeviceItem item) {
        deviceItem = device;
        btDeviceItem = item;

        // The view is put into its searching state before the request is sent, because the
        // callback may arrive later.
        view.showProgress(true);
        view.showSearching();
        view.showLoading();
        model.startBtDiscovery(device, item, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object) {
                LogsUtil.logVerbose(StringConUtil.logTag, "start_bt_discovery onSuccess");

                // Polling starts only when the result is a BTCallbackStatus whose message equals
                // the start-discovery command template. Any other success object leaves the
                // progress indicator showing.
                if (object instanceof BTCallbackStatus) {
                    if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=startbtdiscovery:%d")) {
                        // Reset before the first poll so every new scan gets all 12 attempts. This
                        // holds even if the previous scan used up the counter or setScanning(true)
                        // was called.
                        discoveryRetryCount = 1;
                        stopped = false;
                        pollDiscoveryResult(deviceItem, btDeviceItem);
                    }
                }
            }

            @Override
            public void onFailure(Object object, Exception e) {
                LogsUtil.logVerbose(StringConUtil.logTag, "start_bt_discovery onFailure" + " -> " + e.getMessage());

                // Progress is hidden only for the matching status. Other failure objects leave the
                // view as it is.
                if (object instanceof BTCallbackStatus) {
                    if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=startbtdiscovery:%d")) {
                        view.hideProgress();
                    }
                }
            }
        });
    }

    /**
     * Sends the model's connectBtA2dpSink command for the item. Only a confirmed send starts
     * pair-status polling; a matching failure shows pairing as failed at once.
     */
    @Override
    public void disconnectDevice(final DeviceItem device, final BTDeviceItem item) {
        deviceItem = device;
        btDeviceItem = item;

        view.showProgress(false);
        view.showConnecting();
        model.connectBtA2dpSink(device, item, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object) {
                LogsUtil.logVerbose(StringConUtil.logTag, "new available connect_bt_a2dpsynk onSuccess");

                if (object instanceof BTCallbackStatus) {
                    if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=connectbta2dpsynk:%s")) {
                        view.showPairingOn();
                        // Reset so each connect attempt gets the full 24 pair-status polls.
                        pairRetryCount = 1;
                        pollPairStatus(deviceItem, btDeviceItem);
                    }
                }
            }

            @Override
            public void onFailure(Object object, Exception e) {
                LogsUtil.logVerbose(StringConUtil.logTag, "new available connect_bt_a2dpsynk failed -> " + e.getMessage());

                if (object instanceof BTCallbackStatus) {
                    if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=connectbta2dpsynk:%s")) {
                        view.hideProgress();
                        view.showPairFailed();
                    }
                }
            }
        });
    }

    // Polls the discovery result every 5 seconds, at most 12 times, until the scan has finished.
    public void pollDiscoveryResult(final DeviceItem device, final BTDeviceItem item) {
        // The delayed Runnables read these fields, not the parameters. A later call on this
        // presenter with another device therefore redirects any pending poll to the new target.
        deviceItem = device;
        btDeviceItem = item;

        model.getBtDiscoveryResult(device, item, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object) {
                LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_discovery_result onSuccess");

                // A null result counts as "not ready yet": it uses up an attempt and retries after
                // 5000 ms. On the 12th attempt the scan ends and null is passed to
                // onDiscoveryResult.
                if (object == null) {
                    discoveryRetryCount++;
                    if (discoveryRetryCount > 12) {
                        view.showProgress(false);
                        view.hideSearching();
                        view.hideLoading();
                        view.setSelectionMode(true);
                        view.onDiscoveryResult(object);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the delayed poll fires, not when it is scheduled.
                                // So setScanning(true) during the 5 s wait cancels the next
                                // request.
                                if (!stopped) {
                                    pollDiscoveryResult(deviceItem, btDeviceItem);
                                }
                            }
                        }, 5000);
                    }
                } else if (object instanceof BTDiscoveryResultItem) {
                    // Result code 4 ends polling at once and switches the view to selection mode,
                    // whatever the attempt count.
                    if (((BTDiscoveryResultItem) object).resultCode == 4) {
                        view.showProgress(false);
                        view.hideSearching();
                        view.hideLoading();
                        view.setSelectionMode(true);
                        view.onDiscoveryResult(object);
                    } else {
                        // An unfinished result is still passed to the view before the retry, so
                        // the view gets every intermediate result.
                        view.onDiscoveryResult(object);
                        discoveryRetryCount++;
                        if (discoveryRetryCount > 12) {
                            view.showProgress(false);
                            view.hideSearching();
                            view.hideLoading();
                            view.setSelectionMode(true);
                            view.onDiscoveryResult(object);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!stopped) {
                                        pollDiscoveryResult(deviceItem, btDeviceItem);
                                    }
                                }
                            }, 5000);
                        }
                    }
                } else {
                    // Any other non-null type also ends the scan at once and is forwarded
                    // unchanged.
                    view.showProgress(false);
                    view.hideSearching();
                    view.hideLoading();
                    view.setSelectionMode(true);
                    view.onDiscoveryResult(object);
                }
            }

            @Override
            public void onFailure(Object object, Exception e) {
                LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_discovery_result onFailure" + " -> " + e.getMessage());

                // Nothing is scheduled on failure, so polling stops. The UI is reset only when the
                // status message matches the result-query template.
                if (object instanceof BTCallbackStatus) {
                    if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=getbtdiscoveryresult")) {
                        view.showProgress(false);
                        view.hideSearching();
                        view.setSelectionMode(true);
                        view.hideLoading();
                    }
                }
            }
        });
    }

    // Polls the pair status every 5 seconds, at most 24 times, until pairing succeeds or fails.
    public void pollPairStatus(final DeviceItem device, final BTDeviceItem item) {
        deviceItem = device;
        btDeviceItem = item;

        model.getBtPairStatus(device, item, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object) {
                LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_pairstatus onSuccess");

                // A null or non-BTPairStatus success object schedules nothing. Polling ends with
                // progress still showing.
                if (object != null && (object instanceof BTPairStatus)) {
                    BTPairStatus response = (BTPairStatus) object;
                    // NO and PROCESS are handled the same way: each uses up an attempt and retries
                    // after 5 s. After the 24th attempt failure is shown and "pairing failed" is
                    // passed to onPairingResult.
                    if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode()) {
                        pairRetryCount++;
                        if (pairRetryCount > 24) {
                            view.hideProgress();
                            view.showPairFailed();
                            view.onPairingResult("pairing failed");
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike discovery polling, this does not check the stopped
                                    // flag. Pair polling runs until a final status or the limit.
                                    pollPairStatus(deviceItem, btDeviceItem);
                                }
                            }, 5000);
                        }
                    } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_PROCESS.getCode()) {
                        pairRetryCount++;
                        if (pairRetryCount > 24) {
                            view.hideProgress();
                            view.showPairFailed();
                            view.onPairingResult("pairing failed");
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pollPairStatus(deviceItem, btDeviceItem);
                                }
                            }, 5000);
                        }
                    } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                        // OK and FAILED end polling without touching the counter or calling
                        // onPairingResult. A code outside the four checked values ends polling
                        // with no change to the view.
                        view.hideProgress();
                        view.showPairSuccess();
                    } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.getCode()) {
                        view.hideProgress();
                        view.showPairFailed();
                    }
                }
            }

            @Override
            public void onFailure(Object object, Exception e) {
                LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_pairstatus onFailure" + " -> " + e.getMessage());

                // Unlike the other failure handlers, a failure object of any other type also hides
                // progress.
                if (object instanceof BTCallbackStatus) {
                    if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=getbtpairstatus")) {
                        view.hideProgress();
                    }
                } else {
                    view.hideProgress();
                }

            }
        });
    }

    @Override
    public void deleteDeviceHistory(final DeviceItem device, final BTDeviceItem item) {
        deviceItem = device;
        btDeviceItem = item;

        // A null listener is passed, so the view gets no feedback, and the stored target changes
        // for any pending polls.
        model.clearBtDiscoveryResult(device, item, null);
    }

    /**
     * Only logs the outcome of the disconnect command; it never touches a view.
     */
    static class DisconnectA2dpSinkListener implements IOnBTCallbackListener {

        @Override
        public void onSuccess(Object object) {
            LogsUtil.logVerbose(StringConUtil.logTag, "disconnect_bt_a2dpsynk onSuccess");

            if (object instanceof BTCallbackStatus) {
            }
        }

        @Override
        public void onFailure(Object object, Exception e) {
            LogsUtil.logVerbose(StringConUtil.logTag, "disconnect_bt_a2dpsynk onFailure" + " -> " + e.getMessage());

            if (object instanceof BTCallbackStatus) {
            }
        }
    }

    /**
     * Handles the result of the start-pair-status command through the presenter field, which must
     * be set before a callback arrives. NO and PROCESS start the presenter's own pair polling
     * without resetting pairRetryCount.
     */
    static class StartGetPairStatusListener implements IOnBTCallbackListener {

        NewAvailableSpeakerPresenterImpl presenter;

        @Override
        public void onSuccess(Object object) {
            LogsUtil.logVerbose(StringConUtil.logTag, "start_get_bt_pairdev_stat onSuccess");
            if (object != null && object instanceof BTPairStatus) {
                BTPairStatus response = (BTPairStatus) object;
                if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode()) {
                    presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);
                } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_PROCESS.getCode()) {
                    presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);
                } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                    presenter.view.hideProgress();
                    presenter.view.showPairSuccess();
                } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.getCode()) {
                    presenter.view.hideProgress();
                    presenter.view.showPairFailed();
                    // FAILED is also sent to this listener's onFailure. The object is a
                    // BTPairStatus, not a BTCallbackStatus, so only the log line runs. The message
                    // of a bare Exception is null, so it logs "... -> null".
                    onFailure(object, new Exception());
                }
            }
        }

        @Override
        public void onFailure(Object object, Exception e) {
            LogsUtil.logVerbose(StringConUtil.logTag, "start_get_bt_pairdev_stat onFailure" + " -> " + e.getMessage());
            if (object instanceof BTCallbackStatus) {
                if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=startgetbtPairDevStat")) {
                    presenter.view.hideProgress();
                }
            }
        }
    }

    /**
     * Same branch logic as StartGetPairStatusListener, applied to results of the get-pair-status
     * command. It has its own log text and failure template.
     */
    static class GetPairStatusListener implements IOnBTCallbackListener {

        NewAvailableSpeakerPresenterImpl presenter;

        @Override
        public void onSuccess(Object object) {
            LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_pairdev_stat onSuccess");
            if (object != null && object instanceof BTPairStatus) {
                BTPairStatus response = (BTPairStatus) object;
                if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode()) {
                    presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);

                } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_PROCESS.getCode()) {
                    presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);

                } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                    presenter.view.hideProgress();
                    presenter.view.showPairSuccess();
                } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.getCode()) {
                    presenter.view.hideProgress();
                    presenter.view.showPairFailed();
                    onFailure(object, new Exception());
                }
            }
        }

        @Override
        public void onFailure(Object object, Exception e) {
            LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_pairdev_stat onFailure" + " -> " + e.getMessage());
            if (object instanceof BTCallbackStatus) {
                // Progress is hidden only when the message equals the get-pair-status command
                // template.
                if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=getbtPairDevStat")) {
                    presenter.view.hideProgress();

                }
            }
        }
    }
}
