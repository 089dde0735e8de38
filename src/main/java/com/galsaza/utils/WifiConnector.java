package com.galsaza.utils;

public class WifiConnector {
}
