package com.galsaza.model.ximalaya_new;

/**
 * Empty common supertype, so lists can hold any Ximalaya item.
 */
public class XmlyNewBaseItem {
}
