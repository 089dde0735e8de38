/*
 * Declares an empty class with no fields or methods.
 */
package com.galsaza.utils;

public class MediaFile
{
}
