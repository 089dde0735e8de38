package config;

import com.zalsabex.SkinResourcesValue;

/**
 * Colours shared by the app's screens. Every member derives from a few base colours: the skin's
 * color_content_bg (background) and color_font_default (text), read by init() the way
 * SkinResourcesValue reads any skin colour, and the theme colour. Text always takes the text
 * colour on backgrounds and white on theme-coloured buttons, so it stays readable.
 */
public class GlobalUIConfig {

    /**
     * Used at class load and as the fallback when the skin has no colour; both have full alpha.
     */
    private static final int DEFAULT_BACKGROUND = 0xFF1E1E1E;
    private static final int DEFAULT_TEXT = 0xFFFFFFFF;
    /**
     * The theme, pressed-theme and gray colours never come from the skin.
     */
    private static final int THEME = 0xFF44A1DC;
    /**
     * Each channel is lower than THEME's, so a pressed button is darker. It is not derived from
     * THEME, so change both together.
     */
    private static final int THEME_PRESSED = 0xFF2B7CB3;
    private static final int ON_THEME = 0xFFFFFFFF;
    private static final int GRAY = 0xFF5A5A5A;
    private static final int GRAY_PRESSED = 0xFF444444;

    /** Page, header, list and dialog backgrounds */
    public static int altBackgroundColor, altHeaderBackgroundColor, altHeaderColor, b,
            backgroundColor, barBackgroundColor, bgColor, bottomBarBgColor, bottomBarColor,
            contentBackgroundColor, contentBgColor, customContentBackgroundColor,
            customHeaderBackgroundColor, customHeaderColor, dialogBackgroundColor,
            easyLinkBackgroundColor, easyLinkBottomColor, emptyBackgroundColor,
            headerBackgroundColor, headerBgColor, headerColor, headerDefaultBgColor, i,
            itemBackgroundColor, itemBgColor, itemBgNormalColor, largeTitleThemeContentColor,
            largeTitleThemeHeaderColor, lightBgColor, listBackgroundColor,
            newStyleContentBackgroundColor, newStyleHeaderBackgroundColor, pageBackgroundColor,
            pageBgColor, panelColor, pauseAllBgColor, searchBarBackgroundColor, searchBarColor,
            searchBoxBackgroundColor, stepBackgroundColor, stepBarColor, stepBottomBgColor,
            stepBottomColor, stepBottomColorAlt, tabBackgroundColor, tabBarBackgroundColor,
            themeBackgroundColor, themeBgColor, themeContentBgColor, themeHeaderBgColor,
            themeHeaderColor, themedPageBackgroundColor, titleBarBgColor, titleBarColor;

    /** Text and icons on those backgrounds */
    public static int barTextColor, contentTextColor, customSkinTextColor, defaultTextColor,
            dialogTextColor, fontColor, g, groupTitleColor, headerButtonNormalColor,
            headerTextColor, headerTitleColor, iconDefaultColor, iconNormalColor, iconTintColor,
            iconTintStart, inputTextColor, itemTextColor, itemTextNormalColor, j, listTextColor,
            listTitleColor, loadingTextColor, mainTextColor, menuTextColor, normalColor,
            normalTextColor, normalTintColor, p, primaryColor, primaryTextColor, r, skinTextColor,
            splashTextColor, tabTextColor, tabTintColor, textColor, textColorNormal,
            textNormalColor, tintColor, titleBarTextColor, titleColor, titleTextColor,
            whitePageTextColor, whiteThemeTint;

    /** Secondary text: hints, subtitles, unselected tabs */
    public static int altSectionTextColor, altSkinTextColor, altTextColor, alternateTextColor,
            emptyTextColor, emptyViewColor, footerTextColor, h, hintTextColor, iconAltColor,
            iconColor, inputBgColor, labelColor, labelTextColor, passwordToggleColor,
            presetEmptyNumberColor, rgb_txt_top_radio_fgt, searchIconTextColor, secondaryColor,
            secondaryTextColor, sectionTextColor, sourceTextColor, subTextColor, subtitleColor,
            subtitleTextColor, tabNormalColor, tabNormalTextColor, tabTextNormalColor,
            tertiaryColor, themeLabelColor, themeSubTextColor, tipTextColor, u, unselectedTextColor;

    /** Disabled text and icons */
    public static int disabledColor, disabledTextColor, iconDisabledColor, inactiveColor;

    /** Divider lines */
    public static int dividerColor, dividerThemeContentColor, dividerThemeHeaderColor;

    /** Theme colour: highlights, selection, links, buttons */
    public static int THEME_COLOR, a, accentColor, accentTextColor, aliasColor,
            altButtonCheckedColor, altButtonColor, altButtonNormalColor, altDialogButtonColor,
            altThemeColor, alternateButtonColor, baseColor, btnBgNormalColor, btnNormalColor,
            buttonBackgroundColor, buttonBgColor, buttonCheckedColor, buttonColor,
            buttonHighlightColor, buttonNormalColor, buttonTintColor, checkedTextColor,
            dialogButtonColor, dialogButtonTextColor, dialogConfirmTextColor, dlgButtonColor, e,
            favoriteColor, headerButtonPressedColor, headerHighlightColor,
            headerTextHighlightColor, headerTextPressedColor, headerTitlePressedColor,
            highlightColor, highlightIconColor, highlightTextColor, iconHighlightColor,
            iconPressedColor, iconTintEnd, iconTintPressedColor, itemTextPressedColor, l,
            labelBackgroundColor, linkColor, linkHighlightColor, linkTextColor, listHighlightColor,
            m, newStyleTint, pressedColor, pressedTextColor, pressedTintColor, primaryButtonColor,
            primaryHighlightColor, progressColor, q, rgb_txt_top_radio_fgt_slt,
            secondaryHighlightColor, selectedTextColor, tabCheckedTextColor, tabHighlightColor,
            tabIndicatorColor, tabSelectedColor, tabTextCheckedColor, tabTextSelectedColor,
            textCheckedColor, textColorHighlight, textColorPressed, textHighlightColor,
            textPressedColor, themeColor, themeTextColor, themeTintColor, themedPageTextColor,
            tipHighlightColor, titlePressedColor;

    /** Pressed state of theme-coloured buttons */
    public static int altButtonPressedColor, btnBgPressedColor, btnPressedColor,
            buttonBgPressedColor, buttonPressedColor, n, primaryButtonPressedColor,
            themePressedColor;

    /** Text on theme-coloured buttons */
    public static int btnTextColor, buttonTextColor, cancelTextColor, o, presetNumberColor,
            primaryButtonTextColor, secondaryButtonTextColor;

    /** Neutral (cancel) buttons */
    public static int cancelBgNormalColor, secondaryButtonColor;

    /** Pressed neutral buttons */
    public static int cancelBgPressedColor, secondaryButtonPressedColor;

    static {
        // Without this every member would be 0, fully transparent, until init() runs; reads before
        // init() now get the dark background and white text.
        apply(DEFAULT_BACKGROUND, DEFAULT_TEXT);
    }

    /** Reads the skin's background and text colours and derives every member from them. */
    public static void init() {
        // Calling it again re-derives every member. Members are plain ints, so a colour a view
        // copied earlier keeps its old value until read again.
        apply(skinColor("color_content_bg", DEFAULT_BACKGROUND), skinColor("color_font_default", DEFAULT_TEXT));
    }

    /**
     * Each call falls back on its own, so a skin may set one of the two colours and leave the
     * other at its default.
     */
    private static int skinColor(String name, int fallback) {
        // Integer.MIN_VALUE means the skin has no such colour. It is also the valid ARGB
        // 0x80000000, half-transparent black, so a skin colour of exactly that value turns into
        // the fallback.
        int color = SkinResourcesValue.getColor2(name);
        return color == Integer.MIN_VALUE ? fallback : color;
    }

    /**
     * Replaces the alpha byte and ignores the input's own alpha. Alpha must be 0 to 255, because
     * higher bits are shifted out of the int. E.g. 0xFF336699 with 0xAA gives 0xAA336699.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Only background and text vary; everything else comes from the constants above, so two calls
     * with the same arguments give the same members.
     */
    private static void apply(int background, int text) {
        // These are shades of the text colour at about 67%, 30% and 10% opacity; with the default
        // white text, secondary is 0xAAFFFFFF.
        int secondary = withAlpha(text, 0xAA);
        int disabled = withAlpha(text, 0x4D);
        int divider = withAlpha(text, 0x1A);

        // All backgrounds share one value, so a skin gives pages, headers, dialogs and bars the
        // same colour.
        altBackgroundColor = background;
        altHeaderBackgroundColor = background;
        altHeaderColor = background;
        b = background;
        backgroundColor = background;
        barBackgroundColor = background;
        bgColor = background;
        bottomBarBgColor = background;
        bottomBarColor = background;
        contentBackgroundColor = background;
        contentBgColor = background;
        customContentBackgroundColor = background;
        customHeaderBackgroundColor = background;
        customHeaderColor = background;
        dialogBackgroundColor = background;
        easyLinkBackgroundColor = background;
        easyLinkBottomColor = background;
        emptyBackgroundColor = background;
        headerBackgroundColor = background;
        headerBgColor = background;
        headerColor = background;
        headerDefaultBgColor = background;
        i = background;
        itemBackgroundColor = background;
        itemBgColor = background;
        itemBgNormalColor = background;
        largeTitleThemeContentColor = background;
        largeTitleThemeHeaderColor = background;
        lightBgColor = background;
        listBackgroundColor = background;
        newStyleContentBackgroundColor = background;
        newStyleHeaderBackgroundColor = background;
        pageBackgroundColor = background;
        pageBgColor = background;
        panelColor = background;
        pauseAllBgColor = background;
        searchBarBackgroundColor = background;
        searchBarColor = background;
        searchBoxBackgroundColor = background;
        stepBackgroundColor = background;
        stepBarColor = background;
        stepBottomBgColor = background;
        stepBottomColor = background;
        stepBottomColorAlt = background;
        tabBackgroundColor = background;
        tabBarBackgroundColor = background;
        themeBackgroundColor = background;
        themeBgColor = background;
        themeContentBgColor = background;
        themeHeaderBgColor = background;
        themeHeaderColor = background;
        themedPageBackgroundColor = background;
        titleBarBgColor = background;
        titleBarColor = background;

        // Primary text and icons take the skin text colour unchanged, alpha included.
        barTextColor = text;
        contentTextColor = text;
        customSkinTextColor = text;
        defaultTextColor = text;
        dialogTextColor = text;
        fontColor = text;
        g = text;
        groupTitleColor = text;
        headerButtonNormalColor = text;
        headerTextColor = text;
        headerTitleColor = text;
        iconDefaultColor = text;
        iconNormalColor = text;
        iconTintColor = text;
        iconTintStart = text;
        inputTextColor = text;
        itemTextColor = text;
        itemTextNormalColor = text;
        j = text;
        listTextColor = text;
        listTitleColor = text;
        loadingTextColor = text;
        mainTextColor = text;
        menuTextColor = text;
        normalColor = text;
        normalTextColor = text;
        normalTintColor = text;
        p = text;
        primaryColor = text;
        primaryTextColor = text;
        r = text;
        skinTextColor = text;
        splashTextColor = text;
        tabTextColor = text;
        tabTintColor = text;
        textColor = text;
        textColorNormal = text;
        textNormalColor = text;
        tintColor = text;
        titleBarTextColor = text;
        titleColor = text;
        titleTextColor = text;
        whitePageTextColor = text;
        whiteThemeTint = text;

        // Secondary shades keep the text hue at reduced opacity, so they follow whatever text
        // colour the skin sets.
        altSectionTextColor = secondary;
        altSkinTextColor = secondary;
        altTextColor = secondary;
        alternateTextColor = secondary;
        emptyTextColor = secondary;
        emptyViewColor = secondary;
        footerTextColor = secondary;
        h = secondary;
        hintTextColor = secondary;
        iconAltColor = secondary;
        iconColor = secondary;
        inputBgColor = background;
        labelColor = secondary;
        labelTextColor = secondary;
        passwordToggleColor = secondary;
        presetEmptyNumberColor = secondary;
        rgb_txt_top_radio_fgt = secondary;
        searchIconTextColor = secondary;
        secondaryColor = secondary;
        secondaryTextColor = secondary;
        sectionTextColor = secondary;
        sourceTextColor = secondary;
        subTextColor = secondary;
        subtitleColor = secondary;
        subtitleTextColor = secondary;
        tabNormalColor = secondary;
        tabNormalTextColor = secondary;
        tabTextNormalColor = secondary;
        tertiaryColor = secondary;
        themeLabelColor = secondary;
        themeSubTextColor = secondary;
        tipTextColor = secondary;
        u = secondary;
        unselectedTextColor = secondary;

        // Disabled and divider shades sit below the secondary one, which keeps the order text,
        // secondary, disabled, divider on any skin.
        disabledColor = disabled;
        disabledTextColor = disabled;
        iconDisabledColor = disabled;
        inactiveColor = disabled;

        dividerColor = divider;
        dividerThemeContentColor = divider;
        dividerThemeHeaderColor = divider;

        // Theme members ignore the skin: on a light skin the text-coloured members change, but
        // these stay 0xFF44A1DC.
        THEME_COLOR = THEME;
        a = THEME;
        accentColor = THEME;
        accentTextColor = THEME;
        aliasColor = THEME;
        altButtonCheckedColor = THEME;
        altButtonColor = THEME;
        altButtonNormalColor = THEME;
        altDialogButtonColor = THEME;
        altThemeColor = THEME;
        alternateButtonColor = THEME;
        baseColor = THEME;
        btnBgNormalColor = THEME;
        btnNormalColor = THEME;
        buttonBackgroundColor = THEME;
        buttonBgColor = THEME;
        buttonCheckedColor = THEME;
        buttonColor = THEME;
        buttonHighlightColor = THEME;
        buttonNormalColor = THEME;
        buttonTintColor = THEME;
        checkedTextColor = THEME;
        dialogButtonColor = THEME;
        dialogButtonTextColor = THEME;
        dialogConfirmTextColor = THEME;
        dlgButtonColor = THEME;
        e = THEME;
        favoriteColor = THEME;
        headerButtonPressedColor = THEME;
        headerHighlightColor = THEME;
        headerTextHighlightColor = THEME;
        headerTextPressedColor = THEME;
        headerTitlePressedColor = THEME;
        highlightColor = THEME;
        highlightIconColor = THEME;
        highlightTextColor = THEME;
        iconHighlightColor = THEME;
        iconPressedColor = THEME;
        iconTintEnd = THEME;
        iconTintPressedColor = THEME;
        itemTextPressedColor = THEME;
        l = THEME;
        labelBackgroundColor = THEME;
        linkColor = THEME;
        linkHighlightColor = THEME;
        linkTextColor = THEME;
        listHighlightColor = THEME;
        m = THEME;
        newStyleTint = THEME;
        pressedColor = THEME;
        pressedTextColor = THEME;
        pressedTintColor = THEME;
        primaryButtonColor = THEME;
        primaryHighlightColor = THEME;
        progressColor = THEME;
        q = THEME;
        rgb_txt_top_radio_fgt_slt = THEME;
        secondaryHighlightColor = THEME;
        selectedTextColor = THEME;
        tabCheckedTextColor = THEME;
        tabHighlightColor = THEME;
        tabIndicatorColor = THEME;
        tabSelectedColor = THEME;
        tabTextCheckedColor = THEME;
        tabTextSelectedColor = THEME;
        textCheckedColor = THEME;
        textColorHighlight = THEME;
        textColorPressed = THEME;
        textHighlightColor = THEME;
        textPressedColor = THEME;
        themeColor = THEME;
        themeTextColor = THEME;
        themeTintColor = THEME;
        themedPageTextColor = THEME;
        tipHighlightColor = THEME;
        titlePressedColor = THEME;

        altButtonPressedColor = THEME_PRESSED;
        btnBgPressedColor = THEME_PRESSED;
        btnPressedColor = THEME_PRESSED;
        buttonBgPressedColor = THEME_PRESSED;
        buttonPressedColor = THEME_PRESSED;
        n = THEME_PRESSED;
        primaryButtonPressedColor = THEME_PRESSED;
        themePressedColor = THEME_PRESSED;

        // White and fixed: text on theme and gray buttons does not follow the skin text colour.
        btnTextColor = ON_THEME;
        buttonTextColor = ON_THEME;
        cancelTextColor = ON_THEME;
        o = ON_THEME;
        presetNumberColor = ON_THEME;
        primaryButtonTextColor = ON_THEME;
        secondaryButtonTextColor = ON_THEME;

        // Neutral buttons use fixed grays, independent of the skin background.
        cancelBgNormalColor = GRAY;
        secondaryButtonColor = GRAY;

        // GRAY_PRESSED is darker on each channel than GRAY, like the pressed-theme pair.
        cancelBgPressedColor = GRAY_PRESSED;
        secondaryButtonPressedColor = GRAY_PRESSED;
    }
}
