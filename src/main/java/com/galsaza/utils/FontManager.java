package com.galsaza.utils;

public class FontManager {
}
