package com.galsaza.service;

import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.service.DlnaServiceProvider.IDownloadTaskListener;
import com.galsaza.service.MusicPushHelper.IOnDownloadTaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.action.ActionInvocation;

final class MusicPushHelper$11 implements IDownloadTaskListener {
	/**
	 * Must be set before the provider calls back.
	 */
	IOnDownloadTaskListener l;
	@Override
	public void onSuccess(ActionInvocation invocation) {
        Map value = invocation.getOutputMap();
        if (value.containsKey("Result")) {
            String result = invocation.getOutput("Result").toString();
            
            int totalItems = 0;
            
            // The pattern is greedy with DOTALL, so it captures up to the last closing tag.
            // Non-numeric content throws NumberFormatException.
            Pattern pattern = Pattern.compile("<TotalPages>(.*)</TotalPages>",
            		Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    		Matcher matcher = pattern.matcher(result);

    		if (matcher.find()) {
    			String count = matcher.group(1);
    			totalItems = Integer.parseInt(count);
    		}
    		
    		List<BaseDownloadTaskItemInfo> downloadItems = new ArrayList<BaseDownloadTaskItemInfo>();
    		
    		// Only the page count is delivered, and the item list is always empty. A missing
    		// Result gives a null list.
    		l.onDownloadItems(downloadItems, totalItems);
        } else {
        	l.onDownloadItems(null, 0);
        }
	}

	@Override
	public void onFailure(Throwable e) {
		l.onError(e);
	}
}
