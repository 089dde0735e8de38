package com.galsaza.service.online_service.bonjour;

public class BonjourBrowser {
}
