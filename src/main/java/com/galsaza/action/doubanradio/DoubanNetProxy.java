/*
 * Fetches the channel tree from a DLNA device and relays the result or failure to an optional
 * listener. It looks up the provider for the given device UUID in the shared pool, then asks that
 * provider to browse the total queue.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class DoubanNetProxy {

    /**
     * 获取频道列表的接口
     */
    public interface IDoubanGroupChlsListener {
        void onChannels(String error, TotalQueueItem groups);

        void onError(Throwable exp);
    }

    public void getGroupChannels(String devUuid, final IDoubanGroupChlsListener listener) {
        DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(devUuid);
        // An unknown UUID ends here with an error callback, and no browse request is sent.
        if (provider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
            return;
        }
        provider.browseTotalQueue(new DlnaServiceProvider.IQueryTotalQueue() {
            @Override
            public void onSuccess(TotalQueueItem item) {
                if (listener != null) {
                    listener.onChannels("", item);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (listener != null) {
                    // The provider's own error is dropped and replaced by a fixed message.
                    listener.onError(new Exception("getQueueOnlineExpired"));
                }
            }
        });
    }
}
