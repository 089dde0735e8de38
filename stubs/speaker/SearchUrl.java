/*
 * Stand-in for the networked speaker (a device that is not rebuilt): what it does with a queue that
 * the app gives as a source and a SearchUrl only (Napster, Deezer, Qobuz): it asks that address for
 * the list's tracks, signed in as the queue's Login_username when it has one (on Deezer, with the
 * account signed in on the speaker: Basic on its access token), and reads each track's title,
 * artist, album, stream (else the service stand-in's /stream/ID) and duration from the JSON answer
 * (the list itself, or the first array under "data", "tracks", "items", "content" or "entries").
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

final class SearchUrl {

	private SearchUrl() {
	}

	/** The tracks at url as TrackN inner xml (Source, URL, Metadata); none when it cannot be read. */
	static List<String> tracks(SpeakerStandIn sp, String url, String source, String login) {
		List<String> out = new ArrayList<>();
		try {
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(5000);
			String user = sp.accounts.get(source);
			if (source.equals("Deezer") && user != null) {
				c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((Accounts.token(source, user) + ":speaker").getBytes(StandardCharsets.UTF_8)));
			} else if (!login.isEmpty()) {
				c.setRequestProperty("Authorization", "Bearer " + login);
			}
			if (c.getResponseCode() != 200) return out;
			String body;
			try (InputStream in = c.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			for (Object o : list(new Reader(body).value())) {
				if (!(o instanceof Map)) continue;
				Map<?, ?> t = (Map<?, ?>) o;
				String title = str(t, "name", "title");
				String stream = str(t, "previewURL", "preview", "url");
				if (stream.isEmpty() && !str(t, "id").isEmpty()) {
					stream = u.getProtocol() + "://" + u.getAuthority() + "/" + u.getPath().split("/")[1] + "/stream/" + str(t, "id");
				}
				if (title.isEmpty() || stream.isEmpty()) continue;
				Object by = t.get("artist") instanceof Map ? t.get("artist") : t.get("performer");
				String artist = by instanceof Map ? str((Map<?, ?>) by, "name", "title") : str(t, "artist");
				String album = t.get("album") instanceof Map ? str((Map<?, ?>) t.get("album"), "name", "title") : str(t, "album");
				long dur;
				try {
					dur = (long) (Double.parseDouble(str(t, "duration")) * 1000);
				} catch (NumberFormatException e) {
					dur = 180000;
				}
				String meta = SpeakerStandIn.didl(title, artist, album, "", dur);
				out.add("<Source>" + Xml.escape(source) + "</Source><URL>" + Xml.escape(stream) + "</URL><Metadata>" + Xml.escape(meta) + "</Metadata>");
			}
		} catch (Exception e) {
			System.out.println("[speaker] cannot read " + url + ": " + e);
		}
		return out;
	}

	/** The list of an answer: itself when it is one, else the first list under data, tracks, items, content or entries. */
	static List<?> list(Object v) {
		if (v instanceof List) return (List<?>) v;
		if (v instanceof Map) {
			for (String k : new String[] {"data", "tracks", "items", "content", "entries"}) {
				List<?> l = list(((Map<?, ?>) v).get(k));
				if (!l.isEmpty()) return l;
			}
		}
		return new ArrayList<>();
	}

	static String str(Map<?, ?> m, String... keys) {
		for (String k : keys) {
			if (m.get(k) != null && !(m.get(k) instanceof Map) && !(m.get(k) instanceof List)) return String.valueOf(m.get(k));
		}
		return "";
	}

	/** A small JSON reader: objects as maps, arrays as lists, everything else as its text (null for null). */
	static final class Reader {
		final String s;
		int i;

		Reader(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				for (skip(); s.charAt(i) != '}'; skip()) {
					String k = string();
					skip();
					i++; // ':'
					m.put(k, value());
					skip();
					if (s.charAt(i) == ',') i++;
				}
				i++;
				return m;
			}
			if (c == '[') {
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
			if (c == '"') return string();
			int from = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String w = s.substring(from, i);
			return w.equals("null") ? null : w;
		}

		String string() {
			StringBuilder b = new StringBuilder();
			for (i++; s.charAt(i) != '"'; i++) {
				char c = s.charAt(i);
				if (c == '\\') {
					c = s.charAt(++i);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
						i += 4;
					} else if (c == 'n') {
						c = '\n';
					} else if (c == 't') {
						c = '\t';
					}
				}
				b.append(c);
			}
			i++;
			return b.toString();
		}

		void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}
}
