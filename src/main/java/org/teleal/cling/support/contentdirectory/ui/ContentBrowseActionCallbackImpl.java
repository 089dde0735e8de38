/*
 * Browses the direct children of one container through the Content Directory Browse action and
 * turns the returned DIDL content into a list of ContentItem objects. Containers are added first,
 * in the order the server returned them. Items are then sorted locally by track number and title
 * and appended after the containers. The finished list goes to the subclass through onItemsLoaded,
 * called once at the end of received.
 */
package org.teleal.cling.support.contentdirectory.ui;

import com.galsaza.model.ContentItem;
import com.galsaza.utils.chinesesort.PinyinComparator;
import com.galsaza.utils.chinesesort.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Logger;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

public abstract class ContentBrowseActionCallbackImpl extends Browse {

    private static Logger log = Logger.getLogger(ContentBrowseActionCallback.class.getName());
    
    /**
     * Kept so that every ContentItem built in received carries the service it was browsed from.
     */
    private  Service service;
    
    /**
     * Requests DIRECT_CHILDREN of the container's id with filter "*", starting at result 0 with no
     * explicit maximum count, and asks the server for an ascending dc:title order. The local sort
     * in received then reorders the items anyway.
     */
    public ContentBrowseActionCallbackImpl(Service service, Container container) {
        super(service, container.getId()
                , BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "dc:title"));
    	this.service = service;
    }
    
    /**
     * Receives containers first, then sorted items. If building or sorting throws, it still
     * receives whatever reached contents before the error, which may be only some or all of the
     * containers, or nothing.
     */
    public abstract void onItemsLoaded(ArrayList<ContentItem> items);

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {
		
	}

	@Override
	public void received(ActionInvocation invocation, DIDLContent didl) {
        log.fine("Received browse action DIDL descriptor, creating tree nodes");

        ArrayList<ContentItem> contents = new ArrayList<ContentItem>();

        try {
        		/**把文件夹加到list中**/
	            for (Container childContainer : didl.getContainers()) {
	                log.fine("add child container " + childContainer.getTitle());
	                contents.add(new ContentItem(childContainer, service,false));
	            }
	            
	            LogsUpnpSearchUtil.debug("didl", "DIDLContent扫描器: "+didl.getContainers().size()+","+didl.getItems().size());
	            
	            /**把item加到单独的list中，排序后再追加到上面的list**/
	            ArrayList<ContentItem> list = new ArrayList<ContentItem>();
	            // Items are collected in a separate list so that the sort never moves containers,
	            // which stay ahead of every item.
	            for (Item childItem : didl.getItems()) {
	                log.fine("add child item" + childItem.getTitle());
	                list.add(new ContentItem(childItem, service));
	            }
	            
	            //返回的item先按曲目号排序，曲目号相同或缺失时按拼音/标题排序
	            Collections.sort(list, new Comparator<Object>() {
	            	
	            	@Override
	            	public int compare(Object lhs, Object rhs) {
	            		return compareItems((ContentItem) lhs,(ContentItem) rhs);
	            	}
	            	
	            	// When both items have track numbers, the order is their difference: tracks 3
	            	// and 5 give 3 - 5 = -2, so track 3 comes first. Equal numbers fall back to
	            	// the title. If either number is missing, only the titles decide, by pinyin
	            	// when both conversions are non-null and otherwise case-insensitively.
	            	public int compareItems(ContentItem lhs, ContentItem rhs) {
	            		// Items that are not a MusicTrack are treated as having no track number.
	            		Integer lhsInt = lhs.asItem() instanceof MusicTrack ? ((MusicTrack)lhs.asItem()).getOriginalTrackNumber() : null;
	            		Integer rhsInt = rhs.asItem() instanceof MusicTrack ? ((MusicTrack)rhs.asItem()).getOriginalTrackNumber() : null;
	            		// Both pinyin forms are computed before the branch, even when the track
	            		// numbers alone settle the order.
	            		String lhsStr = PinyinUtil.toPinyin(lhs.asItem().getTitle());
	            		String rhsStr = PinyinUtil.toPinyin(rhs.asItem().getTitle());
	            		
	            		int ret = 0;
	            		
	            		if(lhsInt!=null && rhsInt!=null){
	            			ret = lhsInt - rhsInt;
	            			// Same track number, e.g. two items both numbered 4, so the title
	            			// breaks the tie.
	            			if(ret==0){
	            				if(lhsStr!=null && rhsStr!=null){
	            					ret = PinyinComparator.compareByPinyin(lhsStr, rhsStr);
	            				}else{
	            					// Reached when either pinyin conversion returned null; "abc"
	            					// against "ABD" compares as "abc" against "abd" and sorts
	            					// first.
	            					ret = lhs.asItem().getTitle().compareToIgnoreCase(rhs.asItem().getTitle());
	            				}
	            			}
	            		}else{
	            			// Reached when at least one side lacks a track number, so a numbered
	            			// track and an unnumbered item are ordered purely by title.
	            			if(lhsStr!=null && rhsStr!=null){
	            				ret = PinyinComparator.compareByPinyin(lhsStr, rhsStr);
	            				return ret;
	            			}else{
	            				ret = lhs.asItem().getTitle().compareToIgnoreCase(rhs.asItem().getTitle());
	            				return ret;
	            			}
	            		}
	            		return ret;
	            	}
	            });
	            
	            // The sorted items go after all containers.
	            contents.addAll(list);

        } catch (Exception e) {
        	// The error is only printed; execution continues, so onItemsLoaded still runs.
        	e.printStackTrace();
        }
        onItemsLoaded(contents);    
	}

	@Override
	public void updateStatus(Status status) {
		
	}
}
