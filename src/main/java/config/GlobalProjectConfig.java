package config;

import java.io.File;

/**
 * Project set-up that runs at application start, before anything reads GlobalConstant or
 * AppConfig.
 */
public class GlobalProjectConfig {

    /** Loads the project constants and makes the app's firmware folder, which is served on port 5000. */
    public static void init() {
        // Reading this field loads GlobalConstant and fixes its folder paths. mkdirs returns false
        // when the folder already exists, and that result is ignored.
        new File(GlobalConstant.firmwareDirectory).mkdirs();
    }
}
