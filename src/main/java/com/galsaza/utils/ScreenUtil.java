package com.galsaza.utils;

public class ScreenUtil {
}
