/*
 * Declares an empty public class in the downloader package, with no members.
 */
package com.views.view.images.downloader;

public class FileUtils {

}
