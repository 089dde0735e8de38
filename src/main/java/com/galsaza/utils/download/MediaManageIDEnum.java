package com.galsaza.utils.download;

public enum MediaManageIDEnum {
}
