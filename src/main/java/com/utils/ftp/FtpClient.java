/*
 * Declares an empty public class with no fields or methods.
 */
package com.utils.ftp;

public class FtpClient {
}
