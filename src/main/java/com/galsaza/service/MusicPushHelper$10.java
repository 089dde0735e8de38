package com.galsaza.service;

import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.service.DlnaServiceProvider.IDownloadTaskListener;
import com.galsaza.service.MusicPushHelper.IOnDownloadTaskListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.support.playqueue.callback.mediamanager.ParserDowloadXml2ItemInfo;
import org.xml.sax.SAXException;

// 查询下载任务
final class MusicPushHelper$10 implements IDownloadTaskListener {
	/**
	 * Must be set before the provider calls back.
	 */
	IOnDownloadTaskListener l;
	@Override
	public void onSuccess(ActionInvocation invocation) {
        String queryResult = invocation.getOutput("TaskContext").toString();
        List<BaseDownloadTaskItemInfo> items = new ArrayList<BaseDownloadTaskItemInfo>();
		try {
			// On a parse error, an empty list is delivered instead of an error.
			items = ParserDowloadXml2ItemInfo.parseDownloadTasks(queryResult);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The page count is always 0 here.
		l.onDownloadItems(items, 0);
	}

	@Override
	public void onFailure(Throwable e) {
		l.onError(e);
	}
}
