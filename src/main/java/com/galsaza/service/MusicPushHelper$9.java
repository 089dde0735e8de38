package com.galsaza.service;

import com.galsaza.service.DlnaServiceProvider.IDownloadTaskListener;
import com.galsaza.service.MusicPushHelper.IDownloadToastMessageListener;

import org.teleal.cling.model.action.ActionInvocation;

// 删除下载任务
final class MusicPushHelper$9 implements IDownloadTaskListener {
	/**
	 * Must be set before the provider calls back.
	 */
	IDownloadToastMessageListener l;
	@Override
	public void onSuccess(ActionInvocation invocation) {
		// Any successful invocation counts as success, and its content is not inspected.
		l.onMessage("Delete Success");
	}

	@Override
	public void onFailure(Throwable e) {
		l.onError(e);
	}
}
