package com.baidu.duer.smartmate.proxy.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SpeakerStatusPayload;

import org.junit.Test;

/** A DuerOS message from the speaker becomes the payload that its namespace and name name. */
public class ToClientDataParserTest {

	@Test
	public void speakerStatusBecomesItsPayload() {
		String msg = "{\"to_client\":{\"header\":{\"namespace\":\"dlp.speaker_controller\",\"name\":\"VolumeChanged\"},"
				+ "\"payload\":{\"volume\":35,\"muted\":true}}}";
		Payload payload = new ToClientDataParser(msg).getPayload2();
		assertTrue(payload instanceof SpeakerStatusPayload);
		assertEquals(35, ((SpeakerStatusPayload) payload).getVolume());
		assertTrue(((SpeakerStatusPayload) payload).getMuted());
	}

	@Test
	public void directiveEnvelopeIsReadToo() {
		String msg = "{\"directive\":{\"header\":{\"namespace\":\"dlp.speaker_controller\",\"name\":\"Status\"}}}";
		Payload payload = new ToClientDataParser(msg).getPayload2();
		assertTrue(payload instanceof SpeakerStatusPayload);
		assertEquals(0, ((SpeakerStatusPayload) payload).getVolume());
	}

	@Test
	public void unknownNameOrMissingHeaderGivesNoPayload() {
		assertNull(new ToClientDataParser("{\"to_client\":{\"header\":{\"namespace\":\"dlp.speaker_controller\",\"name\":\"Nope\"}}}").getPayload2());
		assertNull(new ToClientDataParser("{\"to_client\":{}}").getPayload2());
	}
}
