/*
 * Stores whether the privacy policy was agreed to as a single boolean in a private
 * SharedPreferences file; the public static methods forward to a nested holder class.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class PrivacyPolicyStatus implements Serializable {
    public static void setAgreed(boolean agree) {
        PrivacyPolicyShared.setAgreed(agree);
    }

    public static boolean isAgreed(){
        return PrivacyPolicyShared.isAgreed();
    }

    private static class PrivacyPolicyShared{
        /**
         * Loaded when the nested class is first used, so WAApplication.instance must exist before
         * the first call.
         */
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("privacy_policy_status", Context.MODE_PRIVATE);

        public static void setAgreed(boolean agree) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("has_agree", agree);
            // commit writes synchronously, so the caller waits until the value is stored.
            editor.commit();
        }

        public static boolean isAgreed(){
            // Returns false until setAgreed has stored a value.
            return preferences.getBoolean("has_agree", false);
        }
    }
}
