/*
 * Stand-in for the Qobuz web API (www.qobuz.com/api.json/0.2), under /qobuz (setting qobuz.base):
 * genre/list, album/getFeatured (every type, filtered by genre_ids, paged by offset and limit),
 * playlist/getFeatured, catalog/search and {artist,track,album}/search, album/get, playlist/get,
 * artist/get, artist/getSimilarArtists (the artists sharing a genre with artist_id's albums; an unknown
 * id of these answers the API's 404 error), and the signed-in user's favourites (favorite/
 * getUserFavorites, favorite/create, favorite/delete), playlists (none of their own) and
 * purchases (none), answered from qobuz.json. User calls need the user_auth_token of sign-in.
 * A track's stream is /qobuz/stream/ID.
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

public class QobuzStandIn implements HttpHandler {

	private final Catalog c = new Catalog("qobuz.json");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/qobuz(/api.json/0.2)?/", "");
		Map<String, String> q = ServiceStandIn.query(ex, new String(ServiceStandIn.body(ex), StandardCharsets.UTF_8));
		String user = q.getOrDefault("user_auth_token", "");
		JsonObject r = new JsonObject();
		if (path.startsWith("stream/")) {
			Catalog.stream(ex);
			return;
		}
		if ((path.startsWith("favorite/") || path.startsWith("purchase/") || path.contains("UserPlaylists")) && user.isEmpty()) {
			ServiceStandIn.send(ex, 401, "application/json", "{\"status\":\"error\",\"code\":401,\"message\":\"User authentication is required.\"}");
			return;
		}
		String query = q.getOrDefault("query", "");
		String[] lookup = {"album/get", "albums", "album_id", "playlist/get", "playlists", "playlist_id", "artist/get", "artists", "artist_id", "artist/getSimilarArtists", "artists", "artist_id"};
		for (int i = 0; i < lookup.length; i += 3) {
			if (path.equals(lookup[i]) && c.get(lookup[i + 1], q.getOrDefault(lookup[i + 2], "")) == null) {
				// an unknown id: the API's error answer
				ServiceStandIn.send(ex, 404, "application/json", "{\"status\":\"error\",\"code\":404,\"message\":\"No result matching given argument\"}");
				return;
			}
		}
		switch (path) {
			case "genre/list":
				r.add("genres", list(c.list("genres", null, null), "genres", q));
				break;
			case "album/getFeatured": {
				List<JsonObject> albums = new ArrayList<>();
				for (JsonObject a : c.list("albums", null, null)) {
					if (q.getOrDefault("genre_ids", "").isEmpty() || ("," + q.get("genre_ids") + ",").contains("," + a.get("genre").getAsString() + ",")) albums.add(a);
				}
				r.add("albums", list(albums, "albums", q));
				break;
			}
			case "playlist/getFeatured":
				r.add("playlists", list(c.list("playlists", null, null), "playlists", q));
				break;
			case "catalog/search":
				for (String kind : new String[] {"albums", "tracks", "artists", "playlists"}) {
					if (!q.containsKey("type") || q.get("type").equals(kind)) r.add(kind, list(c.search(kind, query), kind, q));
				}
				r.addProperty("query", query);
				break;
			case "artist/search":
			case "track/search":
			case "album/search": {
				String kind = path.substring(0, path.indexOf('/')) + "s";
				r.add(kind, list(c.search(kind, query), kind, q));
				r.addProperty("query", query);
				break;
			}
			case "album/get":
				r = render(c.get("albums", q.get("album_id")), "albums");
				r.add("tracks", list(c.tracksOf(c.get("albums", q.get("album_id"))), "tracks", q));
				break;
			case "playlist/get":
				r = render(c.get("playlists", q.get("playlist_id")), "playlists");
				r.add("tracks", list(c.tracksOf(c.get("playlists", q.get("playlist_id"))), "tracks", q));
				break;
			case "artist/get":
				r = render(c.get("artists", q.get("artist_id")), "artists");
				r.add("albums", list(c.list("albums", "artist", q.get("artist_id")), "albums", q));
				break;
			case "artist/getSimilarArtists": {
				// the other artists with an album in a genre of this artist's albums
				List<String> genres = new ArrayList<>();
				for (JsonObject a : c.list("albums", "artist", q.get("artist_id"))) genres.add(a.get("genre").getAsString());
				List<JsonObject> similar = new ArrayList<>();
				for (JsonObject a : c.list("artists", null, null)) {
					boolean shares = false;
					for (JsonObject al : c.list("albums", "artist", a.get("id").getAsString())) shares |= genres.contains(al.get("genre").getAsString());
					if (shares && !a.get("id").getAsString().equals(q.get("artist_id"))) similar.add(a);
				}
				r.add("artists", list(similar, "artists", q));
				break;
			}
			case "favorite/getUserFavorites":
				r.add(q.get("type"), list(c.favouriteItems(user, q.get("type")), q.get("type"), q));
				break;
			case "favorite/create":
			case "favorite/delete":
				for (String kind : new String[] {"albums", "tracks", "artists"}) {
					for (String id : q.getOrDefault(kind.substring(0, kind.length() - 1) + "_ids", "").split(",")) {
						if (path.endsWith("create") && c.get(kind, id) != null) c.favourites(user, kind).add(id);
						if (path.endsWith("delete")) c.favourites(user, kind).remove(id);
					}
				}
				r.addProperty("status", "success");
				break;
			case "playlist/getUserPlaylists":
				r.add("playlists", list(new ArrayList<>(), "playlists", q));
				break;
			case "purchase/getUserPurchases":
				r.add("albums", list(new ArrayList<>(), "albums", q));
				r.add("tracks", list(new ArrayList<>(), "tracks", q));
				break;
			default:
				ServiceStandIn.send(ex, 404, "application/json", "{\"status\":\"error\",\"code\":404,\"message\":\"No route\"}");
				return;
		}
		ServiceStandIn.send(ex, 200, "application/json", r.toString());
	}

	/** {"offset":..,"limit":..,"total":..,"items":[..]}: one page of the items. */
	private JsonObject list(List<JsonObject> all, String kind, Map<String, String> q) {
		JsonObject l = new JsonObject();
		List<JsonObject> page = new ArrayList<>();
		for (JsonObject o : Catalog.page(all, q.get("offset"), q.get("limit"), 50)) page.add(render(o, kind));
		l.addProperty("offset", Catalog.num(q.getOrDefault("offset", ""), 0));
		l.addProperty("limit", Catalog.num(q.getOrDefault("limit", ""), 50));
		l.addProperty("total", all.size());
		l.add("items", Catalog.array(page));
		return l;
	}

	/** An item as the Qobuz API writes it. */
	private JsonObject render(JsonObject o, String kind) {
		JsonObject r = new JsonObject();
		String id = o.get("id").getAsString();
		r.addProperty("id", id);
		if (kind.equals("genres") || kind.equals("artists")) {
			r.addProperty("name", o.get("name").getAsString());
			r.addProperty("slug", o.get("name").getAsString().toLowerCase());
			if (kind.equals("artists")) r.addProperty("albums_count", c.list("albums", "artist", id).size());
			return r;
		}
		r.addProperty("title", o.get("title").getAsString());
		if (kind.equals("playlists")) {
			r.addProperty("name", o.get("title").getAsString());
			r.addProperty("tracks_count", o.getAsJsonArray("tracks").size());
			JsonObject owner = new JsonObject();
			owner.addProperty("id", "1");
			owner.addProperty("name", "Qobuz");
			r.add("owner", owner);
			return r;
		}
		JsonObject album = kind.equals("albums") ? o : c.get("albums", o.get("album").getAsString());
		JsonObject artist = render(c.get("artists", album.get("artist").getAsString()), "artists");
		if (kind.equals("albums")) {
			r.add("artist", artist);
			r.add("genre", render(c.get("genres", o.get("genre").getAsString()), "genres"));
			JsonObject image = new JsonObject();
			for (String size : new String[] {"small", "thumbnail", "large"}) image.addProperty(size, "");
			r.add("image", image);
			r.addProperty("tracks_count", c.tracksOf(o).size());
			r.addProperty("released_at", java.time.LocalDate.parse(o.get("released").getAsString()).toEpochDay() * 86400);
			r.addProperty("streamable", true);
			return r;
		}
		r.add("performer", artist);
		r.add("album", render(album, "albums"));
		r.addProperty("duration", o.get("duration").getAsInt());
		r.addProperty("track_number", c.tracksOf(album).indexOf(o) + 1);
		r.addProperty("media_number", 1);
		r.addProperty("streamable", true);
		return r;
	}
}
