/*
 * Empty marker interface for download callbacks; it declares no methods.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

public interface DownloadCallback {}
