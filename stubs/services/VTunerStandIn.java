/*
 * Stand-in for vTuner's XML directory (iriver.vtuner.com/setupapp/iriver/asp/browsexml/):
 * loginXML.asp (token=0: the device's token; mac=TOKEN: the root folders), navXML.asp?gofile=
 * (genres, or a genre's stations), Search.asp?search= (stations whose name holds it, items
 * startitems..enditems), FavXML.asp, AddFav.asp?stationid=, RemoveFavs.asp?ID= (favourites kept per
 * token) and play.asp?id= (the stream), computed from vtuner.txt (genre|id|name|location).
 * Setting: vtuner.base.
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VTunerStandIn implements HttpHandler {

	/** Token -> its favourite station ids. */
	final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().replaceFirst(".*/", "");
		Map<String, String> q = ServiceStandIn.query(ex, null);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/vtuner/";
		Set<String> favs = favourites.computeIfAbsent(q.getOrDefault("mac", ""), k -> new LinkedHashSet<>());
		String text;
		if (file.equals("play.asp")) {
			// Like TuneIn's stream, this answers with a short text line, not audio.
			ServiceStandIn.send(ex, 200, "audio/mpeg", "stream " + q.get("id"));
			return;
		} else if (file.equals("loginXML.asp") && "0".equals(q.get("token"))) {
			ServiceStandIn.send(ex, 200, "text/xml", "<EncryptedToken>vt" + Integer.toHexString(ex.getRemoteAddress().getAddress().hashCode()) + "</EncryptedToken>");
			return;
		} else if (file.equals("AddFav.asp") || file.equals("RemoveFavs.asp")) {
			boolean add = file.equals("AddFav.asp");
			String id = q.getOrDefault(add ? "stationid" : "ID", "");
			boolean ok = !q.getOrDefault("mac", "").isEmpty() && (add ? station(id, base) != null && favs.add(id) : favs.remove(id));
			text = "<ListOfItems><Item><ItemType>Display</ItemType><Display>" + (ok ? add ? "Added" : "Removed" : "Failed") + "</Display></Item></ListOfItems>";
		} else {
			StringBuilder items = new StringBuilder();
			int n = 0, from = Integer.parseInt(q.getOrDefault("startitems", "1")), to = Integer.parseInt(q.getOrDefault("enditems", "10000"));
			Set<String> genres = new LinkedHashSet<>();
			if (file.equals("loginXML.asp")) {
				items.append(dir("Genre", base + "navXML.asp?gofile=genres")).append(dir("My Favorites", base + "FavXML.asp?empty="));
			}
			for (String line : ServiceStandIn.data("vtuner.txt").split("\n")) {
				String[] r = line.split("\\|");
				if (line.startsWith("#") || r.length < 4) continue;
				if (file.equals("navXML.asp") && "genres".equals(q.get("gofile"))) {
					if (genres.add(r[0])) items.append(dir(r[0], base + "navXML.asp?gofile=" + r[0]));
				} else if (file.equals("navXML.asp") && r[0].equals(q.get("gofile")) || file.equals("FavXML.asp") && favs.contains(r[1])
						|| file.equals("Search.asp") && r[2].toLowerCase().contains(q.getOrDefault("search", "\0").toLowerCase()) && ++n >= from && n <= to) {
					items.append(station(r, base));
				}
			}
			text = "<ListOfItems>" + items + "</ListOfItems>";
		}
		ServiceStandIn.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + text);
	}

	private String station(String id, String base) throws IOException {
		for (String line : ServiceStandIn.data("vtuner.txt").split("\n")) {
			String[] r = line.split("\\|");
			if (r.length >= 4 && r[1].equals(id)) return station(r, base);
		}
		return null;
	}

	private static String station(String[] r, String base) {
		return "<Item><ItemType>Station</ItemType><StationId>" + r[1] + "</StationId><StationName>" + TuneInStandIn.esc(r[2])
				+ "</StationName><StationUrl>" + TuneInStandIn.esc(base + "play.asp?id=" + r[1]) + "</StationUrl><StationDesc>" + r[0]
				+ "</StationDesc><StationLocation>" + r[3] + "</StationLocation><StationFormat>" + r[0] + "</StationFormat></Item>";
	}

	private static String dir(String title, String url) {
		return "<Item><ItemType>Dir</ItemType><Title>" + title + "</Title><UrlDir>" + TuneInStandIn.esc(url) + "</UrlDir></Item>";
	}
}
