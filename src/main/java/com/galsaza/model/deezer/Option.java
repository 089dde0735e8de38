/*
 * Options are ordered by name, ignoring case. compareTo casts its argument, so comparing with a
 * non-Option throws ClassCastException.
 */
package com.galsaza.model.deezer;

public class Option implements Comparable {
    public String id;
    public String name;

    @Override
    public int compareTo(Object another) {
        return compareByName((Option) another);
    }

    public int compareByName(Option another) {
        return name.toLowerCase().compareTo(another.name.toLowerCase());
    }
}
