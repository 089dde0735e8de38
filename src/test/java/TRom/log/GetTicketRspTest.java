package TRom.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import dravebex.DravebexHeader;

import org.junit.Test;

/** The log-report structs are written to bytes and read back with the values they held. */
public class GetTicketRspTest {

	private static byte[] bytesOf(com.qq.taf.jce.JceStruct s) {
		JceOutputStream out = new JceOutputStream();
		s.writeTo(out);
		return out.toByteArray();
	}

	@Test
	public void ticketRoundTrips() {
		GetTicketRsp read = new GetTicketRsp();
		read.readFrom(new JceInputStream(bytesOf(new GetTicketRsp("t-42"))));
		assertEquals("t-42", read.getSTicket());
	}

	@Test
	public void nullTicketIsLeftOutAndReadAsAbsent() {
		GetTicketRsp read = new GetTicketRsp("old");
		read.readFrom(new JceInputStream(bytesOf(new GetTicketRsp(null))));
		assertNull(read.getSTicket());
	}

	@Test
	public void headerWithSeveralTagsRoundTrips() {
		DravebexHeader h = new DravebexHeader();
		h.guid = "g1";
		h.businessName = "speaker";
		h.mac = "00:11:22:33:44:55";
		DravebexHeader read = new DravebexHeader();
		read.readFrom(new JceInputStream(bytesOf(h)));
		assertEquals("g1", read.guid);
		assertEquals("speaker", read.businessName);
		assertEquals("00:11:22:33:44:55", read.mac);
	}
}
