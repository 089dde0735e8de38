/*
 * Stand-in for the Deezer browse API that the speaker's sign-in hands out as list_url (the
 * speaker stand-in gives services.base + "/deezer"), under /deezer: every answer is an entry
 * {key, title, kind, summary (the URL of the entry itself), content{entries, pagination,
 * collection}}, starting from the root menu (flow, charts, genres, library, search). Lists are
 * paged by ?p=N (three a page); a track's or album's children are its actions (favorite.insert,
 * favorite.remove, GET to run them), and the user's favourites are the library. Each call needs
 * the Basic credential built on the access token of sign-in. Answers come from deezer.json; a
 * track's stream is /deezer/stream/ID.
 */
package services;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class DeezerStandIn implements HttpHandler {

	private static final int PAGE = 3;
	private final Catalog c = new Catalog("deezer.json");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/deezer/?", "");
		String[] p = path.split("/");
		Map<String, String> q = ServiceStandIn.query(ex, null);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/deezer";
		if (p[0].equals("stream")) {
			Catalog.stream(ex);
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String user = "";
		try {
			user = new String(Base64.getDecoder().decode(auth.substring("Basic ".length())), StandardCharsets.UTF_8).split(":")[0];
		} catch (RuntimeException e) {
			// no credential
		}
		if (user.isEmpty()) {
			ServiceStandIn.send(ex, 401, "application/json", "{\"title\":\"\",\"bio\":\"Please sign in to Deezer\"}");
			return;
		}
		JsonObject r = entry(path.isEmpty() ? "deezer" : path.replace('/', '.'), "Deezer", "menu", base + (path.isEmpty() ? "" : "/" + path));
		List<JsonObject> items = new ArrayList<>();
		String kind = p.length > 2 ? p[2] : p[0];
		String query = q.getOrDefault("q", "");
		switch (p[0]) {
			case "":
				for (String m : new String[] {"flow", "charts", "genres", "library", "search"}) items.add(entry("deezer." + m, m.substring(0, 1).toUpperCase() + m.substring(1), "menu", base + "/" + m));
				break;
			case "flow":
				items = c.list("tracks", null, null);
				kind = "tracks";
				break;
			case "charts":
			case "library":
				if (p.length == 1) {
					for (String k : new String[] {"tracks", "albums", "playlists", "artists"}) items.add(entry(p[0] + "." + k, k, "menu", base + "/" + p[0] + "/" + k));
				} else {
					kind = p[1];
					items = p[0].equals("charts") ? c.list(kind, null, null) : c.favouriteItems(user, kind);
				}
				break;
			case "genres":
				for (JsonObject g : c.list("genres", null, null)) items.add(entry("genre." + g.get("id").getAsString(), g.get("name").getAsString(), "genre", base + "/genre/" + g.get("id").getAsString()));
				break;
			case "genre":
				if (p.length == 2) {
					for (String k : new String[] {"albums", "tracks", "playlists", "artists"}) items.add(entry("genre." + p[1] + "." + k, k, "menu", base + "/genre/" + p[1] + "/" + k));
				} else if (kind.equals("artists")) {
					for (JsonObject a : c.list("albums", "genre", p[1])) if (!items.contains(c.get("artists", a.get("artist").getAsString()))) items.add(c.get("artists", a.get("artist").getAsString()));
				} else if (kind.equals("tracks")) {
					for (JsonObject a : c.list("albums", "genre", p[1])) items.addAll(c.tracksOf(a));
				} else {
					items = c.list(kind, "genre", p[1]);
				}
				break;
			case "search":
				if (p.length == 1) {
					r.addProperty("title", "Search: " + query);
					for (String k : new String[] {"artist", "album", "track", "playlist"}) items.add(entry("search." + k, k + "s", "menu", base + "/search/" + k + "?q=" + java.net.URLEncoder.encode(query, "UTF-8")));
				} else {
					kind = p[1] + "s";
					items = c.search(kind, query);
				}
				break;
			case "favorite":
				// /favorite/{insert|remove}/{kind}/{id}
				if (p[1].equals("insert") && c.get(p[2], p[3]) != null) c.favourites(user, p[2]).add(p[3]);
				if (p[1].equals("remove")) c.favourites(user, p[2]).remove(p[3]);
				r.addProperty("title", p[1].equals("insert") ? "Added to favourites" : "Removed from favourites");
				ServiceStandIn.send(ex, 200, "application/json", r.toString());
				return;
			default:
				// /album/ID, /playlist/ID, /artist/ID, /track/ID
				JsonObject o = c.get(p[0] + "s", p[1]);
				if (o == null) {
					ServiceStandIn.send(ex, 404, "application/json", "{\"title\":\"\",\"bio\":\"Not found\"}");
					return;
				}
				r = render(o, p[0] + "s", base, user);
				kind = "tracks";
				items = p[0].equals("artist") ? new ArrayList<>() : p[0].equals("track") ? List.of(o) : c.tracksOf(o);
				if (p[0].equals("artist")) for (JsonObject a : c.list("albums", "artist", p[1])) items.addAll(c.tracksOf(a));
		}
		int page = Math.max(1, Catalog.num(q.getOrDefault("p", ""), 1));
		int size = !items.isEmpty() && items.get(0).has("key") ? items.size() : PAGE; // menus come whole
		JsonArray entries = new JsonArray();
		for (JsonObject o : Catalog.page(items, "" + (page - 1) * size, "" + size, size)) entries.add(o.has("key") ? o : render(o, kind, base, user));
		String self = base + (path.isEmpty() ? "" : "/" + path) + (query.isEmpty() ? "?" : "?q=" + java.net.URLEncoder.encode(query, "UTF-8") + "&");
		JsonObject content = new JsonObject();
		content.add("entries", entries);
		JsonObject pagination = new JsonObject();
		pagination.add("next", page * size < items.size() ? new com.google.gson.JsonPrimitive(self + "p=" + (page + 1)) : JsonNull.INSTANCE);
		pagination.add("previous", page > 1 ? new com.google.gson.JsonPrimitive(self + "p=" + (page - 1)) : JsonNull.INSTANCE);
		content.add("pagination", pagination);
		JsonObject collection = new JsonObject();
		collection.addProperty("offset", (page - 1) * size);
		collection.addProperty("limit", size);
		collection.addProperty("total", items.size());
		content.add("collection", collection);
		r.add("content", content);
		r.addProperty("total", items.size());
		ServiceStandIn.send(ex, 200, "application/json", r.toString());
	}

	private static JsonObject entry(String key, String title, String kind, String summary) {
		JsonObject e = new JsonObject();
		e.addProperty("key", key);
		e.addProperty("title", title);
		e.addProperty("kind", kind);
		e.addProperty("summary", summary);
		return e;
	}

	/** A track, album, playlist or artist as an entry, with its favourite actions as children. */
	private JsonObject render(JsonObject o, String kind, String base, String user) {
		String k = kind.substring(0, kind.length() - 1);
		String id = o.get("id").getAsString();
		JsonObject e = entry(k + "." + id, (o.has("title") ? o.get("title") : o.get("name")).getAsString(), k, base + "/" + k + "/" + id);
		JsonArray children = new JsonArray();
		children.add(entry("favorite." + (c.favourites(user, kind).contains(id) ? "remove." : "insert.") + k + "." + id, "Favourite", "action",
				base + "/favorite/" + (c.favourites(user, kind).contains(id) ? "remove/" : "insert/") + kind + "/" + id));
		e.add("children", children);
		if (kind.equals("tracks")) {
			JsonObject album = c.get("albums", o.get("album").getAsString());
			e.addProperty("duration", o.get("duration").getAsInt());
			e.add("album", entry("album." + album.get("id").getAsString(), album.get("title").getAsString(), "album", base + "/album/" + album.get("id").getAsString()));
			JsonObject artist = c.get("artists", album.get("artist").getAsString());
			e.add("artist", entry("artist." + artist.get("id").getAsString(), artist.get("name").getAsString(), "artist", base + "/artist/" + artist.get("id").getAsString()));
			e.addProperty("url", base + "/stream/" + id);
			JsonArray items = new JsonArray(); // what plays: the app offers play only for a track with items
			items.add(entry("stream." + id, e.get("title").getAsString(), "stream", base + "/stream/" + id));
			e.add("items", items);
		} else if (kind.equals("albums")) {
			e.addProperty("releaseDate", o.get("released").getAsString());
			e.addProperty("count", c.tracksOf(o).size());
		}
		return e;
	}
}
