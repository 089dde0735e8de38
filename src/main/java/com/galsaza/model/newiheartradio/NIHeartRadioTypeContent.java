/*
 * Empty class: it declares no fields, methods or constructors of its own.
 */
package com.galsaza.model.newiheartradio;

public class NIHeartRadioTypeContent {
}
