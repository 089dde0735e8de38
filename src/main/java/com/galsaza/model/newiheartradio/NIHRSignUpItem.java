/*
 * Sign-up and session state shared through one lazily created instance: getInstance builds it on
 * the first call and returns that same object afterwards, and the private constructor blocks any
 * other way to create one. Fields start as empty strings, zero or false, so readers see these
 * defaults until something fills them.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

public class NIHRSignUpItem implements Serializable {

    public String email;
    public int statusCode;
    public String password;

    public int age;

    public int gender;

    public boolean subscribed;

    public String sessionId;
    public String profileId;

    public String firstName;
    public String lastName;
    public String zipCode;
    public boolean agreedToTerms;
    public String country;

    public int expiresIn;

    public String errorMessage;
    public int errorCode;

    private static NIHRSignUpItem nIhrSignUpItem;

    public static NIHRSignUpItem getInstance() {
        if (nIhrSignUpItem == null) {
            nIhrSignUpItem = new NIHRSignUpItem();
        }
        return nIhrSignUpItem;
    }

    private NIHRSignUpItem() {
        this.email = "";
        this.statusCode = 0;
        this.password = "";
        this.age = 0;
        this.gender = 0;
        this.subscribed = false;
        this.sessionId = "";
        this.profileId = "";
        this.firstName = "";
        this.lastName = "";
        this.zipCode = "";
        this.agreedToTerms = false;
        this.country = "";
        this.expiresIn = 0;
        this.errorMessage = "";
        this.errorCode = 0;
    }

    /**
     * Prints only the session and profile ids, so the password and personal fields never appear in
     * this text.
     */
    @Override
    public String toString() {
        return "IHRLoginItem ["
                + "sessionId="
                + this.sessionId
                + ", profileId="
                + this.profileId
                + "]";
    }
}
