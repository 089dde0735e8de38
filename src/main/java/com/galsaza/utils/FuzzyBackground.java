package com.galsaza.utils;

public class FuzzyBackground {
}
