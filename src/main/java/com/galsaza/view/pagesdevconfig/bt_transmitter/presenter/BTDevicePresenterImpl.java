/*
 * Turns view actions into model requests, and model callbacks into view updates, for Bluetooth
 * history, A2DP sink connection and pairing. Every public call first stores the device and
 * Bluetooth item in fields. The anonymous callbacks and delayed polls read those fields, so the
 * latest call decides which device a pending poll checks. A successful connect starts
 * checkPairStatus, which re-posts itself on the main-thread handler every 5 seconds while pairing
 * is pending. Polling ends with a history reload on success or an error view on failure, and
 * stopPairStatus cancels it.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModel;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModelImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTDeviceView;

public class BTDevicePresenterImpl implements BTDevicePresenter {
    private BTDeviceModel model;
    BTDeviceView view;
    DeviceItem deviceItem;
    BTDeviceItem btDeviceItem;

    /**
     * Bound to the main looper, so delayed polls run on the UI thread. In this class it carries
     * only the pair-status polls, which lets stopPairStatus clear everything it holds.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts pair-status requests in the current round. Connect resets it to 1, and each pending
     * answer adds one.
     */
    int pairCount = 1;

    /**
     * Creates its own model; the view reference is kept for the presenter's lifetime and used by
     * every callback.
     */
    public BTDevicePresenterImpl(BTDeviceView view) {
        this.view = view;
        model = new BTDeviceModelImpl();
    }

    /**
     * Loads history for the device. A non-null result goes unchanged to view.updateDevices, while
     * a failure is only logged and leaves the view as it is.
     */
    @Override
    public void getBTHistory(DeviceItem device, BTDeviceItem btDeviceItem) {
        deviceItem = device;
        this.btDeviceItem = btDeviceItem;
        model.getBtHistory(device,btDeviceItem, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object) {
                LogsUtil.logVerbose(StringConUtil.logTag,"get bt history onSuccess");
                if(object!=null)
                    view.updateDevices(object);
            }

            @Override
            public void onFailure(Object object, Exception exception) {
                LogsUtil.logVerbose(StringConUtil.logTag,"get bt history failure -> " + exception.getMessage());

                if(object!=null && object instanceof BTCallbackStatus ) {
                }
            }
        });
    }

    /**
     * Deletes one history entry. Only a success whose status message equals the delete command's
     * URL template hides progress and makes the view reload its list; any other success result is
     * ignored.
     */
    @Override
    public void deleteBTHistory(DeviceItem device, BTDeviceItem btDeviceItem) {
        deviceItem = device;
        this.btDeviceItem = btDeviceItem;
        model.deleteBtHistory(device,btDeviceItem, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object) {
                LogsUtil.logVerbose(StringConUtil.logTag,"delete bt history onSuccess");

                if(object!=null && object instanceof BTCallbackStatus) {
                    BTCallbackStatus status = (BTCallbackStatus)object;
                    if(status.message.equals("http://%s/httpapi.asp?command=delbthistory:%s")) {
                        view.hideProgress();
                        view.refreshDevices();
                    }
                }
            }

            @Override
            public void onFailure(Object object, Exception exception) {
                LogsUtil.logVerbose(StringConUtil.logTag,"delete bt history failure -> " + exception.getMessage());
                // A failure carrying a status object closes the progress indicator but shows no
                // error.
                if(object!=null && object instanceof BTCallbackStatus ) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Asks the model for the pairing state and reacts to one answer. It is called first from
     * connectA2dpSink and then by its own delayed runnable. It is public but absent from the
     * interface, so only callers holding the implementation type can reach it.
     */
    public void checkPairStatus(DeviceItem device, BTDeviceItem btDeviceItem) {
        deviceItem = device;
        this.btDeviceItem = btDeviceItem;

        model.getBtPairStatus(device,btDeviceItem, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object1) {
                LogsUtil.logVerbose(StringConUtil.logTag,"get bt pairstatus onSuccess");
                // An answer that is not a BTPairStatus, or a code matching none of the four
                // branches, stops polling without touching the view.
                if(object1!=null && object1 instanceof BTPairStatus) {
                    BTPairStatus stat = (BTPairStatus)object1;
                    // Not yet paired or still pairing: poll again every 5 s, giving up after 24 attempts
                    if (stat.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode()) {
                        // Example: the first check after connect raises pairCount from 1 to 2 and
                        // posts a recheck. The 24th pending answer in a row makes it 25, so no
                        // recheck is posted and pairing is reported as failed, after 23 waits of 5
                        // s.
                        pairCount++;
                        if(pairCount <= 24)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the fields rather than the parameters; the qualified this
                                // is needed because the parameter btDeviceItem would otherwise
                                // shadow the field. Any presenter call made during the wait
                                // therefore changes which device is checked.
                                checkPairStatus(deviceItem, BTDevicePresenterImpl.this.btDeviceItem);
                            }
                        }, 5000L);
                        else
                        {
                            view.hideProgress();
                            view.showErrorView();
                            view.showError("pairing failed");
                        }
                    } else if (stat.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_PROCESS.getCode()) {
                        // An in-progress answer uses up the same 24-request budget as a not-paired
                        // answer.
                        pairCount++;
                        if(pairCount <= 24)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPairStatus(deviceItem, BTDevicePresenterImpl.this.btDeviceItem);
                            }
                        }, 5000L);
                        else {
                            view.hideProgress();
                            view.showError("pairing failed");
                            view.showErrorView();
                        }
                    } else if (stat.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                        // Pairing done: nothing is re-posted, so polling stops, and the history is
                        // reloaded so the view receives fresh data through updateDevices.
                        view.hideProgress();
                        BTDevicePresenterImpl.this.getBTHistory(deviceItem,BTDevicePresenterImpl.this.btDeviceItem);
                    } else if (stat.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.getCode()) {
                        // A reported failure ends polling at once, showing the error view but no
                        // message text.
                        view.hideProgress();
                        view.showErrorView();
                    }
                }
            }

            @Override
            public void onFailure(Object object, Exception exception) {
                LogsUtil.logVerbose(StringConUtil.logTag,"get bt pairstatus onFailure -> " + exception.getMessage());
                // A failed status request also ends the chain, because a recheck is only posted
                // from onSuccess.
                view.hideProgress();
                view.showErrorView();
            }
        });
    }

    /**
     * Cancels earlier polls, then connects. Only a success whose status message equals the connect
     * command template switches the view to pairing, resets the counter and starts the first
     * check. A null or non-status result shows the error view, while a status with any other
     * message leaves the view unchanged.
     */
    @Override
    public void connectA2dpSink(DeviceItem device, BTDeviceItem btDeviceItem) {
        deviceItem = device;
        this.btDeviceItem = btDeviceItem;
        // A new connection ends the pair-status polls of an earlier one.
        stopPairStatus();

        view.showStartConnection();

        model.connectBtA2dpSink(device,btDeviceItem, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object2) {
                LogsUtil.logVerbose(StringConUtil.logTag,"connect bt a2dpsynk succsss");
                if(object2 == null) {
                    LogsUtil.logVerbose(StringConUtil.logTag,"connect bt a2dpsynk object is null");
                    view.showErrorView();
                    view.hideProgress();
                } else if (object2 instanceof BTCallbackStatus) {
                    BTCallbackStatus callbackStatus = (BTCallbackStatus) object2;
                    if (callbackStatus.message.equals("http://%s/httpapi.asp?command=connectbta2dpsynk:%s")) {
                        view.showPairing();
                        // Reset here so each connection gets the full 24-request budget, even if
                        // an earlier round was cut short.
                        pairCount = 1;
                        BTDevicePresenterImpl.this.checkPairStatus(deviceItem,BTDevicePresenterImpl.this.btDeviceItem);
                    }
                } else {
                    view.showErrorView();
                    view.hideProgress();
                }
            }

            @Override
            public void onFailure(Object object2, Exception exception) {
                LogsUtil.logVerbose(StringConUtil.logTag,"connect bt a2dpsynk failed -> " + exception.getMessage());
                // Only a failure carrying the connect template hides progress and shows the error;
                // other failures are only logged.
                if (object2 instanceof BTCallbackStatus) {
                    BTCallbackStatus callbackStatus = (BTCallbackStatus) object2;
                    if (callbackStatus.message.equals("http://%s/httpapi.asp?command=connectbta2dpsynk:%s")) {
                        view.hideProgress();
                        view.showErrorView();

                    }
                }
            }
        });
    }

    /**
     * Removes the pending pair-status polls, so none runs after the page is gone.
     */
    @Override
    public void stopPairStatus() {
        // A null token removes every callback and message on this handler, which means every
        // queued recheck. A check whose answer arrives after this call can still post a new
        // recheck.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Works like delete: progress is hidden and the list refreshed only when the status message
     * equals the disconnect command template. A failure with a status object only hides progress.
     */
    @Override
    public void disconnectA2dpSink(DeviceItem device, BTDeviceItem btDeviceItem) {
        deviceItem = device;
        this.btDeviceItem = btDeviceItem;

        view.showDisconnecting();

        model.disconnectBtA2dpSink(device,btDeviceItem, new IOnBTCallbackListener() {
            @Override
            public void onSuccess(Object object3) {
                LogsUtil.logVerbose(StringConUtil.logTag,"disconnect_bt_a2dpsynk onSuccess");
                if (object3 instanceof BTCallbackStatus) {
                    BTCallbackStatus callbackStatus = (BTCallbackStatus) object3;
                    if (callbackStatus.message.equals("http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s")) {
                        view.hideProgress();
                        view.refreshDevices();
                    }
                }
            }

            @Override
            public void onFailure(Object object3, Exception exception) {
                LogsUtil.logVerbose(StringConUtil.logTag,"disconnect_bt_a2dpsynk onFailure -> " + exception.getMessage());

                if (object3 instanceof BTCallbackStatus) {
                    view.hideProgress();
                }
            }
        });
    }
}
