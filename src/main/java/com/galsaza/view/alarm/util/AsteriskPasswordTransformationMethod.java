/*
 * Password display that replaces every character with a black circle while keeping the text's
 * length, wrapping the text in a masking CharSequence.
 */
package com.galsaza.view.alarm.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence text, View view) {
        return new PasswordCharSequence(text);
    }

    private class PasswordCharSequence implements CharSequence {
        private CharSequence text;

        public PasswordCharSequence(CharSequence text) {
            super();
            this.text = text;
        }


        @Override
        public char charAt(int index) {

            // Every index maps to U+25CF, whatever the real character is.
            return '\u25CF';
        }


        @Override
        public int length() {

            return text.length();
        }


        @Override
        public CharSequence subSequence(int start, int end) {

            // Delegates to the wrapped text rather than masking the slice.
            return text.subSequence(start, end);
        }
    }
}
