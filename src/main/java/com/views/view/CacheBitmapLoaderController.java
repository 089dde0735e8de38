/*
 * Declares an empty public class with no fields or methods.
 */
package com.views.view;

public class CacheBitmapLoaderController {
}
