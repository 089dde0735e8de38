/*
 * Passes any non-null result to the presenter's view after hiding progress; a failure hides
 * progress only when it carries a BTCallbackStatus. The presenter field must be assigned before a
 * callback runs, and it reaches the presenter's package-private view.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.IOnBTCallbackListener;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.StringConUtil;

class StatusCallback implements IOnBTCallbackListener {

    BTDevicePresenterImpl presenter;

    @Override
    public void onSuccess(Object object) {
        LogsUtil.logVerbose(StringConUtil.logTag,"get status onSuccess");
        // A null success result is ignored, so progress stays visible.
        if(object!=null) {
            presenter.view.hideProgress();
            presenter.view.updateDevices(object);
        }
    }

    @Override
    public void onFailure(Object object, Exception exception) {
        LogsUtil.logVerbose(StringConUtil.logTag,"get status onFailure -> " + exception.getMessage());
        if(object instanceof BTCallbackStatus ) {
            presenter.view.hideProgress();
        }
    }
}
