package com.galsaza.model.alexa;

/**
 * EventBus event: a speaker's Alexa visual state ("AXX+VIS+TTS", "+IDL", "+THK", "+LSN")
 * reported over its UART link.
 */
public class AlexaStatusMessage {

    private final String status;
    /**
     * uuid names the speaker. status is kept as received and is not checked against the listed
     * states.
     */
    public final String uuid;

    public AlexaStatusMessage(String status, String uuid) {
        this.status = status;
        this.uuid = uuid;
    }

    public String getStatus() {
        return status;
    }
}
