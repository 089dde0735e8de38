/*
 * Handles one pair-status answer for the presenter held in its field, with the same branches as
 * PairStatusCallback; only the log messages differ. A pending answer asks the presenter to check
 * again immediately, without the 5-second delay or the attempt counter. Both success and failure
 * codes hide progress and reload the history. A failure hides progress only when it carries a
 * status object.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;

class StartPairStatusCallback implements IOnBTCallbackListener {

    /**
     * Must be assigned before any callback runs. It uses the presenter's package-private view and
     * device fields, which ties this class to the presenter's package.
     */
    BTDevicePresenterImpl presenter;

    @Override
    public void onSuccess(Object object) {
        LogsUtil.logVerbose(StringConUtil.logTag,"start_get_bt_pairdev_stat onSuccess");
        if(object!=null && object instanceof BTPairStatus) {
            BTPairStatus stat = (BTPairStatus)object;
            if(stat.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.getCode()) {
                presenter.checkPairStatus(presenter.deviceItem,presenter.btDeviceItem);
            }
            else if(stat.pairStatus == BTDeviceUtils.BT_PairStatus.BT_STATUS_PROCESS.getCode()) {
                presenter.checkPairStatus(presenter.deviceItem,null);
            }
            else if(stat.pairStatus ==  BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.getCode()) {
                presenter.view.hideProgress();
                presenter.getBTHistory(presenter.deviceItem,presenter.btDeviceItem);
            }
            else if(stat.pairStatus ==  BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.getCode()) {
                presenter.view.hideProgress();
                presenter.getBTHistory(presenter.deviceItem,presenter.btDeviceItem);
            }
        }
    }

    @Override
    public void onFailure(Object object, Exception exception) {
        // Failures without a status object are only logged, leaving the progress indicator on
        // screen.
        LogsUtil.logVerbose(StringConUtil.logTag,"start_get_bt_pairdev_stat onFailure -> " + exception.getMessage());
        if(object!=null && object instanceof BTCallbackStatus ) {
            presenter.view.hideProgress();
        }
    }
}
