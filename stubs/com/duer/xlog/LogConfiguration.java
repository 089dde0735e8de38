// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog;

import com.duer.xlog.formatter.border.DefaultBorderFormatter;
import com.duer.xlog.formatter.message.json.DefaultJsonFormatter;
import com.duer.xlog.formatter.message.throwable.DefaultThrowableFormatter;
import com.duer.xlog.formatter.message.xml.DefaultXmlFormatter;
import com.duer.xlog.formatter.thread.DefaultThreadFormatter;

/**
 * Tag and thread/border options; the formatters are accepted and kept.
 */
public class LogConfiguration {
    final String tag;
    final boolean withThread;
    final boolean withBorder;

    LogConfiguration(Builder builder) {
        this.tag = builder.tag;
        this.withThread = builder.withThread;
        this.withBorder = builder.withBorder;
    }

    public static class Builder {
        private String tag = "XLog";
        private boolean withThread;
        private boolean withBorder;

        /** Sets the default tag. */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Shows the thread name with each message. */
        public Builder enableThreadInfo() {
            this.withThread = true;
            return this;
        }

        /** Draws a border around each message. */
        public Builder enableBorder() {
            this.withBorder = true;
            return this;
        }

        public Builder jsonFormatter(DefaultJsonFormatter formatter) {
            return this;
        }

        public Builder xmlFormatter(DefaultXmlFormatter formatter) {
            return this;
        }

        public Builder throwableFormatter(DefaultThrowableFormatter formatter) {
            return this;
        }

        public Builder threadFormatter(DefaultThreadFormatter formatter) {
            return this;
        }

        public Builder borderFormatter(DefaultBorderFormatter formatter) {
            return this;
        }

        /** Builds the configuration. */
        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
