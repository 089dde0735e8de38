/*
 * Stand-in for the Napster (Rhapsody) web API (api.napster.com/v1, api.rhapsody.com/v1), under
 * /napster (setting napster.base): featured tags, top and new lists paged by limit and offset,
 * genres and their lists, albums (and an album's tracks), artists, playlists, track stations, search, and the signed-in
 * user's favourites (GET, PUT {"favorites":[{"id":..}]} to add, DELETE /me/favorites/ID to
 * remove) and library (empty), answered from napster.json. A track's previewURL is its stream on
 * this server (/napster/stream/ID). /me calls need the access token of sign-in (Bearer or
 * access_token=).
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NapsterStandIn implements HttpHandler {

	private final Catalog c = new Catalog("napster.json");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring("/napster/".length()).split("/");
		String body = new String(ServiceStandIn.body(ex), StandardCharsets.UTF_8);
		Map<String, String> q = ServiceStandIn.query(ex, null);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/napster";
		String kind = p.length > 1 ? p[1] : "";
		List<JsonObject> items;
		if (p[0].equals("imageserver")) {
			Catalog.image(ex);
			return;
		}
		if (p[0].equals("stream")) {
			Catalog.stream(ex);
			return;
		} else if (p[0].equals("me")) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String user = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : q.getOrDefault("access_token", "");
			if (user.trim().isEmpty()) {
				ServiceStandIn.send(ex, 401, "application/json", "{\"code\":\"UnauthorizedError\",\"message\":\"no access token\"}");
				return;
			}
			items = new ArrayList<>(); // library, listens, stations, playlists: empty
			if (kind.equals("favorites")) {
				if (ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST")) {
					for (JsonElement f : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("favorites")) {
						c.favourites(user, "tracks").add(f.getAsJsonObject().get("id").getAsString());
					}
					ServiceStandIn.send(ex, 200, "application/json", "{\"status\":\"OK\"}");
					return;
				} else if (ex.getRequestMethod().equals("DELETE")) {
					c.favourites(user, "tracks").remove(p[2]);
				}
				items = p.length > 2 ? (c.favourites(user, "tracks").contains(p[2]) ? c.list("tracks", "id", p[2]) : items) : c.favouriteItems(user, "tracks");
			}
			kind = "tracks";
		} else if (p[0].equals("tags") && kind.equals("featured")) {
			items = c.list("tags", null, null);
			kind = "tags";
		} else if (p[0].equals("tags")) {
			items = c.list("playlists", "genre", c.get("tags", kind).get("genre").getAsString());
			kind = "playlists";
		} else if (p[0].equals("search")) {
			kind = q.getOrDefault("type", "track") + "s";
			items = c.search(kind, q.get("q"));
		} else if (p[0].equals("stations")) {
			items = c.list("tracks", "album", c.get("tracks", kind).get("album").getAsString());
			kind = "tracks";
		} else if (p[0].equals("posts")) {
			items = new ArrayList<>(); // no editorial posts
		} else if (p.length == 2 && (p[0].equals("tracks") || p[0].equals("albums") || p[0].equals("artists") || p[0].equals("genres")) && !kind.matches("top|new|picks")) {
			JsonObject o = render(c.get(p[0], kind), p[0], base);
			if (p[0].equals("albums")) o.add("tracks", renderAll(c.tracksOf(c.get("albums", kind)), "tracks", base));
			ServiceStandIn.send(ex, 200, "application/json", o.toString());
			return;
		} else if (p[0].equals("genres") || p[0].equals("artists") && p.length > 2) {
			// /genres/ID/{albums,tracks,artists}/{new,top}, /artists/ID/{albums,tracks}/top, /artists/ID/similar
			String field = p[0].equals("genres") ? "genre" : "artist";
			kind = p.length > 2 ? p[2] : "";
			items = new ArrayList<>();
			if (kind.equals("albums") || kind.equals("tracks")) {
				for (JsonObject a : c.list("albums", field, p[1])) {
					if (kind.equals("albums")) items.add(a);
					else items.addAll(c.tracksOf(a));
				}
			} else if (kind.equals("artists")) {
				items = c.list("artists", "genre", p[1]);
			}
		} else if (p[0].equals("playlists") || p[0].equals("albums") && p.length > 2) {
			// /playlists/ID (and /playlists/ID/tracks), /albums/ID/tracks: the list's tracks
			items = c.tracksOf(c.get(p[0], kind));
			kind = "tracks";
		} else {
			// /tracks/top, /albums/new, /albums/top, /albums/picks, /artists/top
			kind = p[0];
			items = c.list(kind, null, null);
		}
		List<JsonObject> page = Catalog.page(items, q.get("offset"), q.get("limit"), 20);
		ServiceStandIn.send(ex, 200, "application/json", renderAll(page, kind, base).toString());
	}

	private JsonArray renderAll(List<JsonObject> items, String kind, String base) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) a.add(render(o, kind, base));
		return a;
	}

	/** An item as the Napster API writes it. */
	private JsonObject render(JsonObject o, String kind, String base) {
		JsonObject r = new JsonObject();
		r.addProperty("id", o.get("id").getAsString());
		r.addProperty("name", (o.has("title") ? o.get("title") : o.get("name")).getAsString());
		if (kind.equals("tags")) {
			r.addProperty("type", "genre");
			JsonArray genres = new JsonArray();
			genres.add(render(c.get("genres", o.get("genre").getAsString()), "genres", base));
			r.add("genres", genres);
		} else if (kind.equals("playlists")) {
			r.addProperty("numberOfTracks", "" + o.getAsJsonArray("tracks").size());
			r.addProperty("author", "Napster");
		} else if (kind.equals("albums") || kind.equals("tracks")) {
			JsonObject album = kind.equals("albums") ? o : c.get("albums", o.get("album").getAsString());
			r.add("artist", render(c.get("artists", album.get("artist").getAsString()), "artists", base));
			if (kind.equals("albums")) {
				r.addProperty("released", album.get("released").getAsLong());
			} else {
				JsonObject al = new JsonObject();
				al.addProperty("id", album.get("id").getAsString());
				al.addProperty("name", album.get("title").getAsString());
				r.add("album", al);
				r.addProperty("duration", o.get("duration").getAsInt());
				r.addProperty("previewURL", base + "/stream/" + o.get("id").getAsString());
			}
		}
		return r;
	}
}
