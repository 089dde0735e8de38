/*
 * Pushes one album into the device's current play queue at a chosen index once a preceding DLNA
 * query has answered. The first callback builds a queue source descriptor named "CurrentQueue" and
 * hands it, with the album, to MusicPushHelper. Every outcome hides the loading indicator on the
 * activity and shows a localized toast. A failed first query and a failed push give the same
 * failure toast. The album, position and activity fields are read only inside the callbacks, so
 * they must be set before either callback runs.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

class AddAlbumToQueueListener implements IDlnaQueryListener {
	
	AlbumInfo album;
	int position;
	CurrPlayListDragActivity activity;
	
	@Override
	public void onResult(Map arg0) {
		// The descriptor names the queue to insert into; the other fields are blank or fixed, and
		// quality is the string "2".
		SourceItemBase sourceItem = new SourceItemBase();
		sourceItem.name = "CurrentQueue";
		sourceItem.source = "";
		sourceItem.searchUrl = "";
		sourceItem.loaded = false;
		sourceItem.quality = "2";
		
		// The nested listener reports the push itself, while the outer onError covers a failure of
		// the earlier query.
		MusicPushHelper.pushQueueAtIndex(sourceItem, album, position, new IDlnaQueryListener() {
			
			@Override
			public void onResult(Map result) {
				WAApplication.instance.showLoading(activity, false, null);
				WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("content_Added_successfully"));
			}
			
			@Override
			public void onError(Throwable error) {
				WAApplication.instance.showLoading(activity, false, null);
				WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("content_Added_failed"));
			}
		});
	}
	
	@Override
	public void onError(Throwable error) {
		WAApplication.instance.showLoading(activity, false, null);
		WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("content_Added_failed"));
	}
	
};
