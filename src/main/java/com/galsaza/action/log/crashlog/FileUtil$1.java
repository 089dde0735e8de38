package com.galsaza.action.log.crashlog;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names containing "." plus extension after the first character, so an unset extension
 * matches ".null".
 */
final class ContinueUtilWith implements FilenameFilter {
    String extension;
    @Override
    public boolean accept(File dir, String filename) {
        return filename.indexOf("." + extension) > 0;
    }
}
