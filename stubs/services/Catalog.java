/*
 * Part of the stand-in for the online music services (Tidal, Napster, Qobuz, Deezer): one
 * service's catalogue, read from its small data file (genres, artists, albums, tracks, playlists),
 * with the favourites of each signed-in user kept in memory, and a stream of a few bytes of audio
 * for a track. Each service's handler writes answers from it in that service's own JSON.
 */
package services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Catalog {

	private final JsonObject data;
	/** user + " " + kind -> ids, in the order they were added. */
	private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

	Catalog(String file) {
		try {
			data = JsonParser.parseString(ServiceStandIn.data(file)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The items of a kind ("genres", "artists", "albums", "tracks", "playlists") whose field has the value (all when field is null). */
	List<JsonObject> list(String kind, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(kind)) {
			JsonObject o = e.getAsJsonObject();
			if (field == null || (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(value))) out.add(o);
		}
		return out;
	}

	JsonObject get(String kind, String id) {
		List<JsonObject> l = list(kind, "id", id);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Items whose name or title holds the query, any case; an empty query finds nothing. */
	List<JsonObject> search(String kind, String query) {
		List<JsonObject> out = new ArrayList<>();
		String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		for (JsonObject o : list(kind, null, null)) {
			String name = (o.has("title") ? o.get("title") : o.get("name")).getAsString().toLowerCase(Locale.ROOT);
			if (!q.isEmpty() && name.contains(q)) out.add(o);
		}
		return out;
	}

	/** The tracks of an album or a playlist (a playlist lists its track ids). */
	List<JsonObject> tracksOf(JsonObject item) {
		if (!item.has("tracks")) return list("tracks", "album", item.get("id").getAsString());
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement id : item.getAsJsonArray("tracks")) out.add(get("tracks", id.getAsString()));
		return out;
	}

	/** The ids that a user has marked in a kind (live set: add and remove change it). */
	Set<String> favourites(String user, String kind) {
		return favourites.computeIfAbsent(user + " " + kind, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	List<JsonObject> favouriteItems(String user, String kind) {
		List<JsonObject> out = new ArrayList<>();
		for (String id : new ArrayList<>(favourites(user, kind))) {
			JsonObject o = get(kind, id);
			if (o != null) out.add(o);
		}
		return out;
	}

	static <T> List<T> page(List<T> all, String offset, String limit, int defaultLimit) {
		int from = Math.min(all.size(), Math.max(0, num(offset, 0)));
		return all.subList(from, Math.min(all.size(), from + Math.max(0, num(limit, defaultLimit))));
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static JsonArray array(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) a.add(o);
		return a;
	}

	static String str(JsonObject o, String field) {
		return o != null && o.has(field) ? o.get(field).getAsString() : "";
	}

	/** A picture (cover, artist, playlist): one grey pixel, as a PNG. */
	static void image(HttpExchange ex) throws IOException {
		byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(png);
		}
	}

	/** A stream of a track: a short WAV of silence, as the speaker would fetch it. */
	static void stream(HttpExchange ex) throws IOException {
		// Unlike a real track stream, this is a tenth of a second: 44 header bytes, then 800
		// samples of 8-bit mono PCM at 8000 Hz (0x1f40), each 0x80, the unsigned 8-bit mid level
		// that is silence.
		byte[] wav = new byte[44 + 800];
		byte[] head = "RIFF....WAVEfmt ".getBytes("ISO-8859-1");
		System.arraycopy(head, 0, wav, 0, head.length);
		int[] fmt = {16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0};
		for (int i = 0; i < fmt.length; i++) wav[16 + i] = (byte) fmt[i];
		System.arraycopy("data".getBytes("ISO-8859-1"), 0, wav, 36, 4);
		wav[40] = (byte) (800 & 0xff);
		wav[41] = (byte) (800 >> 8);
		int riff = wav.length - 8;
		wav[4] = (byte) riff;
		wav[5] = (byte) (riff >> 8);
		wav[6] = wav[7] = 0;
		for (int i = 44; i < wav.length; i++) wav[i] = (byte) 0x80;
		ex.getResponseHeaders().set("Content-Type", "audio/wav");
		ex.sendResponseHeaders(200, wav.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(wav);
		}
	}
}
