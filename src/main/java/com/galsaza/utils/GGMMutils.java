package com.galsaza.utils;

public class GGMMutils {
}
