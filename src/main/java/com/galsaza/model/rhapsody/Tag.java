/*
 * Holds a tag that can nest through its parent and children; strings start empty, while the lists
 * and parent start null.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class Tag {

	public String id="";
	public String name="";
	public String description="";
	public Tag parent=null;
	public List<Tag> children=null;
	public boolean selected=false;
	public String type="";
	public boolean isProtected=false;
	public String shortcut="";
	public List<Genre> genres=null;

}
