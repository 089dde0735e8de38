package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;

/**
 * Listener for the paired-device status query. It handles status codes the same way as the start
 * listener but matches a different request template.
 */
class NewAvailableSpeakerPresenterImpl$7 implements IOnBTCallbackListener {

    NewAvailableSpeakerPresenterImpl presenter;

    @Override
    public void onSuccess(Object object) {
        LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_pairdev_stat onSuccess");
        if (object != null && object instanceof BTPairStatus) {
            BTPairStatus response = (BTPairStatus) object;
            if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode()) {
                // Both NO and PROCESS hand off to pollPairStatus, which keeps the presenter's
                // counter and its 24-attempt limit.
                presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);

            } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_PROCESS.getCode()) {
                presenter.pollPairStatus(presenter.deviceItem, presenter.btDeviceItem);

            } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                presenter.view.hideProgress();
                presenter.view.showPairSuccess();
            } else if (response.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.getCode()) {
                presenter.view.hideProgress();
                presenter.view.showPairFailed();
                // The argument is a BTPairStatus, so this call only logs; hideProgress in
                // onFailure is not reached.
                onFailure(object, new Exception());
            }
        }
    }

    @Override
    public void onFailure(Object object, Exception e) {
        LogsUtil.logVerbose(StringConUtil.logTag, "get_bt_pairdev_stat onFailure" + " -> " + e.getMessage());
        if (object instanceof BTCallbackStatus) {
            // Only a failure carrying the getbtPairDevStat template hides the progress. Any other
            // failure just leaves it showing.
            if (((BTCallbackStatus) object).message.equals("http://%s/httpapi.asp?command=getbtPairDevStat")) {
                presenter.view.hideProgress();

            }
        }
    }
}
