/*
 * Scrambles a string with a char key: each character is XORed with the top byte of a 16-bit state
 * seeded by the key and advanced from each output character, then written as two characters
 * counted up from 'A'.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

public class EncryptUtils {

    public static String encrypt(String s, char key) {
        int init = key;
        String rt = "";
        if (s != null && s.length() > 0) {
            char[] ct = s.toCharArray();
            for (int i = 0; i < s.length(); i++) {
                ct[i] = (char) (s.charAt(i) ^ init >> 8);
                init = (ct[i] + init) * init0 + init1;
                init = (char) init;
            }
            StringBuffer result = new StringBuffer();
            result = result.reverse();
            for (int i = 0; i < ct.length; i++) {
                char[] buf = new char[3];
                // Quotient and remainder by 26: a value of 65 gives 'C' (2) then 'N' (13).
                buf[0] = (char) (ct[i] / 26 + 0x41);
                buf[1] = (char) (ct[i] % 26 + 0x41);
                buf[2] = (char) 0;
                result.append(buf, 0, 2);
            }
            rt = result.toString();
        }
        return rt;
    }

    private static int init0 = 0xCE6D;
    private static int init1 = 0x58BF;

}
