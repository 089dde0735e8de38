/*
 * Deezer user info plus account and password fields, both empty by default.
 */
package com.galsaza.model.deezer;

public class DeezerLoginUserInfoItem extends DeezerUserInfoItem {

    public String account = "";
    public String password = "";
}
