/*
 * Holds login-state strings. LOGIN, LOGGED_IN and SIGNED_IN all equal "logined", SIGNED_OUT is
 * "logout", LOGIN_SKIPPED is "continue", and stateLogin has no final alias. Each final copies a
 * mutable field's value at class load, so reassigning that field later leaves the final as it was.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

public class UserState {
    public static String stateLogin = "login";
    public static String stateLogout = "logout";
    public static String stateLogined = "logined";
    public static String stateContinue = "continue";

    // Util.login stores LOGIN after a successful login, so it is the logged-in state.
    public static final String LOGIN = stateLogined;
    public static final String LOGGED_IN = stateLogined;
    public static final String SIGNED_IN = stateLogined;
    public static final String SIGNED_UP = "signed_up";
    public static final String SIGNED_OUT = stateLogout;
    public static final String LOGIN_SKIPPED = stateContinue;
    public static final String NO_LOGIN_NEEDED = "no_login_needed";
    public static final String PROFILE_INCOMPLETE = "profile_incomplete";
    public static final String ANONYMOUS = "anonymous";
    public static final String FACEBOOK = "facebook";
}
