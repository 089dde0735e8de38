/*
 * Stand-in for the networked speaker (a device that is not rebuilt): small XML text helpers used
 * by the stand-in's descriptions, SOAP answers and queue contexts.
 */
package speaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {

	private Xml() {
	}

	static String escape(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String unescape(String s) {
		if (s == null) return "";
		// Numeric character references such as &#38; stay as they are, unlike a real XML parser.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Inner text of the first element NAME (with or without a prefix), or "" when absent. */
	static String tag(String xml, String name) {
		if (xml == null) return "";
		Matcher m = Pattern.compile("<(?:[A-Za-z0-9_]+:)?" + Pattern.quote(name) + "(?:\\s[^>]*)?>(.*?)</(?:[A-Za-z0-9_]+:)?" + Pattern.quote(name) + ">",
				Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** The child elements of the first element whose local name ends with "Response" or the SOAP action, as name to unescaped text. */
	static Map<String, String> soapArgs(String body, String action) {
		Map<String, String> args = new LinkedHashMap<>();
		String inner = tag(body, action);
		Matcher m = Pattern.compile("<(?:[A-Za-z0-9_]+:)?([A-Za-z0-9_]+)(?:\\s[^>]*)?(?:/>|>(.*?)</(?:[A-Za-z0-9_]+:)?\\1>)", Pattern.DOTALL).matcher(inner);
		while (m.find()) {
			args.put(m.group(1), m.group(2) == null ? "" : unescape(m.group(2)));
		}
		return args;
	}

	/** Inner xml of each numbered element PREFIXn (Track1, Track2, ...) in document order. */
	static List<String> numbered(String xml, String prefix) {
		List<String> out = new ArrayList<>();
		Matcher m = Pattern.compile("<" + prefix + "(\\d+)>(.*?)</" + prefix + "\\1>", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		while (m.find()) out.add(m.group(2));
		return out;
	}
}
