/*
 * Turns a Spotify list XML string into a BrowseSpotifyItem with one item per ListN element. Each
 * ListN is renamed ListRoot, the SpotifyList body is cut at every ListRoot close tag, and each
 * piece goes to SpotifyHandler; items it returns are marked with the SPOTIFY source.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.SpotifyHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class BrowseSpotifyController {

	/**
	 * 解析 <SpotifyList><List0>...</List0><List1>...</List1>...</SpotifyList>，
	 * 每个 ListN 解析为一个 SourceItemBase
	 */
	public static BrowseSpotifyItem parse(String content) {
		BrowseSpotifyItem result = new BrowseSpotifyItem();
		String s;
		
		// <CurrentPlayList>...</CurrentPlayList>
		Pattern car = Pattern.compile("<CurrentPlayList>\r?\n?<Name>(.*)</Name>\r?\n?</CurrentPlayList>",Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = car.matcher(content);
		
		// Example: <List0>a</List0><List1>b</List1> becomes
		// <ListRoot>a</ListRoot><ListRoot>b</ListRoot>, so one split string serves any number of
		// lists.
		s = content.replaceAll("<List[0-9]+>", "<ListRoot>").replaceAll("</List[0-9]+>", "</ListRoot>");
		car = Pattern.compile("^<SpotifyList>(.*)</SpotifyList>$",Pattern.DOTALL | Pattern.MULTILINE);
		m = car.matcher(s);
		while(m.find()){
			s = m.group(1);
			// Each piece loses its close tag, so it is closed again before parsing; a trailing
			// empty piece is dropped by split.
			String[] tmp = s.split("</ListRoot>");
			// No ListRoot close tag means there is nothing to parse.
			if(!s.contains("</ListRoot>")) break;
			for(int i = 0; i < tmp.length; ++i){
				if(tmp[i].trim().length() <= 0) continue;
				
				s = tmp[i] + "</ListRoot>";
				//去掉<SpotifyInfo>
				try {
					// Keeps the text after the first SpotifyInfo close; if nothing follows it,
					// index 1 throws and s is left as it was.
					if(s.contains("</SpotifyInfo>")){
						s = s.split("</SpotifyInfo>")[1];
					}
				} catch (Exception e1) {}
				
				//解析
				SpotifyHandler handler = new SpotifyHandler(s);
				SourceItemBase si = handler.parseItem();
				
				if(si != null){
					si.source = "SPOTIFY";
					result.items.add(si);
				}
			}
		}
		
		return result;
	}
}
