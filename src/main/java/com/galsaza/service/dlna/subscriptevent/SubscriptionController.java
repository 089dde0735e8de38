package com.galsaza.service.dlna.subscriptevent;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.gena.GENASubscription;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns a GENA event of the AVTransport, RenderingControl or PlayQueue service into a flat map.
 * The event's LastChange document (&lt;Event&gt;&lt;InstanceID val="0"&gt;&lt;Name val="..."/&gt;...)
 * gives one entry per element: its name and its val attribute. Other attributes of an element
 * are added as name + attribute name (volumechange TimeStamp="..." gives "volumechangeTimeStamp").
 * Values of several channels keep the Master one. Event variables other than LastChange are
 * copied as they are. The result is null only when there is no subscription.
 */
public class SubscriptionController {

	public static Map<String, String> parseAVTransportEvent(GENASubscription subscription) {
		return parseEvent(subscription);
	}

	public static Map<String, String> parseRenderingControlEvent(GENASubscription subscription) {
		return parseEvent(subscription);
	}

	public static Map<String, String> parsePlayQueueEvent(GENASubscription subscription) {
		return parseEvent(subscription);
	}

	private static Map<String, String> parseEvent(GENASubscription subscription) {
		// No subscription or no values gives null. An event without LastChange still returns a map
		// of its plain variables.
		if (subscription == null || subscription.getCurrentValues() == null) {
			return null;
		}
		Map<String, String> result = new LinkedHashMap<String, String>();
		String lastChange = null;
		// LastChange is parsed after the loop, so a LastChange element with the same name as a
		// plain variable overwrites it.
		for (Map.Entry<String, String> e : subscription.getCurrentValues().entrySet()) {
			if ("LastChange".equals(e.getKey())) {
				lastChange = e.getValue();
			} else {
				result.put(e.getKey(), e.getValue());
			}
		}
		// A blank LastChange is skipped, and only the plain variables are returned.
		if (lastChange != null && lastChange.trim().length() > 0) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Namespace-aware parsing makes getLocalName non-null, so keys carry no prefix.
				factory.setNamespaceAware(true);
				try {
					// With this feature on, a LastChange that carries a DOCTYPE fails to parse and
					// adds nothing.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Exception ignored) {
					// parser without this feature
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Element root = builder.parse(new InputSource(new StringReader(lastChange.trim()))).getDocumentElement();
				collect(root, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static void collect(Element element, Map<String, String> result) {
		String name = localName(element);
		// InstanceID and QueueID only group the values: their own val is not stored, but their
		// children are still visited.
		if (element.hasAttribute("val") && !"InstanceID".equals(name) && !"QueueID".equals(name)) {
			String channel = element.getAttribute("channel");
			// The first value for a name stays unless a later one has no channel or is Master.
			// Example: Volume LF 20 then Master 30 gives 30; Master 30 then LF 20 also gives 30.
			if (channel.length() == 0 || "Master".equalsIgnoreCase(channel) || !result.containsKey(name)) {
				result.put(name, element.getAttribute("val"));
				NamedNodeMap attributes = element.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Attr attr = (Attr) attributes.item(i);
					// The local name is used, so a prefixed attribute still adds the element name
					// plus the bare attribute name.
					String attrName = attr.getLocalName() != null ? attr.getLocalName() : attr.getName();
					if (!"val".equals(attrName) && !"channel".equals(attrName) && !attr.getName().startsWith("xmlns")) {
						result.put(name + attrName, attr.getValue());
					}
				}
			}
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				collect((Element) child, result);
			}
		}
	}

	private static String localName(Element element) {
		return element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
	}
}
