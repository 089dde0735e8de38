package com.galsaza.utils;

public class FileUtils {
}
