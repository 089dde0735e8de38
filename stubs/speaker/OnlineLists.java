/*
 * Stand-in for the speaker's own fetch of an online service's list (a device that is not rebuilt):
 * where the app hands over a queue as a source and a SearchUrl only (Deezer, Qobuz), the speaker
 * reads that address itself, as the real one does, with the service's signed-in account (Deezer:
 * Basic on its access token). The first list in the answer whose objects have a title and a
 * duration is taken as the tracks (title; artist or performer; album; duration in seconds; the
 * object's url, else the service stand-in's /stream/ID), in order, so that the index the app sends
 * plays the track it tapped. JSON is read with a small reader here (the speaker uses the JDK only).
 */
package speaker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OnlineLists {

	private OnlineLists() {
	}

	/** The list's tracks as queue entries (Source, URL, Metadata); none when it can't be read. */
	static List<String> tracks(SpeakerStandIn sp, String source, String url) {
		List<String> out = new ArrayList<>();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(5000);
			String user = sp.accounts.get(source);
			if (source.equals("Deezer") && user != null) {
				String token = source.toLowerCase() + "-" + SpeakerStandIn.hex(user);
				c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((token + ":speaker").getBytes(StandardCharsets.UTF_8)));
			}
			if (c.getResponseCode() != 200) return out;
			String body;
			try (InputStream in = c.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			List<?> list = trackList(new Reader(body).value());
			URL u = new URL(url);
			String service = u.getProtocol() + "://" + u.getAuthority() + "/" + u.getPath().split("/")[1];
			for (Object o : list == null ? List.of() : list) {
				Map<?, ?> t = (Map<?, ?>) o;
				String title = text(t, "title");
				String artist = text(t.get("artist") instanceof Map ? (Map<?, ?>) t.get("artist") : (Map<?, ?>) t.get("performer"), "name", "title");
				String album = text((Map<?, ?>) t.get("album"), "title");
				String play = t.get("url") instanceof String ? (String) t.get("url") : service + "/stream/" + text(t, "id");
				long ms = (long) (((Number) t.get("duration")).doubleValue() * 1000);
				out.add("<Source>" + source + "</Source><URL>" + Xml.escape(play) + "</URL><Metadata>" + Xml.escape(SpeakerStandIn.didl(title, artist, album, "", ms)) + "</Metadata>");
			}
		} catch (Exception e) {
			// unreadable: no tracks
		}
		return out;
	}

	/** The first list (depth first) whose first object has a title and a numeric duration. */
	private static List<?> trackList(Object v) {
		if (v instanceof List) {
			List<?> l = (List<?>) v;
			if (!l.isEmpty() && l.get(0) instanceof Map && ((Map<?, ?>) l.get(0)).containsKey("title") && ((Map<?, ?>) l.get(0)).get("duration") instanceof Number) return l;
			for (Object o : l) {
				List<?> found = trackList(o);
				if (found != null) return found;
			}
		} else if (v instanceof Map) {
			for (Object o : ((Map<?, ?>) v).values()) {
				List<?> found = trackList(o);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String text(Map<?, ?> m, String... keys) {
		for (String k : keys) {
			if (m != null && m.get(k) != null) {
				Object v = m.get(k);
				return v instanceof Double && (Double) v == Math.floor((Double) v) ? "" + ((Double) v).longValue() : v.toString();
			}
		}
		return "";
	}

	/** JSON text to Map, List, String, Double, Boolean or null. */
	private static final class Reader {
		private final String s;
		private int i;

		Reader(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char ch = s.charAt(i);
			if (ch == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				for (skip(); s.charAt(i) != '}'; skip()) {
					String k = (String) value();
					skip();
					i++; // ':'
					m.put(k, value());
					skip();
					if (s.charAt(i) == ',') i++;
				}
				i++;
				return m;
			}
			if (ch == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				for (skip(); s.charAt(i) != ']'; skip()) {
					l.add(value());
					skip();
					if (s.charAt(i) == ',') i++;
				}
				i++;
				return l;
			}
			if (ch == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char c = s.charAt(i);
					if (c == '\\') {
						char e = s.charAt(++i);
						if (e == 'u') {
							b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
							i += 4;
						} else {
							b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
						}
					} else {
						b.append(c);
					}
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String word = s.substring(start, i);
			return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : (Object) Double.valueOf(word);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}
}
