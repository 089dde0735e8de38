package com.galsaza.model.rhapsody;

/**
 * Image of a Napster (Rhapsody) item. Width and height are strings, not numbers.
 */
public class Images {
    public String url = "";
    public String width = "";
    public String height = "";
    public String medium = "";
    public String large = "";
}
