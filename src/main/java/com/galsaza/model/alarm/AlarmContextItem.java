/*
 * Holds one named value for an alarm context. The name and value are fixed when it is built. The
 * key, label and index are filled in afterwards through setters.
 */
package com.galsaza.model.alarm;

public class AlarmContextItem {
	String key;
	String name = "";
	String label;
	Object value = "";
	int index;
	
	public AlarmContextItem(String name, Object value) {
		this.name = name;
		this.value = value;
	}
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getName() {
		return name;
	}
	public Object getValue() {
		return value;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
