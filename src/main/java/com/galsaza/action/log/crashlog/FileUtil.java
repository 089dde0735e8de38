/*
 * File helpers for the crash and firmware logs: stripping a path down to a bare file name,
 * deleting a path recursively, and deleting the files in a directory that pass a filter. Results
 * of the deletes inside a directory are ignored. A failure shows only in deleteRecursively's
 * return value for the top-level path.
 */
package com.galsaza.action.log.crashlog;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class FileUtil {

    public static final String SEPARATOR = File.separator;

    /**
     * Evaluated when the class loads, so it holds the external storage root as it was at that
     * moment.
     */
    public static final String EXTERNAL_ROOT_DIR = Environment.getExternalStorageDirectory() + SEPARATOR;

    private FileUtil() {
        throw new Error("");
    }

    /**
     * Returns the part after the last separator and before the last dot. "logs/crash-a.log" and
     * "crash-a.log" both give "crash-a". In "dir.v2/file" the dot lies before the separator, so
     * the result is "file". Null or empty input is returned unchanged.
     */
    public static String getFileNameWithoutExtension(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final int extenPosi = filePath.lastIndexOf(".");
            final int filePosi = filePath.lastIndexOf(SEPARATOR);
            if (filePosi == -1) {
                filePath = (extenPosi == -1 ? filePath : filePath.substring(0, extenPosi));
            } else {
                if (extenPosi == -1) {
                    filePath = filePath.substring(filePosi + 1);
                } else {
                    final int fileNamePosi = filePath.lastIndexOf(SEPARATOR);
                    filePath = (fileNamePosi < extenPosi) ? filePath.substring(fileNamePosi + 1, extenPosi) : filePath.substring(filePosi + 1);
                }
            }
        }
        return filePath;
    }

    /**
     * A null or empty path counts as success, with nothing deleted.
     */
    public static boolean deletePath(final String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return true;
        }
        File file = new File(pathName);
        return deleteRecursively(file);
    }


    /**
     * Returns true for a path that does not exist and false for something that is neither a file
     * nor a directory. For a directory, children are removed first because File.delete fails on a
     * non-empty directory; their results are ignored, so only the final delete decides the result.
     * If the listing is null, the directory stays and true is returned.
     */
    public static boolean deleteRecursively(File pathFile) {
        if (pathFile == null) {
            throw new NullPointerException("file is null");
        }
        
        boolean result = true;
        if (pathFile.exists()) {
            if (pathFile.isFile()) {
                result = pathFile.delete();
            } else if (pathFile.isDirectory()) {
                File[] files = pathFile.listFiles();
                if (files != null) {
                    for (File subfile : files) {
                        if (subfile.isFile()) {
                            subfile.delete();
                        } else if (subfile.isDirectory()) {
                            deletePath(subfile.getAbsolutePath());
                        }
                    }
                    result = pathFile.delete();
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Unlike deleteRecursively, this does not descend into subdirectories. Only plain files
     * directly inside the directory that pass the filter are deleted, or all such files when
     * filter is null. A path that is itself a file is deleted regardless of the filter.
     */
    public static void deleteFilesMatching(String dirStr, FilenameFilter filter) {
        if (!TextUtils.isEmpty(dirStr)) {
            File dir = new File(dirStr);
            if (dir.exists()) {
                if (dir.isFile()) {
                    dir.delete();
                }
                if (dir.isDirectory()) {
                    File[] files = null;
                    if (filter != null) {
                        files = dir.listFiles(filter);
                    } else {
                        files = dir.listFiles();
                    }
                    if (files != null) {
                        for (File file : files) {
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }


    static final class ExtensionFilter implements FilenameFilter {
        String extension;
        @Override
        public boolean accept(File dir, String filename) {
            // Matches when "." plus the extension appears anywhere after the first character. With
            // extension log, both "a.log" and "a.log.bak" match, but ".log" does not.
            return filename.indexOf("." + extension) > 0;
        }
    }
}
