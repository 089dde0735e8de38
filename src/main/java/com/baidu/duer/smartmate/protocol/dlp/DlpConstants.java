/*
 * Declares no fields or methods and supplies no values.
 */
package com.baidu.duer.smartmate.protocol.dlp;

public class DlpConstants {
}
