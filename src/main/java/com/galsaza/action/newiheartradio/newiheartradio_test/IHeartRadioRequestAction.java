package com.galsaza.action.newiheartradio.newiheartradio_test;

public class IHeartRadioRequestAction {
}
