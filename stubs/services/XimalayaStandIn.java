/*
 * Stand-in for the Ximalaya open API (api.ximalaya.com): the app's access token
 * (POST /oauth2/access_token), categories, tags of a category, albums of a category and tag, an
 * album's tracks, live provinces and their radios, announcer categories, announcers and their
 * albums, and search of albums, radios and tracks by q (page/count), computed from ximalaya.json.
 * Track and radio streams are on this server (/ximalaya/stream/ID). Setting: ximalaya.base.
 */
package services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class XimalayaStandIn implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/ximalaya".length());
		Map<String, String> q = ServiceStandIn.query(ex, new String(ServiceStandIn.body(ex), "UTF-8"));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/ximalaya";
		JsonObject data = JsonParser.parseString(ServiceStandIn.data("ximalaya.json")).getAsJsonObject();
		String k = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
		JsonArray list = new JsonArray();
		String kind = null;
		if (path.startsWith("/stream/")) {
			Catalog.stream(ex);
			return;
		} else if (path.equals("/oauth2/access_token")) {
			// Any client_id, even an empty one, gets a token; no secret or signature is checked,
			// unlike the real open API, which rejects unregistered clients.
			ServiceStandIn.send(ex, 200, "application/json", "{\"access_token\":\"xmly-" + Math.abs(q.getOrDefault("client_id", "").hashCode()) + "\",\"expires_in\":7200}");
			return;
		} else if (path.equals("/categories/list") || path.equals("/announcers/categories") || path.equals("/live/provinces") || path.equals("/tags/list")) {
			String key = path.startsWith("/c") ? "categories" : path.startsWith("/a") ? "vcategories" : path.startsWith("/l") ? "provinces" : "tags";
			for (JsonElement e : data.getAsJsonArray(key)) {
				JsonObject s = e.getAsJsonObject(), o = new JsonObject();
				if (key.equals("tags") && !s.get("category").getAsString().equals(q.get("category_id"))) continue;
				o.addProperty("id", s.has("id") ? s.get("id").getAsInt() : list.size() + 1);
				o.addProperty("kind", key.substring(0, key.length() - 1));
				o.addProperty(key.equals("categories") ? "category_name" : key.equals("vcategories") ? "vcategory_name" : key.equals("tags") ? "tag_name" : "province_name", s.get("name").getAsString());
				if (s.has("code")) o.addProperty("province_code", s.get("code").getAsInt());
				o.addProperty("order_num", list.size() + 1);
				list.add(o);
			}
			ServiceStandIn.send(ex, 200, "application/json; charset=utf-8", list.toString());
			return;
		} else if (path.equals("/albums/list") || path.equals("/albums/by_announcer") || path.equals("/search/albums")) {
			kind = "albums";
			for (JsonElement e : data.getAsJsonArray("albums")) {
				JsonObject a = e.getAsJsonObject();
				boolean hit = path.equals("/albums/list") ? a.get("category").getAsString().equals(q.get("category_id")) && a.get("tag").getAsString().equals(q.get("tag_name"))
						: path.equals("/albums/by_announcer") ? a.get("announcer").getAsString().equals(q.get("aid")) : !k.isEmpty() && a.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k);
				if (hit) list.add(album(a, data));
			}
		} else if (path.equals("/albums/browse") || path.equals("/search/tracks")) {
			kind = "tracks";
			for (JsonElement e : data.getAsJsonArray("albums")) {
				JsonObject a = e.getAsJsonObject();
				JsonArray tracks = a.getAsJsonArray("tracks");
				for (int i = 0; i < tracks.size(); i++) {
					String title = tracks.get(i).getAsString();
					if (path.equals("/albums/browse") ? !a.get("id").getAsString().equals(q.get("album_id")) : k.isEmpty() || !title.toLowerCase(Locale.ROOT).contains(k)) continue;
					JsonObject t = new JsonObject(), an = new JsonObject();
					// Track ids are derived, not stored: album id times 100 plus position, so the
					// third track of album 7 is 703.
					int id = a.get("id").getAsInt() * 100 + i + 1;
					t.addProperty("id", id);
					t.addProperty("kind", "track");
					t.addProperty("category_id", a.get("category").getAsInt());
					t.addProperty("track_title", title);
					t.addProperty("track_intro", a.get("title").getAsString() + ": " + title);
					// Every track reports 180 seconds, and both bitrate addresses below point to
					// the same file.
					t.addProperty("duration", 180);
					an.addProperty("id", a.get("announcer").getAsInt());
					an.addProperty("nickname", announcer(data, a.get("announcer").getAsString()));
					t.add("announcer", an);
					t.addProperty("play_url_32", base + "/stream/" + id + ".mp3");
					t.addProperty("play_url_64", base + "/stream/" + id + ".mp3");
					t.addProperty("order_num", i + 1);
					list.add(t);
				}
			}
		} else if (path.equals("/live/radios") || path.equals("/search/radios")) {
			kind = "radios";
			for (JsonElement e : data.getAsJsonArray("radios")) {
				JsonObject r = e.getAsJsonObject(), o = new JsonObject();
				String name = r.get("name").getAsString();
				if (path.equals("/live/radios") ? !r.get("province").getAsString().equals(q.get("province_code")) : k.isEmpty() || !name.toLowerCase(Locale.ROOT).contains(k)) continue;
				o.addProperty("id", r.get("id").getAsInt());
				o.addProperty("kind", "radio");
				o.addProperty("radio_name", name);
				o.addProperty("program_name", name + " live");
				o.addProperty("radio_desc", name);
				o.addProperty("rate24_aac_url", base + "/stream/r" + r.get("id").getAsString() + ".aac");
				o.addProperty("rate64_aac_url", base + "/stream/r" + r.get("id").getAsString() + ".aac");
				o.addProperty("radio_play_count", 10);
				list.add(o);
			}
		} else if (path.equals("/announcers/list")) {
			kind = "announcers";
			for (JsonElement e : data.getAsJsonArray("announcers")) {
				JsonObject a = e.getAsJsonObject(), o = new JsonObject();
				if (!a.get("vcategory").getAsString().equals(q.get("vcategory_id"))) continue;
				o.addProperty("id", a.get("id").getAsInt());
				o.addProperty("kind", "user");
				o.addProperty("vcategory_id", a.get("vcategory").getAsInt());
				o.addProperty("nickname", a.get("nickname").getAsString());
				o.addProperty("vdesc", a.get("nickname").getAsString());
				o.addProperty("avatar_url", base + "/img/" + a.get("id").getAsString() + ".png");
				list.add(o);
			}
		} else {
			ServiceStandIn.send(ex, 404, "application/json", "{\"error_no\":404,\"error_desc\":\"unknown " + path + "\"}");
			return;
		}
		int count = Math.max(1, Catalog.num(q.get("count"), 20)), page = Math.max(1, Catalog.num(q.get("page"), 1));
		JsonArray part = new JsonArray();
		for (int i = (page - 1) * count; i < list.size() && i < page * count; i++) part.add(list.get(i));
		JsonObject out = new JsonObject();
		if (q.containsKey("category_id")) out.addProperty("category_id", Catalog.num(q.get("category_id"), 0));
		if (q.containsKey("album_id")) out.addProperty("album_id", Catalog.num(q.get("album_id"), 0));
		if (q.containsKey("tag_name")) out.addProperty("tag_name", q.get("tag_name"));
		if (q.containsKey("vcategory_id")) out.addProperty("vcategory_id", Catalog.num(q.get("vcategory_id"), 0));
		out.addProperty("total_page", Math.max(1, (list.size() + count - 1) / count));
		out.addProperty("total_count", list.size());
		out.addProperty("current_page", page);
		out.add(kind, part);
		if (path.equals("/albums/browse") && list.size() == 0) out = JsonParser.parseString("{\"error_no\":206,\"error_desc\":\"album not found\"}").getAsJsonObject();
		ServiceStandIn.send(ex, 200, "application/json; charset=utf-8", out.toString());
	}

	private static JsonObject album(JsonObject a, JsonObject data) {
		JsonObject o = new JsonObject(), an = new JsonObject();
		o.addProperty("id", a.get("id").getAsInt());
		o.addProperty("kind", "album");
		o.addProperty("category_id", a.get("category").getAsInt());
		o.addProperty("album_title", a.get("title").getAsString());
		o.addProperty("album_tags", a.get("tag").getAsString());
		o.addProperty("album_intro", a.get("title").getAsString());
		o.addProperty("include_track_count", a.getAsJsonArray("tracks").size());
		an.addProperty("id", a.get("announcer").getAsInt());
		an.addProperty("nickname", announcer(data, a.get("announcer").getAsString()));
		o.add("announcer", an);
		return o;
	}

	private static String announcer(JsonObject data, String id) {
		for (JsonElement e : data.getAsJsonArray("announcers")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("nickname").getAsString();
		}
		return "";
	}
}
