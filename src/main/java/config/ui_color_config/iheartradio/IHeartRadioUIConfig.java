package config.ui_color_config.iheartradio;

import config.GlobalUIConfig;

/**
 * Colours of the iHeartRadio pages.
 * Read after GlobalUIConfig.init(), so they follow the skin colours.
 */
public class IHeartRadioUIConfig {

    /** The pages use a plain background colour, not the blurred album art. */
    public static boolean blurBackground = false;

    /**
     * These copy the GlobalUIConfig values once, at class load. They keep those values until they
     * are assigned again.
     */
    public static int backgroundColor = GlobalUIConfig.backgroundColor;
    public static int normalTextColor = GlobalUIConfig.textColor;
    public static int textColor = GlobalUIConfig.textColor;
    public static int titleTextColor = GlobalUIConfig.textColor;
    public static int descTextColor = GlobalUIConfig.secondaryTextColor;
    public static int subTextColor = GlobalUIConfig.secondaryTextColor;
    public static int subtitleTextColor = GlobalUIConfig.secondaryTextColor;
    /**
     * Highlighted text, label backgrounds and the playing row all share the theme colour.
     */
    public static int highlightTextColor = GlobalUIConfig.themeColor;
    public static int labelBackgroundColor = GlobalUIConfig.themeColor;
    public static int playingTextColor = GlobalUIConfig.themeColor;
}
