/*
 * Request callback that only logs, under tag MUZO-UI, whether setting the silent-upgrade time
 * succeeded or failed, appending the upgradeTime field.
 */
package com.galsaza.utils.SilenceUpgrade;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

final class SilenceUpgradeCallback extends IOkHttpRequestCallback {
	String upgradeTime;

	@Override
	public void onSuccess2(Object obj) {
		LogsUtil.logVerbose("MUZO-UI", "设置静默升级成功" + upgradeTime);
	}

	@Override
	public void onError2(Exception e) {
		LogsUtil.logVerbose("MUZO-UI", "设置静默升级失败" + upgradeTime);
	}
}
