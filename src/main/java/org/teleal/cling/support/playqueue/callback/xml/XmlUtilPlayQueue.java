package org.teleal.cling.support.playqueue.callback.xml;

/**
 * Text helpers for the play queue XML: escaping values for elements and reading them back.
 */
public class XmlUtilPlayQueue {

	/** Escapes &amp; &lt; &gt; &quot; and &apos;; null gives "". */
	public static String escapeXml(String text) {
		if (text == null) return "";
		// The 16 extra chars leave room for a few entities before the buffer grows.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Undoes escapeXml(); &amp;amp; is done last so that "&amp;amp;lt;" becomes "&amp;lt;". Null gives "". */
	public static String unescapeXml(String text) {
		if (text == null) return "";
		// "&#39;" is also read as an apostrophe, though escapeXml never writes it. Other numeric
		// references stay as they are.
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** Null as "", other text unchanged. */
	public static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	public static String decodeXml(String text) {
		return unescapeXml(text);
	}

	/** Metadata text as stored in a queue: unescaped and trimmed, ready to parse. */
	public static String preprocess(String text) {
		// Unescapes once only. createMetadata output comes back as DIDL-Lite whose values are
		// still escaped once, and the parser decodes those.
		return unescapeXml(text).trim();
	}
}
