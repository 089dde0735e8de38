/*
 * Asks the DLNA provider for the full play queue and relays the outcome to an IPandoraListener. A
 * missing provider is reported at once through onError. A success passes the item with an empty
 * URL string. A failure is replaced by a fixed "getQueueOnlineExpired" exception, so the original
 * error does not reach the caller.
 */
package com.galsaza.action.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class PandoraNetProxy {


	public void queryTotalQueue(final IPandoraListener listener) {
		DlnaServiceProvider dlnaProvider = WAApplication.instance
				.getDlnaServiceProvider();

		if(dlnaProvider == null) {
			if (listener != null)
				listener.onError(new Exception("dlna service is null"));
			return;
		}  
		
		dlnaProvider.browseTotalQueue(new DlnaServiceProvider.IQueryTotalQueue() {
			
			@Override
			public void onSuccess(TotalQueueItem item) {
				
				if(listener != null)
					listener.onResult("", item);
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (listener != null)
					listener.onError(new Exception("getQueueOnlineExpired"));
			}
		});
	}


	public interface IPandoraListener {
		void onResult(String url, TotalQueueItem item);
		
		void onError(Throwable e);
	}

}
