/*
 * Stand-in for TuneIn's OPML directory (opml.radiotime.com): Browse.ashx (no argument: the
 * categories; c=CATEGORY: its genres; id=GENRE: its stations), Search.ashx?query= (stations whose
 * name holds the query) and Tune.ashx?id= (the station's stream address on this server, as a
 * playlist line), computed from tunein.txt (category|genre|id|name). Setting: tunein.base.
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TuneInStandIn implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = ServiceStandIn.query(ex, null);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/tunein";
		if (path.startsWith("/tunein/stream/")) {
			// The body is the text "stream" plus the path, not audio, although it is labelled
			// audio/mpeg.
			ServiceStandIn.send(ex, 200, "audio/mpeg", "stream " + path);
			return;
		}
		StringBuilder out = new StringBuilder();
		Set<String> seen = new LinkedHashSet<>();
		for (String line : ServiceStandIn.data("tunein.txt").split("\n")) {
			String[] r = line.split("\\|");
			if (line.startsWith("#") || r.length < 4) continue;
			if (path.endsWith("/Tune.ashx")) {
				if (r[2].equals(q.get("id"))) out.append(base).append("/stream/").append(r[2]).append(".mp3\n");
			} else if (path.endsWith("/Search.ashx") ? r[3].toLowerCase().contains(q.getOrDefault("query", "\0").toLowerCase())
					: r[1].equals(q.get("id"))) {
				out.append(outline("audio", r[3], base + "/Tune.ashx?id=" + r[2], null, r[2], base + "/stream/" + r[2] + ".png"));
			} else if (path.endsWith("/Browse.ashx") && q.get("id") == null) {
				String c = q.get("c");
				if (c == null && seen.add(r[0])) out.append(outline("link", r[0], base + "/Browse.ashx?c=" + r[0], r[0], null, null));
				else if (r[0].equals(c) && seen.add(r[1])) out.append(outline("link", r[1], base + "/Browse.ashx?id=" + r[1], null, null, null));
			}
		}
		if (path.endsWith("/Tune.ashx")) {
			ServiceStandIn.send(ex, out.length() > 0 ? 200 : 404, "audio/x-mpegurl", out.toString());
		} else {
			ServiceStandIn.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1\"><head><status>200</status></head><body>"
					+ (out.length() > 0 ? out : "<outline type=\"text\" text=\"No results\"/>") + "</body></opml>");
		}
	}

	private static String outline(String type, String text, String url, String key, String guideId, String image) {
		return "<outline type=\"" + type + "\" text=\"" + esc(text) + "\" URL=\"" + esc(url) + "\""
				+ (key == null ? "" : " key=\"" + esc(key) + "\"") + (guideId == null ? "" : " guide_id=\"" + guideId + "\"")
				+ (image == null ? "" : " image=\"" + esc(image) + "\"") + "/>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
