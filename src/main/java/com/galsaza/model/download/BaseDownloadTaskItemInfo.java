package com.galsaza.model.download;

/**
 * Common type of both download entry kinds. It has no fields of its own.
 */
public class BaseDownloadTaskItemInfo {
}
