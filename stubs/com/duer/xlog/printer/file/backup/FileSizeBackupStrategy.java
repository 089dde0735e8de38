// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog.printer.file.backup;

import java.io.File;

/**
 * Backs a log file up once it reaches the given size in bytes.
 */
public class FileSizeBackupStrategy {
    private final long maxSize;

    public FileSizeBackupStrategy(long maxSize) {
        this.maxSize = maxSize;
    }

    public boolean shouldBackup(File file) {
        return file.length() > maxSize;
    }
}
