/*
 * Handles the result of a current-queue query by highlighting the preset whose name matches the
 * queue's name. It uses the activity's handler both to drop pending work and to apply the
 * highlight on the main thread. keyItems and activity are read there and must be set before a
 * callback arrives.
 */
package com.galsaza.view.pagesdevcenter;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.DeviceContentAdapter;
import com.galsaza.service.DlnaServiceProvider;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

class DeviceContentQueueCallback implements DlnaServiceProvider.IQueryCurrentQueue{
	List<KeyItem> keyItems;
	DeviceContentActivity activity;

	@Override
	public void onSuccess(final SourceCurrentQueueItem queueItem) {
		activity.handler.removeCallbacksAndMessages(null);
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				// Nothing is highlighted when the queue is missing or has no tracks; the first
				// matching name wins.
				if (queueItem != null && queueItem.tracks.size() > 0) {
					int i = 0;
					try {
						for (i = 0; i < keyItems.size(); i++) {
					    	if(keyItems.get(i).name.equals(queueItem.name)) {
								// Stores the matching index.
								DeviceContentAdapter.selectedPosition =  i;
								activity.adapter.notifyDataSetChanged();
								break;
							}
						}
					}catch (Exception e){
						LogsUtil.logVerbose("MUZO-UI", "queryCurrentQueueAndReplaceLocalQueue ERROR: " + e.getMessage());
					}
				}
			}
		});
	}

	@Override
	public void onFailure(Throwable throwable) {
		// A failed query only clears pending work on the activity's handler.
		activity.handler.removeCallbacksAndMessages(null);
	}
}
