// Stands in for the xlog logging library (com.duer.xlog): a small replacement that hands on to android.util.Log.
package com.duer.xlog.printer.file;

import com.duer.xlog.printer.Printer;
import com.duer.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.duer.xlog.printer.file.naming.DateFileNameGenerator;
import com.duer.xlog.printer.flattener.DefaultLogFlattener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends flattened log lines to a file in a folder; a full file is renamed to NAME.bak.
 */
public class FilePrinter implements Printer {
    private final String folder;
    private final DateFileNameGenerator nameGenerator;
    private final FileSizeBackupStrategy backupStrategy;
    private final DefaultLogFlattener flattener;

    FilePrinter(Builder builder) {
        this.folder = builder.folder;
        this.nameGenerator = builder.nameGenerator != null ? builder.nameGenerator : new DateFileNameGenerator();
        this.backupStrategy = builder.backupStrategy != null ? builder.backupStrategy : new FileSizeBackupStrategy(1024 * 1024);
        this.flattener = builder.flattener != null ? builder.flattener : new DefaultLogFlattener();
    }

    @Override
    public synchronized void println(int logLevel, String tag, String msg) {
        if (folder == null) {
            return;
        }
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, nameGenerator.generateFileName(logLevel, System.currentTimeMillis()));
        if (file.exists() && backupStrategy.shouldBackup(file)) {
            File backup = new File(dir, file.getName() + ".bak");
            backup.delete();
            file.renameTo(backup);
        }
        Writer writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(flattener.flatten(logLevel, tag, msg).toString());
            writer.write('\n');
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class Builder {
        private final String folder;
        private DateFileNameGenerator nameGenerator;
        private FileSizeBackupStrategy backupStrategy;
        private DefaultLogFlattener flattener;

        public Builder(String folder) {
            this.folder = folder;
        }

        public Builder fileNameGenerator(DateFileNameGenerator generator) {
            this.nameGenerator = generator;
            return this;
        }

        public Builder backupStrategy(FileSizeBackupStrategy strategy) {
            this.backupStrategy = strategy;
            return this;
        }

        public Builder logFlattener(DefaultLogFlattener flattener) {
            this.flattener = flattener;
            return this;
        }

        public FilePrinter build() {
            return new FilePrinter(this);
        }
    }
}
