package org.teleal.cling.support.playqueue.callback.xml;

import com.galsaza.model.AlbumInfo;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Track metadata as DIDL-Lite: written for the queue XML (escaped, ready for a Metadata element)
 * and read back into an AlbumInfo.
 */
public class XmlAlbumInfo {

	/** The DIDL-Lite of one track, escaped; a radio station is written as an audio broadcast. */
	public static String createMetadata(AlbumInfo info, boolean isRadio) {
		StringBuilder sb = new StringBuilder();
		sb.append("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"")
				.append(" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">");
		// escapeXml also escapes quotes, so a quote in mediaId cannot end the id attribute.
		// parentID and restricted are fixed.
		sb.append("<item id=\"").append(XmlUtilPlayQueue.escapeXml(info.mediaId)).append("\" parentID=\"-1\" restricted=\"1\">");
		sb.append("<dc:title>").append(XmlUtilPlayQueue.escapeXml(info.title)).append("</dc:title>");
		sb.append("<dc:creator>").append(XmlUtilPlayQueue.escapeXml(info.creator)).append("</dc:creator>");
		sb.append("<upnp:artist>").append(XmlUtilPlayQueue.escapeXml(info.artist)).append("</upnp:artist>");
		sb.append("<upnp:album>").append(XmlUtilPlayQueue.escapeXml(info.album)).append("</upnp:album>");
		sb.append("<upnp:albumArtURI>").append(XmlUtilPlayQueue.escapeXml(info.albumArtUri)).append("</upnp:albumArtURI>");
		sb.append("<upnp:genre>").append(XmlUtilPlayQueue.escapeXml(info.genre)).append("</upnp:genre>");
		// Milliseconds are cut to whole seconds and written as H:MM:SS.000, so 3725400 ms gives
		// "1:02:05.000".
		sb.append("<res duration=\"").append(time(info.duration / 1000)).append("\">")
				.append(XmlUtilPlayQueue.escapeXml(info.playUri)).append("</res>");
		sb.append("<upnp:class>").append(isRadio ? "object.item.audioItem.audioBroadcast" : "object.item.audioItem.musicTrack")
				.append("</upnp:class>");
		sb.append("</item></DIDL-Lite>");
		// The whole document is escaped a second time so it can sit as text in a Metadata element.
		// A "&" in a field ends up as "&amp;amp;".
		return XmlUtilPlayQueue.escapeXml(sb.toString());
	}

	/** The same escaped DIDL-Lite as createMetadata(AlbumInfo, boolean). */
	public static String createRhapsodyMetadata(AlbumInfo info, boolean isRadio) {
		return createMetadata(info, isRadio);
	}

	private static String time(long seconds) {
		// Hours are not capped: 90000 s gives "25:00:00.000".
		return String.format("%d:%02d:%02d.000", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/**
	 * Takes plain DIDL-Lite. Output of createMetadata must be unescaped first
	 * (XmlUtilPlayQueue.preprocess), or no element is found and the result is null.
	 */
	public static AlbumInfo parse(String xml) {
		return parseAlbumInfo(xml);
	}

	public static AlbumInfo parseQplayAlbumInfo(String xml) {
		return parseAlbumInfo(xml);
	}

	/** The first item of a DIDL-Lite document; null for empty or unreadable text. */
	public static AlbumInfo parseAlbumInfo(String xml) {
		if (xml == null || xml.trim().length() == 0) return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder builder = f.newDocumentBuilder();
			// Any external entity or DTD named in the text resolves to empty input rather than
			// being fetched.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = builder.parse(new InputSource(new StringReader(xml.trim())));
			// "*" matches item in any namespace. Only the first item is read.
			NodeList items = doc.getElementsByTagNameNS("*", "item");
			if (items.getLength() == 0) return null;
			Element item = (Element) items.item(0);
			AlbumInfo info = new AlbumInfo();
			info.mediaId = item.getAttribute("id");
			for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE) continue;
				// Falls back to the node name for an element that has no local name.
				String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
				String text = n.getTextContent().trim();
				if (name.equals("title")) info.title = text;
				else if (name.equals("creator")) info.creator = text;
				else if (name.equals("artist")) info.artist = text;
				else if (name.equals("album")) info.album = text;
				else if (name.equals("albumArtURI")) info.albumArtUri = text;
				else if (name.equals("genre")) info.genre = text;
				else if (name.equals("res")) {
					info.playUri = text;
					String d = ((Element) n).getAttribute("duration");
					// With no duration attribute, getAttribute gives "" and the duration is left
					// as it was.
					if (d.length() > 0) info.duration = seconds(d) * 1000;
				}
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	private static long seconds(String t) {
		long r = 0;
		try {
			// The part after the first dot is dropped and each colon-separated part shifts the
			// total by 60, so "1:02:05.000" gives 3725. An empty or non-numeric part gives 0.
			for (String p : t.split("\\.")[0].split(":")) r = r * 60 + Long.parseLong(p.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
		return r;
	}
}
