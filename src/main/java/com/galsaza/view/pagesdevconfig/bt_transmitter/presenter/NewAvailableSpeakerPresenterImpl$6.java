package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;

/**
 * Listener for the start of the paired-device status query. It turns the pair status it gets into
 * either more polling or a final result on the view.
 */
class NewAvailableSpeakerPresenterImpl$6 implements IOnBTCallbackListener {

    NewAvailableSpeakerPresenterImpl presenter;

    @Override
    public void onSuccess(Object object) {
        LogsUtil.logVerbose(StringConUtil.logTag, "start_get_bt_pairdev_stat onSuccess");
        if (object != null && object instanceof BTPairStatus) {
            BTPairStatus response = (BTPairStatus) object;
            if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode()) {
                // NO and PROCESS go on into pollPairStatus, which carries the counter from the
                // presenter; no counter is reset here.
                presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);
            } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_PROCESS.getCode()) {
                presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);
            } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                presenter.view.hideProgress();
                presenter.view.showPairSuccess();
            } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.getCode()) {
                presenter.view.hideProgress();
                presenter.view.showPairFailed();
                // The call passes a BTPairStatus, not a BTCallbackStatus, so onFailure only logs
                // here. The view has already been updated just above.
                onFailure(object, new Exception());
            }
        }
    }

    @Override
    public void onFailure(Object object, Exception e) {
        LogsUtil.logVerbose(StringConUtil.logTag, "start_get_bt_pairdev_stat onFailure" + " -> " + e.getMessage());
        if (object instanceof BTCallbackStatus) {
            // Progress is hidden only when the failure belongs to the startgetbtPairDevStat
            // request.
            if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=startgetbtPairDevStat")) {
                presenter.view.hideProgress();
            }
        }
    }
}
