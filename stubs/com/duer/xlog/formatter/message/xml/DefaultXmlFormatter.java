// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog.formatter.message.xml;

/**
 * Formatter marker accepted by LogConfiguration.Builder.
 */
public class DefaultXmlFormatter {
}
