/*
 * Stand-in for the iHeartRadio API (api2.iheart.com): genres, live stations by genre (and one by
 * id, with its stream on this server), artists by genre, podcasts by category and their episodes
 * (offset/limit), searchAll?keywords= (startIndex/maxRows), favourites per profile (list, add,
 * delete), recents, recommendations, created stations and skip counts, computed from
 * iheartradio.json. Users sign in through the speaker, whose answer gives the profile id used
 * here. Setting: iheartradio.base.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IHeartRadioStandIn implements HttpHandler {

	/** Profile id -> its favourite stations, by station id. */
	final Map<String, Map<String, JsonObject>> favourites = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/iheartradio".length());
		String body = new String(ServiceStandIn.body(ex), StandardCharsets.UTF_8);
		Map<String, String> q = ServiceStandIn.query(ex, body.startsWith("{") ? null : body);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/iheartradio";
		JsonObject data = JsonParser.parseString(ServiceStandIn.data("iheartradio.json")).getAsJsonObject();
		JsonObject out = new JsonObject();
		JsonArray list = new JsonArray();
		String[] p = path.split("/");
		int offset = Integer.parseInt(q.getOrDefault("offset", q.getOrDefault("startIndex", "0")));
		int limit = Integer.parseInt(q.getOrDefault("limit", q.getOrDefault("maxRows", "100")));
		if (path.startsWith("/stream/")) {
			ServiceStandIn.send(ex, 200, "audio/mpeg", "stream " + path);
			return;
		} else if (path.equals("/api/v2/content/genres") || path.equals("/api/v2/content/liveStationGenres")) {
			list = data.getAsJsonArray("genres");
		} else if (path.equals("/api/v2/content/podcastCategories")) {
			list = data.getAsJsonArray("podcastCategories");
		} else if (path.equals("/api/v1/account/registerClient")) {
			out.addProperty("clientInstanceId", "c" + System.nanoTime());
		} else if (path.startsWith("/api/v2/content/liveStations")) {
			String id = p.length > 5 ? p[5] : null;
			for (JsonElement e : data.getAsJsonArray("stations")) {
				JsonObject s = e.getAsJsonObject();
				if (id != null ? id.equals(s.get("id").getAsString()) : s.get("genre").getAsString().equals(q.get("genreName"))) list.add(live(s, base));
			}
		} else if (path.equals("/api/v2/content/artists")) {
			for (JsonElement e : data.getAsJsonArray("artists")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("genreId").getAsString().equals(q.get("genreId"))) list.add(forYou(a.get("id").getAsString(), a.get("name").getAsString(), "CR", base));
			}
		} else if (path.equals("/api/v2/content/podcasts") || path.startsWith("/api/v3/podcast/podcasts/")) {
			for (JsonElement e : data.getAsJsonArray("podcasts")) {
				JsonObject c = e.getAsJsonObject(), o = new JsonObject();
				String id = c.get("id").getAsString();
				if (path.endsWith("/episodes") && id.equals(p[5])) {
					JsonArray eps = c.getAsJsonArray("episodes");
					for (int i = offset; i < eps.size() && i < offset + limit; i++) {
						JsonObject ep = new JsonObject();
						ep.addProperty("episodeId", id + "-" + i);
						ep.addProperty("showId", id);
						ep.addProperty("showName", c.get("title").getAsString());
						ep.addProperty("title", eps.get(i).getAsString());
						ep.addProperty("description", c.get("title").getAsString() + ": " + eps.get(i).getAsString());
						list.add(ep);
					}
				} else if (path.endsWith("/" + id) || c.get("category").getAsString().equals(q.get("category"))) {
					o.addProperty("id", id);
					o.addProperty("title", c.get("title").getAsString());
					o.addProperty("subtitle", c.get("title").getAsString());
					o.addProperty("description", c.getAsJsonArray("episodes").size() + " episodes");
					o.addProperty("imagePath", base + "/img/" + id + ".png");
					if (path.endsWith("/" + id)) out = o;
					else list.add(o);
				}
			}
		} else if (path.equals("/api/v1/catalog/searchAll")) {
			String k = q.getOrDefault("keywords", "").toLowerCase();
			JsonArray stations = new JsonArray(), artists = new JsonArray(), podcasts = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("stations")) {
				JsonObject s = live(e.getAsJsonObject(), base);
				s.addProperty("newlogo", s.get("logo").getAsString());
				if (s.get("name").getAsString().toLowerCase().contains(k)) stations.add(s);
			}
			for (JsonElement e : data.getAsJsonArray("artists")) {
				JsonObject a = new JsonObject();
				a.addProperty("artistId", e.getAsJsonObject().get("id").getAsString());
				a.addProperty("artistName", e.getAsJsonObject().get("name").getAsString());
				if (a.get("artistName").getAsString().toLowerCase().contains(k)) artists.add(a);
			}
			for (JsonElement e : data.getAsJsonArray("podcasts")) {
				JsonObject c = e.getAsJsonObject(), o = new JsonObject();
				o.addProperty("id", c.get("id").getAsString());
				o.addProperty("title", c.get("title").getAsString());
				o.addProperty("subtitle", c.get("title").getAsString());
				o.addProperty("imagePath", base + "/img/" + c.get("id").getAsString() + ".png");
				if (o.get("title").getAsString().toLowerCase().contains(k)) podcasts.add(o);
			}
			out.add("stations", page(stations, offset, limit));
			out.add("artists", page(artists, offset, limit));
			out.add("podcasts", page(podcasts, offset, limit));
			out.add("tracks", new JsonArray());
		} else if (path.startsWith("/api/v2/profile/") && path.contains("/favorites")) {
			Map<String, JsonObject> favs = favourites.computeIfAbsent(p[4], k -> new ConcurrentHashMap<>());
			if (path.endsWith("/add") || path.endsWith("/delete")) {
				JsonObject b = JsonParser.parseString(body).getAsJsonObject();
				String id = b.get("stationId").getAsString();
				JsonObject f = null;
				for (JsonElement e : data.getAsJsonArray("stations")) {
					if (e.getAsJsonObject().get("id").getAsString().equals(id)) f = live(e.getAsJsonObject(), base);
				}
				if (path.endsWith("/delete") ? favs.remove(id) == null : f == null) {
					ServiceStandIn.send(ex, 404, "application/json", "{\"errors\":[{\"code\":404,\"message\":\"no station " + id + "\"}]}");
					return;
				}
				if (path.endsWith("/add")) {
					f.addProperty("type", b.get("stationType").getAsString());
					f.addProperty("stationType", b.get("stationType").getAsString());
					favs.put(id, f);
				}
			}
			for (JsonObject f : favs.values()) list.add(f);
			list = page(list, offset, limit);
		} else if (path.startsWith("/api/v2/recs/")) {
			for (JsonElement e : data.getAsJsonArray("stations")) {
				JsonObject s = e.getAsJsonObject();
				list.add(forYou(s.get("id").getAsString(), s.get("name").getAsString(), "LIVE", base));
			}
			list = page(list, offset, limit);
		} else if (path.contains("/createStation/") || path.contains("/FEATUREDSTATION/")) {
			out.addProperty("id", p[p.length - 1]);
		} else if (path.endsWith("/getStreamUrl")) {
			out.addProperty("streamUrl", base + "/stream/" + p[4]);
			JsonObject skip = new JsonObject();
			// Always 6 and 6 here, since skips are never counted. The real service's remaining
			// counts fall as the user skips.
			skip.addProperty("daySkipsRemaining", 6);
			skip.addProperty("hourSkipsRemaining", 6);
			out.add("skipInfo", skip);
		} else if (!path.endsWith("/recents") && !path.endsWith("/perfectFor") && !path.endsWith("/getSimilar")) {
			ServiceStandIn.send(ex, 404, "application/json", "{\"errors\":[{\"code\":404,\"message\":\"unknown " + path + "\"}]}");
			return;
		}
		if (out.size() == 0) out.add("values", list);
		ServiceStandIn.send(ex, 200, "application/json; charset=utf-8", out.toString());
	}

	private static JsonArray page(JsonArray all, int offset, int limit) {
		JsonArray out = new JsonArray();
		for (int i = offset; i < all.size() && i < offset + limit; i++) out.add(all.get(i));
		return out;
	}

	private static JsonObject live(JsonObject s, String base) {
		JsonObject o = new JsonObject(), streams = new JsonObject();
		String id = s.get("id").getAsString();
		o.addProperty("id", id);
		o.addProperty("name", s.get("name").getAsString());
		o.addProperty("description", s.get("description").getAsString());
		o.addProperty("responseType", "LIVE");
		o.addProperty("logo", base + "/img/" + id + ".png");
		streams.addProperty("shoutcast_stream", base + "/stream/" + id);
		o.add("streams", streams);
		return o;
	}

	private static JsonObject forYou(String id, String label, String type, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("contentId", id);
		o.addProperty("label", label);
		o.addProperty("subLabel", label);
		o.addProperty("type", type);
		o.addProperty("subType", type);
		o.addProperty("imagePath", base + "/img/" + id + ".png");
		return o;
	}
}
