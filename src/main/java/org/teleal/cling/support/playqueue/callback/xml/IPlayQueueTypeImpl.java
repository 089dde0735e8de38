/*
 * Classifies play queue list names by source, mostly by a fixed suffix, sometimes by an exact name
 * or a case-insensitive substring. Each check returns false for null and stands alone as a static
 * helper with no shared state.
 */
package org.teleal.cling.support.playqueue.callback.xml;

/**
 * For distinguishing play queue list names
 *
 */
public class IPlayQueueTypeImpl implements IPlayQueueType{
	
	/*
	::RemoteLocal
	*/
	public static boolean isRemoteLocal(String name){
		if(null == name) return false;
		// Matches any device's remote-local list, unlike isRemoteLocalType, which matches only
		// this phone's exact name.
		return name.endsWith("_RemoteLocal");
	}
	
	public static boolean isRemoteLocalType(String name){
		if(null == name) return false;
		return name.equals(remoteLocalName);
	}
	
	/*
	TuneIn
	*/
	public static boolean isTuneIn(String name){
		if(null == name) return false;
		return name.endsWith("TuneIn");
	}
	
	/*
	vTuner
	*/
	public static boolean isVTuner(String name){
		if(null == name) return false;
		return name.endsWith("vTuner");
	}
	
	/*
	天天动听
	*/
	public static boolean isTianTian(String name){
		if(null == name) return false;
		// Names ending in ttpod_search count too, as this phone's ttpod search list does.
		return name.endsWith("天天动听") 
				|| isTtpodSearch(name);
	}
	
	/*
	喜马拉雅
	*/
	public static boolean isXimalaya(String name){
		if(null == name) return false;
		return name.endsWith("Ximalaya");
	}
	
	private static boolean isTtpodSearch(String name){
		if(null == name) return false;
		return name.endsWith("ttpod_search");
	}
	
	public static boolean isUsbDiskQueue(String name){
		if(null == name) return false;
		// Exact and case-sensitive, unlike isUPnPServer, which ignores case.
		return name.equals("USBDiskQueue");
	}

	/*
	豆瓣 
	*/
	public static boolean isDouban(String name){
		if(null == name) return false;
		return name.endsWith("Douban");
	}
	
	/*
	豆瓣 / Pandora
	*/
	public static boolean isDoubanOrPandora(String name){
		if(null == name) return false;
		return name.endsWith("Douban") || name.endsWith("Pandora");
	}
	
	/*
	iHeartRadio 
	*/
	public static boolean isIHeartRadio(String name){
		if(null == name) return false;
		return name.endsWith("iHeartRadio");
	}
	
	public static boolean isQPlay(String name){
		if(null == name) return false;
		// Matches QPLAY anywhere in the name in any letter case, e.g. "MyQPlay_1".
		return name.toUpperCase().contains("QPLAY");
	}
	
	public static boolean isAliRpc(String name){
		if(null == name) return false;
		return name.toUpperCase().contains("ALI-RPC");
	}
	
	public static boolean isUPnPServer(String name){
		if(null == name) return false;
		return name.equalsIgnoreCase("UPnPServer");
	}
}
