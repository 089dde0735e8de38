// Stands in for the UPnP library's (cling) DIDL-Lite reader.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.transport.impl.HttpSupport;
import org.w3c.dom.Element;

public class DIDLParser {

	/** Reads a DIDL-Lite document into its top-level containers and items. */
	public DIDLContent parse(String xml) throws Exception {
		DIDLContent content = new DIDLContent();
		if (xml == null || xml.trim().length() == 0) return content;
		Element root = HttpSupport.parseXml(xml).getDocumentElement();
		for (Element e : HttpSupport.children(root, null)) {
			String name = HttpSupport.localName(e);
			if (name.equals("container")) {
				content.getContainers().add(readContainer(e));
			} else if (name.equals("item")) {
				content.getItems().add(readItem(e));
			}
		}
		return content;
	}

	private Container readContainer(Element e) {
		Container c = new Container();
		readObject(c, e);
		String count = e.getAttribute("childCount");
		if (count.length() > 0) {
			try {
				c.setChildCount(Integer.valueOf(count.trim()));
			} catch (NumberFormatException ex) {
				// left unknown
			}
		}
		for (Element s : HttpSupport.children(e, "searchClass")) {
			c.getSearchClasses().add(new DIDLObject.Class(s.getTextContent().trim(), s.getAttribute("name")));
		}
		for (Element s : HttpSupport.children(e, "container")) c.getContainers().add(readContainer(s));
		for (Element s : HttpSupport.children(e, "item")) c.getItems().add(readItem(s));
		return c;
	}

	private Item readItem(Element e) {
		String clazz = HttpSupport.childText(e, "class");
		Item item;
		// Every audio class becomes a MusicTrack here; Cling picks the matching subclass, such as
		// AudioItem.
		if (clazz != null && clazz.startsWith("object.item.audioItem")) {
			MusicTrack t = new MusicTrack();
			String n = HttpSupport.childText(e, "originalTrackNumber");
			if (n != null && n.length() > 0) {
				try {
					t.setOriginalTrackNumber(Integer.valueOf(n));
				} catch (NumberFormatException ex) {
					// left unknown
				}
			}
			item = t;
		} else {
			item = new Item();
		}
		readObject(item, e);
		return item;
	}

	private void readObject(DIDLObject o, Element e) {
		o.setId(e.getAttribute("id"));
		o.setParentID(e.getAttribute("parentID"));
		for (Element c : HttpSupport.children(e, null)) {
			String name = HttpSupport.localName(c);
			String text = c.getTextContent().trim();
			if (name.equals("title")) {
				o.setTitle(text);
			} else if (name.equals("creator")) {
				o.setCreator(text);
			} else if (name.equals("class")) {
				o.setClazz(new DIDLObject.Class(text, c.getAttribute("name")));
			} else if (name.equals("res")) {
				Res r = new Res(c.getAttribute("protocolInfo"), text);
				if (c.getAttribute("duration").length() > 0) r.setDuration(c.getAttribute("duration"));
				if (c.getAttribute("size").length() > 0) {
					try {
						r.setSize(Long.valueOf(c.getAttribute("size").trim()));
					} catch (NumberFormatException ex) {
						// left unknown
					}
				}
				o.getResources().add(r);
			} else if (!name.equals("container") && !name.equals("item") && !name.equals("searchClass")) {
				// Other elements become plain name and text properties; Cling builds typed
				// property classes instead.
				o.getProperties().add(new DIDLObject.Property(name, text));
			}
		}
	}
}
