/*
 * It cannot be instantiated from outside; it keeps a static instance field and an empty nested
 * class.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

public class EQSharedPreference {

    private static class SharedPreference{

    }
    private static EQSharedPreference instance = null;

    private EQSharedPreference() {

    }
}
