/*
 * Holds two lists of QobuzBaseItem, albums and tracks, each starting empty and able to take any
 * subclass.
 */
package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzPurchasesItem extends QobuzBaseItem
{
    public List<QobuzBaseItem> albums = new ArrayList<QobuzBaseItem>();
    public List<QobuzBaseItem> tracks = new ArrayList<QobuzBaseItem>();
}
