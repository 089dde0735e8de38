package com.galsaza.utils;

public class JasonProcess {
}
