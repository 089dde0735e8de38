package com.galsaza.action.ximalaya_new.sig;

public class SignatureUtil {
}
