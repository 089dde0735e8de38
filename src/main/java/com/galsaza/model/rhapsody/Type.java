/*
 * Holds a type's id and name, both empty by default.
 */
package com.galsaza.model.rhapsody;

public class Type {

	public String id="";
    public String name="";

}
