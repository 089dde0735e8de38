/*
 * Stand-in for the Tidal web API (api.tidalhifi.com/v1), under /tidal (setting tidal.base): the
 * category lists (genres, moods, featured, rising, discovery) and their tracks, albums and
 * playlists, search, an artist, album and playlist tracks, and each user's favourites (GET the
 * list, POST a form to add, DELETE to remove) and playlists, answered from tidal.json; a track's
 * url is its stream on this server (/tidal/stream/ID). User calls need the sessionId of sign-in.
 */
package services;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TidalStandIn implements HttpHandler {

	private final Catalog c = new Catalog("tidal.json");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring("/tidal/".length()).split("/");
		Map<String, String> q = ServiceStandIn.query(ex, new String(ServiceStandIn.body(ex), StandardCharsets.UTF_8));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/tidal";
		if (p[0].equals("images")) {
			Catalog.image(ex);
			return;
		}
		if (p[0].equals("stream")) {
			Catalog.stream(ex);
			return;
		}
		List<JsonObject> items;
		String kind = p.length > 2 ? p[2] : "";
		if (p.length == 1 && p[0].matches("genres|moods|featured|rising|discovery")) {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject g : c.list("genres", null, null)) {
				JsonObject o = new JsonObject();
				o.addProperty("name", g.get("name").getAsString());
				o.addProperty("path", g.get("id").getAsString());
				o.addProperty("image", "img-" + g.get("id").getAsString());
				for (String has : new String[] {"hasPlaylists", "hasAlbums", "hasTracks"}) o.addProperty(has, true);
				out.add(o);
			}
			ServiceStandIn.send(ex, 200, "application/json", Catalog.array(out).toString());
			return;
		} else if (p[0].equals("search")) {
			items = c.search(p[1], q.get("query"));
			kind = p[1];
		} else if (p[0].equals("users")) {
			// Any non-empty sessionId is accepted here, while the real Tidal API rejects sessions
			// it did not issue.
			if (q.getOrDefault("sessionId", "").isEmpty()) {
				ServiceStandIn.send(ex, 401, "application/json", "{\"status\":401,\"userMessage\":\"no session\"}");
				return;
			}
			String user = p[1];
			if (p[2].equals("playlists")) {
				items = new ArrayList<>(); // the user's own playlists: none
				kind = "playlists";
			} else {
				kind = p[3];
				if (ex.getRequestMethod().equals("POST")) {
					for (String v : q.values()) {
						if (c.get(kind, v) != null) c.favourites(user, kind).add(v);
					}
				} else if (ex.getRequestMethod().equals("DELETE")) {
					c.favourites(user, kind).remove(p[4]);
				}
				if (!ex.getRequestMethod().equals("GET")) {
					ServiceStandIn.send(ex, 200, "application/json", "{}");
					return;
				}
				List<JsonObject> wrapped = new ArrayList<>();
				for (JsonObject o : Catalog.page(c.favouriteItems(user, kind), q.get("offset"), q.get("limit"), 50)) {
					JsonObject w = new JsonObject();
					w.addProperty("created", "2024-01-01T00:00:00.000+0000");
					w.add("item", render(o, kind, base));
					wrapped.add(w);
				}
				send(ex, wrapped, c.favourites(user, kind).size(), q);
				return;
			}
		} else if (p[0].equals("artists") && p.length == 2) {
			ServiceStandIn.send(ex, 200, "application/json", render(c.get("artists", p[1]), "artists", base).toString());
			return;
		} else if (p[0].equals("artists")) {
			items = kind.equals("albums") ? c.list("albums", "artist", p[1]) : new ArrayList<>();
			for (JsonObject a : kind.equals("toptracks") ? c.list("albums", "artist", p[1]) : new ArrayList<JsonObject>()) items.addAll(c.tracksOf(a));
			kind = kind.equals("albums") ? "albums" : "tracks";
		} else if (p[0].equals("albums") || p[0].equals("playlists")) {
			items = c.tracksOf(c.get(p[0], p[1]));
			kind = "tracks";
		} else {
			// a category's items: /genres/{path}/{tracks|albums|playlists}, the same for a mood (the moods are the genres; other sections: all)
			boolean byGenre = p[0].equals("genres") || p[0].equals("moods");
			items = byGenre ? c.list(kind, "genre", p[1]) : c.list(kind, null, null);
			if (kind.equals("tracks")) {
				items = new ArrayList<>();
				for (JsonObject a : byGenre ? c.list("albums", "genre", p[1]) : c.list("albums", null, null)) items.addAll(c.tracksOf(a));
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : Catalog.page(items, q.get("offset"), q.get("limit"), 50)) out.add(render(o, kind, base));
		send(ex, out, items.size(), q);
	}

	private static void send(HttpExchange ex, List<JsonObject> page, int total, Map<String, String> q) throws IOException {
		JsonObject r = new JsonObject();
		r.addProperty("offset", Catalog.num(q.getOrDefault("offset", ""), 0));
		r.addProperty("limit", Catalog.num(q.getOrDefault("limit", ""), 50));
		r.addProperty("totalNumberOfItems", total);
		r.add("items", Catalog.array(page));
		ServiceStandIn.send(ex, 200, "application/json", r.toString());
	}

	/** An item as the Tidal API writes it. */
	private JsonObject render(JsonObject o, String kind, String base) {
		JsonObject r = new JsonObject();
		String id = o.get("id").getAsString();
		if (kind.equals("playlists")) {
			r.addProperty("uuid", id);
			r.addProperty("title", o.get("title").getAsString());
			r.addProperty("numberOfTracks", o.getAsJsonArray("tracks").size());
			r.addProperty("image", "img-" + id);
			r.addProperty("type", "EDITORIAL");
			return r;
		}
		r.addProperty("id", Long.parseLong(id));
		if (kind.equals("artists")) {
			r.addProperty("name", o.get("name").getAsString());
			r.addProperty("picture", "pic-" + id);
			return r;
		}
		JsonObject album = kind.equals("albums") ? o : c.get("albums", o.get("album").getAsString());
		JsonObject artist = c.get("artists", album.get("artist").getAsString());
		JsonObject a = new JsonObject();
		a.addProperty("id", Long.parseLong(artist.get("id").getAsString()));
		a.addProperty("name", artist.get("name").getAsString());
		a.addProperty("type", "MAIN");
		r.addProperty("title", o.get("title").getAsString());
		r.add("artist", a);
		if (kind.equals("albums")) {
			r.addProperty("cover", "cover-" + id);
			r.addProperty("numberOfTracks", c.tracksOf(o).size());
			r.addProperty("releaseDate", album.get("released").getAsString());
			return r;
		}
		JsonObject al = new JsonObject();
		al.addProperty("id", Long.parseLong(album.get("id").getAsString()));
		al.addProperty("title", album.get("title").getAsString());
		al.addProperty("cover", "cover-" + album.get("id").getAsString());
		r.add("album", al);
		r.addProperty("duration", o.get("duration").getAsInt());
		r.addProperty("trackNumber", c.tracksOf(album).indexOf(o) + 1);
		// Volume 1 and streaming allowed are fixed for every track, whereas the real service
		// reports them per track.
		r.addProperty("volumeNumber", 1);
		r.addProperty("allowStreaming", true);
		r.addProperty("streamReady", true);
		r.addProperty("url", base + "/stream/" + id);
		return r;
	}
}
