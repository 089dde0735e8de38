package com.galsaza.model.download;

/**
 * Adds no fields. It exists only as a distinct type.
 */
public class CurrDownloadTaskItemInfo extends DownloadTaskItemInfo {
}
