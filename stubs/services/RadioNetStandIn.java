/*
 * Stand-in for the radio.net partner API (api.radio.net/info/partner_v3/): the account, sign-in
 * (login and password non-empty), top, editors' picks and local stations, podcasts and their
 * episodes, categories (genres, topics, countries, languages, cities) and stations by category,
 * search (stations, stationsbysong, podcasts), a station's details with its stream on this server,
 * bookmarks added and removed per user (by the Cookie header, else the caller's address) and the
 * play log; lists paged by pageindex (from 1) and sizeperpage, computed from radionet.json.
 * Settings: radionet.base.url, radionet.apikey.
 */
package services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RadioNetStandIn implements HttpHandler {

	/** User -> bookmarked station and podcast ids. */
	final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/radionet(/info/partner_v3)?/", "");
		Map<String, String> q = ServiceStandIn.query(ex, new String(ServiceStandIn.body(ex), StandardCharsets.UTF_8));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/radionet";
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Set<String> marks = bookmarks.computeIfAbsent(cookie != null ? cookie : ex.getRemoteAddress().getAddress().getHostAddress(), k -> new LinkedHashSet<>());
		JsonObject data = JsonParser.parseString(ServiceStandIn.data("radionet.json")).getAsJsonObject();
		JsonArray list = new JsonArray();
		String id = q.getOrDefault("id", ""), query = q.getOrDefault("query", "\0").toLowerCase();
		if (path.startsWith("stream/")) {
			ServiceStandIn.send(ex, 200, "audio/mpeg", "stream " + path);
			return;
		} else if (path.equals("user/login")) {
			boolean ok = !q.getOrDefault("login", "").isEmpty() && !q.getOrDefault("password", "").isEmpty();
			if (ok) ex.getResponseHeaders().add("Set-Cookie", "user=" + q.get("login"));
			ServiceStandIn.send(ex, ok ? 200 : 401, "application/json", ok ? "{\"login\":\"" + q.get("login") + "\"}" : "{\"error\":\"empty login or password\"}");
			return;
		} else if (path.startsWith("user/bookmarks/")) {
			boolean ok = path.endsWith("/add") ? marks.add(id) : marks.remove(id);
			ServiceStandIn.send(ex, ok ? 200 : 404, "application/json", "{\"result\":" + ok + "}");
			return;
		} else if (path.startsWith("categories/")) {
			String kind = path.substring(11).replaceFirst("ies$", "y").replaceFirst("s$", "");
			Set<String> seen = new LinkedHashSet<>();
			for (JsonElement e : data.getAsJsonArray("stations")) {
				String v = e.getAsJsonObject().get(kind).getAsString();
				if ((!kind.equals("city") || !q.containsKey("country") || q.get("country").equals(e.getAsJsonObject().get("country").getAsString())) && seen.add(v)) {
					JsonObject c = new JsonObject();
					c.addProperty("id", v);
					c.addProperty("name", v);
					c.addProperty("systemName", v);
					c.addProperty("categoryType", v);
					list.add(c);
				}
			}
		} else if (path.equals("user/account")) {
			JsonObject a = new JsonObject();
			a.addProperty("id", cookie != null ? cookie : "anonymous");
			a.addProperty("name", cookie != null ? cookie.replaceFirst("^user=", "") : "anonymous");
			list.add(a);
		} else if (!path.equals("playlog") && !path.equals("family")) {
			boolean podcasts = path.startsWith("podcast") || path.equals("search/podcasts") || "podcast".equals(q.get("type"));
			for (JsonElement e : data.getAsJsonArray(podcasts ? "podcasts" : "stations")) {
				JsonObject s = e.getAsJsonObject();
				String sid = s.get("id").getAsString();
				if (path.equals("podcast/episodes")) {
					if (!sid.equals(id)) continue;
					JsonArray eps = s.getAsJsonArray("episodes");
					for (int i = 0; i < eps.size(); i++) list.add(playable(sid + "-" + i, eps.get(i).getAsString(), "episode", s, base));
				} else if (path.startsWith("search/") ? s.get("name").getAsString().toLowerCase().contains(query)
						: path.equals("stations/bycategory") ? q.getOrDefault("value", "").equals(s.get(q.getOrDefault("category", "genres").toLowerCase().replaceFirst("ies$", "y").replaceFirst("s$", "")).getAsString())
						: path.equals("station") || path.equals("station/nowplaying") ? sid.equals(id)
						: path.endsWith("/similar") ? !sid.equals(id)
						: path.startsWith("user/bookmarks") ? marks.contains(sid) : true) {
					list.add(playable(sid, s.get("name").getAsString(), podcasts ? "podcast" : "station", s, base));
				}
			}
		}
		int size = Integer.parseInt(q.getOrDefault("sizeperpage", q.getOrDefault("count", "1000"))), from = (Integer.parseInt(q.getOrDefault("pageindex", "1")) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < list.size() && i < from + size; i++) page.add(list.get(i));
		JsonObject out = new JsonObject();
		out.addProperty("totalCount", list.size());
		out.add(path.startsWith("categories/") ? "categories" : "playables", page);
		ServiceStandIn.send(ex, 200, "application/json; charset=utf-8", path.equals("station") || path.equals("station/nowplaying") ? (page.size() > 0 ? page.get(0).toString() : "{}") : out.toString());
	}

	private static JsonObject playable(String id, String name, String type, JsonObject s, String base) {
		JsonObject o = new JsonObject(), stream = new JsonObject();
		JsonArray streams = new JsonArray(), genres = new JsonArray();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("type", type.toUpperCase());
		o.addProperty("logo300x300", base + "/img/" + id + ".png");
		o.addProperty("description", s.get("name").getAsString() + " (" + s.get("genre").getAsString() + ")");
		if (s.has("city")) o.addProperty("city", s.get("city").getAsString());
		if (s.has("country")) o.addProperty("country", s.get("country").getAsString());
		genres.add(s.get("genre").getAsString());
		o.add("genres", genres);
		stream.addProperty("url", base + "/stream/" + id + ".mp3");
		streams.add(stream);
		o.add("streams", streams);
		return o;
	}
}
