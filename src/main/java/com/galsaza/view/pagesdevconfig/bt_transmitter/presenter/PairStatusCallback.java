/*
 * Handles one pair-status answer for the presenter held in its field. A pending answer, either not
 * paired or in progress, asks the presenter to check again at once, with no delay and no counter.
 * Both the success and failure codes hide progress and reload the history, so a failed pairing
 * shows no error view here. A failure only hides progress, and only when a status object comes
 * with it.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;

class PairStatusCallback implements IOnBTCallbackListener {

    /**
     * Must be assigned before a callback fires, since every branch dereferences it. It reaches the
     * presenter's package-private view and device fields, so this class has to stay in the same
     * package.
     */
    BTDevicePresenterImpl presenter;

    @Override
    public void onSuccess(Object object) {
        LogsUtil.logVerbose(StringConUtil.logTag,"get_bt_pairdev_stat onSuccess");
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
        // Any other failure is only logged, and the progress indicator stays visible.
        LogsUtil.logVerbose(StringConUtil.logTag,"get_bt_pairdev_stat onFailure -> " + exception.getMessage());
        if(object!=null && object instanceof BTCallbackStatus ) {
            presenter.view.hideProgress();
        }
    }
}
