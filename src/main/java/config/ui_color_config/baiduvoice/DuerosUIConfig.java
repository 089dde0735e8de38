package config.ui_color_config.baiduvoice;

import config.GlobalUIConfig;

/**
 * Colours of the DuerOS (Baidu voice) pages.
 * Read after GlobalUIConfig.init(), so they follow the skin colours.
 */
public class DuerosUIConfig {

    /**
     * Each field copies the GlobalUIConfig value once, when this class is first used. A later skin
     * change in GlobalUIConfig does not reach these fields unless they are set again.
     */
    public static int headerBackNormalColor = GlobalUIConfig.textColor;
    public static int headerTitleColor = GlobalUIConfig.textColor;
    public static int iconNormalColor = GlobalUIConfig.textColor;
    public static int labelPrimaryColor = GlobalUIConfig.textColor;
    public static int titleTextColor = GlobalUIConfig.textColor;
    public static int labelSecondaryColor = GlobalUIConfig.secondaryTextColor;
    public static int labelTextColor = GlobalUIConfig.secondaryTextColor;
    /**
     * buttonStartColor and buttonEndColor are equal, so a gradient between them draws as one flat
     * colour.
     */
    public static int buttonBgColor = GlobalUIConfig.themeColor;
    public static int buttonEndColor = GlobalUIConfig.themeColor;
    public static int buttonNormalColor = GlobalUIConfig.themeColor;
    public static int buttonStartColor = GlobalUIConfig.themeColor;
    public static int headerBackPressedColor = GlobalUIConfig.themeColor;
    public static int iconPressedColor = GlobalUIConfig.themeColor;
    public static int buttonBgPressedColor = GlobalUIConfig.buttonPressedColor;
    public static int buttonPressedColor = GlobalUIConfig.buttonPressedColor;
    public static int buttonTextColor = GlobalUIConfig.buttonTextColor;
    public static int primaryButtonTextColor = GlobalUIConfig.buttonTextColor;
}
