/*
 * Loads the system build.prop file from the Android root directory into a Properties object when
 * constructed; an IOException propagates out of the constructor.
 */
package com.baidu.duer.libcore.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {

    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        properties.load(new FileInputStream(
                new File(Environment.getRootDirectory(), "build.prop")));
    }
}
