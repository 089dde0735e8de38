/*
 * Inspects UPnP DIDL containers and items from the Cling library. It logs a container's fields,
 * reads an item's album art property, and classifies a container as photo, video or audio by its
 * search classes. The three classifiers share one pattern: each search class value is lowercased,
 * null values are skipped, and the first match stops the loop. A null container or a null class
 * list gives false.
 */
package org.lanvalia.mediaserver.utils;

import java.util.List;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContentScanner
{
	/**
	 * Logs at warn level. The search classes are written before the summary line, so they appear
	 * first in the log.
	 */
	public static void logContainerInfo(Container container){
		if (container == null)
		{
			LogsUpnpSearchUtil.warn("didl", "Container Info  forbidden with null container" );
		}
		else
		{
			
			int 	childCount=container.getChildCount();
			String	    creator=container.getCreator();
			String	    id=container.getId();
			String	    title=container.getTitle();
			String	   pid=container.getParentID();
			List<Item> items=container.getItems();
			List<DIDLObject.Property> props=container.getProperties();
			List<Container> subs=container.getContainers();
			List<DIDLObject.Class> searchs=container.getSearchClasses();
			
			int itemSize=items.size();
			int propSize=props.size();
			int subSize=subs.size();
			int searchSize=searchs.size();
			
			// Fields are joined as 'name=value, ' pairs, with no comma after the last one.
			String info= "id="+id+", ";
			info+="pid="+pid+", ";
			info+="creator="+creator+", ";
			info+="title="+title+", ";
			info+="childCount="+childCount+", ";
			info+="itemSize="+itemSize+", ";
			info+="propSize="+propSize+", ";
			info+="subSize="+subSize+", ";
			info+="searchSize="+searchSize;
			
			logSearchClassInfo(searchs);
			
			LogsUpnpSearchUtil.warn("didl", "Container Info ==>"+info);
		}
	}
	
	/**
	 * Returns, as text, the value of the first property whose descriptor name is 'albumArtURI' in
	 * any case. It returns 'Unknown' when the item is null or has no such property.
	 */
	public static String getAlbumArtUri(Item item){
		if(item!=null){
			 List<DIDLObject.Property> props=item.getProperties();
			 for(DIDLObject.Property prop : props){
				 String tag=prop.getDescriptorName();
				 if(tag.equalsIgnoreCase("albumArtURI")){
					 String result=prop.getValue().toString();
					return  result;
				 }
			 }
		}
		return "Unknown";
	}
	
	public static boolean isPhotoContainer(Container container){
	    boolean result=false;
	    if(container==null){
	        result=false;
	    }else{
	        List<DIDLObject.Class> searchs=container.getSearchClasses();
            if(searchs!=null){
                for(DIDLObject.Class clazz : searchs){
                    String value=clazz.getValue();
                    if(value==null){
                        continue;
                    }else{
                        value=value.toLowerCase();
                    }
                    
                    // The constants are lowercased because the value has been, so camel-case names
                    // such as 'imageItem' can match. Since 'object.item.imageitem' is a prefix of
                    // the photo class, any image item subclass matches, for example
                    // 'object.item.imageItem.photo'.
                    result=value.contains("object.item.imageItem.photo".toLowerCase()) || value.contains("object.container.album.photoAlbum".toLowerCase()) || value.contains("object.item.imageItem".toLowerCase());
                    
                    if(result==true){
                        break;
                    }
                }
            }
	    }
	    return result;
	}
	
	 
	 public static boolean isVideoContainer(Container container){
	        boolean result=false;
	        if(container==null){
	            result=false;
	        }else{
	            List<DIDLObject.Class> searchs=container.getSearchClasses();
	            if(searchs!=null){
	                for(DIDLObject.Class clazz : searchs){
	                    String value=clazz.getValue();
	                    if(value==null){
	                        continue;
	                    }else{
	                        value=value.toLowerCase();
	                    }
	                    
	                    // These are substring tests, so subclasses match too:
	                    // 'object.item.videoItem.movie' matches through 'object.item.videoitem'.
	                    result=value.contains("object.container.person.movieActor".toLowerCase()) || value.contains("object.item.videoItem".toLowerCase()) || value.contains("object.container.album.videoAlbum".toLowerCase()) || value.contains("object.container.genre.movieGenre".toLowerCase());
	                    
	                    if(result==true){
	                        break;
	                    }
	                }
	            }
	        }
	        return result;
	    }
	 
	 
	 public static boolean isAudioContainer(Container container){
	        boolean result=false;
	        if(container==null){
	            result=false;
	        }else{
	            List<DIDLObject.Class> searchs=container.getSearchClasses();
	            if(searchs!=null){
	                for(DIDLObject.Class clazz : searchs){
	                    String value=clazz.getValue();
	                    if(value==null){
	                        continue;
	                    }else{
	                        value=value.toLowerCase();
	                    }
	                    
	                    // Audio items match by substring, as 'object.item.audioItem.musicTrack'
	                    // does. The genre and album classes must match whole, ignoring case, so
	                    // 'object.container.album.musicAlbum.x' is rejected.
	                    boolean b0=value.contains("object.item.audioItem".toLowerCase());
	                    boolean b1=value.equalsIgnoreCase("object.container.genre.musicGenre".toLowerCase());
	                    boolean b2=value.equalsIgnoreCase("object.container.album.musicAlbum");
	                    
	                    if(b0 || b1 || b2){
	                        result=true;
	                    }
	                    
	                    if(result==true){
	                        break;
	                    }
	                }
	            }
	        }
	        return result;
	    }
	
	private static void logSearchClassInfo(List<DIDLObject.Class> clazzs){
	    // Writes an entry line, then one line per class with its friendly name and value. An empty
	    // list writes only the entry line.
	    LogsUpnpSearchUtil.warn("didl", "Search Class Info entry ==>");
	    for(DIDLObject.Class clazz : clazzs){
	        String name=clazz.getFriendlyName();
	        String value=clazz.getValue();
	        LogsUpnpSearchUtil.warn("didl", "Search Class Info..." +name+"  ;"+value);
	    }
	}
}
