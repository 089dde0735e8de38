/*
 * A rating summary. The average is kept as text, starting at "0.0".
 */
package com.galsaza.action.doubanradio.model;

public class DoubanRatingItem {

    public int count = 0;
    public String average = "0.0";
    public int minimum = 0;
    public int maximum = 0;
}
