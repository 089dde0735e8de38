package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Turns Chinese characters into their toneless lower-case pinyin (the first reading of each
 * character); other characters are kept as they are. Used to find the index letter of a name.
 */
public class CharacterParser {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static CharacterParser instance = null;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null)
            instance = new CharacterParser();
        return instance;
    }

    /** Pinyin of the whole text; "" for null. */
    public String toPinyin(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            // ASCII characters skip the lookup and are copied as they are.
            if (c > 0x7f) {
                try {
                    // pinyin4j returns null for characters that are not Chinese. A failed lookup
                    // is treated the same way, so the character is kept.
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                    readings = null;
                }
            }
            // Only the first reading of a character with several is used. For example, "张3" gives
            // "zhang3".
            if (readings != null && readings.length > 0)
                sb.append(readings[0]);
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Same as toPinyin.
     */
    public String convert(String text) {
        return toPinyin(text);
    }
}
