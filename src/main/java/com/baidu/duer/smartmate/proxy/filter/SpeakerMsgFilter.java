/*
 * Builds a SpeakerMessage from a speaker status payload by copying its mute flag and volume, and
 * returns null rather than a default-valued message when the payload itself is null.
 */
package com.baidu.duer.smartmate.proxy.filter;

import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SpeakerStatusPayload;
import com.baidu.duer.smartmate.proxy.bean.SpeakerMessage;

public class SpeakerMsgFilter implements Filter {
    public static SpeakerMessage toSpeakerMessage(SpeakerStatusPayload speakerStatusPayload) {
        SpeakerMessage speakerMessage;
        if (speakerStatusPayload == null) {
            speakerMessage = null;
        }
        else {
            speakerMessage = new SpeakerMessage();
            speakerMessage.setMute(speakerStatusPayload.getMuted());
            speakerMessage.setVolume(speakerStatusPayload.getVolume());
        }
        return speakerMessage;

    }
}
