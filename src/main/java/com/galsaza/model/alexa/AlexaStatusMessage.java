package com.galsaza.model.alexa;

public class AlexaStatusMessage {
    public String uuid = "";
}
