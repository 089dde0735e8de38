package com.galsaza.utils;

public class AlarmTimer {
}
