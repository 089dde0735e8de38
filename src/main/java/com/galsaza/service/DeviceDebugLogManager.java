package com.galsaza.service;

public class DeviceDebugLogManager {
}
