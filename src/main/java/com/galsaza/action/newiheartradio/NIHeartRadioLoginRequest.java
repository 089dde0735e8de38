package com.galsaza.action.newiheartradio;

public class NIHeartRadioLoginRequest {
}
