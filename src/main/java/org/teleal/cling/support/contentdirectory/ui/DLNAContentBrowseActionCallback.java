/*
 * Receives a Content Directory browse response and wraps each returned item in a ContentItem tied
 * to the service field. It logs each item's title and first resource value, then the total count.
 * Finally it posts a long Toast showing the number of items onto the activity's UI thread.
 */
package org.teleal.cling.support.contentdirectory.ui;

import android.app.Activity;
import android.widget.Toast;

import com.galsaza.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.Item;

public class DLNAContentBrowseActionCallback extends Browse {
	Activity activity;
	 Service service;
	/**
	 * Passes null or zero for every argument of the Browse constructor.
	 */
	protected DLNAContentBrowseActionCallback() {
		super(null, null, null, null, 0, null, null);
	}

	@Override
	public void received(ActionInvocation invocation, DIDLContent didl) {
		LogsUpnpSearchUtil.info("dlnasearch", "DlnaBrowseAction: received");
		 List<Item> items=didl.getItems();
		 List<ContentItem> contentItems=new ArrayList<ContentItem>();
		 for(Item d:items)
		 {
			 contentItems.add(new ContentItem(d,service));
			   LogsUpnpSearchUtil.info("dlnasearch", "Item:"+d.getTitle()+" , "+d.getFirstResource().getValue());
		 }
		 LogsUpnpSearchUtil.info("dlnasearch", "DlnaBrowseAction:"+contentItems.size());
		 // runOnUiThread makes the Toast be created on the Activity's UI thread rather than on the
		 // calling thread.
		 activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "DLNA received :"+items.size(), Toast.LENGTH_LONG).show();
				}
			});
	}

	@Override
	public void updateStatus(Status status) {
		
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {
		
	}

}
