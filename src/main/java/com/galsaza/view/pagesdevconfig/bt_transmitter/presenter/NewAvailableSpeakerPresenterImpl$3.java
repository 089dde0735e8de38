package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;

/**
 * Listener for the A2DP sink disconnect request. Both outcomes are only logged, and the view is
 * not updated.
 */
class NewAvailableSpeakerPresenterImpl$3 implements IOnBTCallbackListener {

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
