package com.galsaza.action.log.mail;

public class LogSendServerRequest {
}
