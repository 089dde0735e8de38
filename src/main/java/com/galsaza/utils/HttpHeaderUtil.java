/*
 * Maps the device's default locale to one lowercase language-country tag for an Accept-Language
 * header by asking UserPhoneInfo's locale checks in turn.
 */
package com.galsaza.utils;

public class HttpHeaderUtil {

    /**
     * 返回Http协议头部accept-language对应的语言标签
     * @return 语言标签
     * 如: zh-cn ja-jp en-us fr-fr it-it de-de nl-nl ko-kr pt-pt
     */
    public static String getLanguageTag() {

        // The first check that matches wins, so zh-cn is tested before zh-tw. A zh locale with
        // country hk also yields zh-tw, while zh with any other country falls through to en-us.
        String language = UserPhoneInfo.isChineseSimplified() ? "zh-cn" : UserPhoneInfo.isChineseTraditional() ? "zh-tw" :
                UserPhoneInfo.isGerman() ? "de-de" :
                        UserPhoneInfo.isJapanese() ? "ja-jp" : UserPhoneInfo.isKorean() ? "ko-kr" : UserPhoneInfo.isItalian() ? "it-it" :
                                UserPhoneInfo.isPortuguese() ? "pt-pt" : UserPhoneInfo.isFrench() ? "fr-fr" : UserPhoneInfo.isDutch()
                                        ? "nl-nl" : UserPhoneInfo.isSpanish() ? "es-es" : "en-us"; //默认en-us
        return language;
    }
}
