package com.galsaza.utils;

public class FixMemory {
}
