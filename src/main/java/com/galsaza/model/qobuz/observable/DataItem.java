/*
 * Carries a single selected flag, which is false until set.
 */
package com.galsaza.model.qobuz.observable;

public class DataItem{

    public boolean selected = false;
}
