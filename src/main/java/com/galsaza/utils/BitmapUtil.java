package com.galsaza.utils;

public class BitmapUtil {
}
