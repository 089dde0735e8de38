package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.vtuner.IVTunerCallback;
import com.galsaza.action.vtuner.IVTunerTokenCallback;
import com.galsaza.action.vtuner.VTunerHttpRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;

import java.util.List;

/**
 * Token callback for the vTuner favorite toggle. With add false it only checks whether the station
 * is a favorite and updates the icon. With add true it removes the station if already a favorite
 * and adds it otherwise.
 */
class PlayControlFragment$15 implements IVTunerTokenCallback
{
    boolean val$add;
    String val$jinUrl;
    long val$stationID;
    PlayControlFragment this$0;

    PlayControlFragment$15(PlayControlFragment fragment, boolean add, String jinUrl, long stationID)
    {
        this.this$0 = fragment;
        this.val$add = add;
        this.val$jinUrl = jinUrl;
        this.val$stationID = stationID;
    }

    @Override
    public void onError(Throwable error)
    {
        // Any token failure hides the loading indicator, shows the icon as not favorite, and
        // toasts the failure.
        WAApplication.instance.showLoading(this.this$0.getActivity(), false, null);
        this.this$0.updateFavoriteIcon(false);
        WAApplication.instance.showToast(this.this$0.getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
    }

    @Override
    public void onSuccess()
    {
        // The favorites list request needs the encrypted token, so it is only built after the
        // token call succeeds.
        String url = "http://partner.vtuner.example/setupapp/partner/asp/browsexml/FavXML.asp?empty=&mac=" + VTunerTokerItem.getInstance().fetchEncryptedToken();
        VTunerHttpRequestAction.fetchUrlList(url, new IVTunerCallback() {
            @Override
            public void onError(Throwable error)
            {
                WAApplication.instance.showLoading(PlayControlFragment$15.this.this$0.getActivity(), false, null);
                PlayControlFragment$15.this.this$0.updateFavoriteIcon(false);
                WAApplication.instance.showToast(PlayControlFragment$15.this.this$0.getActivity(), true, SkinResourcesUtils.resolveString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onLoaded(List<VTunerBaseItem> items)
            {
                // An empty or null list with add true means nothing to remove, so the station is
                // added.
                if((items != null && items.size() > 0) || PlayControlFragment$15.this.val$add == false) {
                    boolean foundSoFar = false;
                    // When add is false and the list is null, items.size() is still reached here.
                    int count = items.size();
                    int index = 0;

                    boolean found;
                    while(true) {
                        found = foundSoFar;
                        if(index >= count) {
                            break;
                        }

                        VTunerBaseItem item = items.get(index);
                        found = foundSoFar;
                        // Only entries titled "Station" are cast to VTunerStationItem and compared
                        // by id. Other entries are passed over.
                        if(item.title.equals("Station")) {
                            found = foundSoFar;
                            if(((VTunerStationItem)item).id == PlayControlFragment$15.this.val$stationID) {
                                found = true;
                            }
                        }

                        // Stops at the first match, and found keeps the result after the loop.
                        if(found) {
                            break;
                        }

                        ++index;
                        foundSoFar = found;
                    }

                    if(PlayControlFragment$15.this.val$add == false) {
                        PlayControlFragment$15.this.this$0.updateFavoriteIcon(found);
                        WAApplication.instance.showLoading(PlayControlFragment$15.this.this$0.getActivity(), false, null);
                    } else if(found) {
                        PlayControlFragment$15.this.this$0.confirmRemoveFavorite(PlayControlFragment$15.this.val$jinUrl, null, PlayControlFragment$15.this.val$stationID);
                    } else {
                        PlayControlFragment$15.this.this$0.addVTunerFavorite(PlayControlFragment$15.this.val$stationID);
                    }
                } else {
                    PlayControlFragment$15.this.this$0.addVTunerFavorite(PlayControlFragment$15.this.val$stationID);
                }

            }
        });
    }
}
