package com.galsaza;

public final class BuildConfig {

}
