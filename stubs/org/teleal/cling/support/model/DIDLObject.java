// Stands in for the UPnP library's (cling) DIDL-Lite object: id, parent, title, creator, class, resources and other properties.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
	protected String id;
	protected String parentID;
	protected String title;
	protected String creator;
	protected Class clazz;
	protected List<Res> resources = new ArrayList<Res>();
	protected List<Property> properties = new ArrayList<Property>();

	/** The id. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	/** The title (dc:title). */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The creator (dc:creator). */
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	/** The first resource, or null. */
	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	/** All resources. */
	public List<Res> getResources() {
		return resources;
	}

	/** Every other element of the object (upnp:albumArtURI, upnp:artist ...), by local name. */
	public List<Property> getProperties() {
		return properties;
	}

	/** One other element of the object, by its local name. */
	public static class Property {
		private final String descriptorName;
		private final Object value;

		public Property(String descriptorName, Object value) {
			this.descriptorName = descriptorName;
			this.value = value;
		}

		public String getDescriptorName() {
			return descriptorName;
		}

		public Object getValue() {
			return value;
		}
	}

	/** A upnp:class value (object.item.audioItem.musicTrack ...) with its friendly name. */
	public static class Class {
		private final String value;
		private final String friendlyName;

		public Class(String value, String friendlyName) {
			this.value = value;
			this.friendlyName = friendlyName;
		}

		public String getValue() {
			return value;
		}

		public String getFriendlyName() {
			return friendlyName;
		}
	}
}
