// Stands in for the UPnP library's (cling) DIDL-Lite container.
package org.teleal.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class Container extends DIDLObject {
	private Integer childCount;
	private final List<Container> containers = new ArrayList<Container>();
	private final List<Item> items = new ArrayList<Item>();
	private final List<DIDLObject.Class> searchClasses = new ArrayList<DIDLObject.Class>();

	public Container() {
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}

	public List<Container> getContainers() {
		return containers;
	}

	public List<Item> getItems() {
		return items;
	}

	public List<DIDLObject.Class> getSearchClasses() {
		return searchClasses;
	}
}
