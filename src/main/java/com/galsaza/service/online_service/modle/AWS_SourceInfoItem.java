package com.galsaza.service.online_service.modle;

public class AWS_SourceInfoItem {
}
