package com.galsaza.service.online_service.aws;

public class AWSGetOnlineDeviceInfo {
}
