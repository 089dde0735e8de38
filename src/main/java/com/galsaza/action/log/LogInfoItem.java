package com.galsaza.action.log;

public class LogInfoItem {
}
