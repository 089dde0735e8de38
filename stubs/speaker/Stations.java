/*
 * Stand-in for the speaker's own Pandora and Douban FM clients (a device that is not rebuilt): the
 * app browses these services through the speaker. A signed-in account (Accounts.queueLogin) gets a
 * few stations, each a queue of its source whose ListInfo carries the fields the app's Pandora and
 * Douban parsers read (PicUrl, StationID, Group_name, Icon); BrowseQueue("TotalQueue") lists them
 * and PlayQueueWithIndex on one plays it. A failed sign-in drops them.
 */
package speaker;

import java.util.Iterator;

final class Stations {

	private Stations() {
	}

	/** Source, station name, Douban group. */
	static final String[][] STATIONS = {
		{"Pandora", "Today's Hits Radio", ""}, {"Pandora", "Jazz Classics Radio", ""}, {"Pandora", "Indie Rock Radio", ""},
		{"Douban", "Chinese Pop", "Language"}, {"Douban", "Western Pop", "Language"}, {"Douban", "Jazz Channel", "Genre"}};

	/** After a Pandora or Douban sign-in: its stations as queues, or none when it failed. */
	static void signedIn(SpeakerStandIn sp, String source, boolean ok) {
		for (Iterator<SpeakerStandIn.Queue> it = sp.queues.values().iterator(); it.hasNext();) {
			if (Xml.tag(it.next().listInfo, "SourceName").equals(source)) it.remove();
		}
		for (int i = 0; ok && i < STATIONS.length; i++) {
			if (!STATIONS[i][0].equals(source)) continue;
			SpeakerStandIn.Queue q = new SpeakerStandIn.Queue();
			String base = "http://" + sp.host + ":" + sp.port + "/" + source.toLowerCase() + "/" + i;
			q.name = STATIONS[i][1];
			q.listInfo = "<ListInfo><SourceName>" + source + "</SourceName><SearchUrl>" + base + "</SearchUrl><PicUrl>" + base + ".png</PicUrl>"
					+ "<Icon>" + base + ".png</Icon><StationID>" + i + "</StationID><Group_name>" + STATIONS[i][2] + "</Group_name><MarkSearch>1</MarkSearch></ListInfo>";
			for (int t = 1; t <= 3; t++) {
				String meta = SpeakerStandIn.didl(q.name + " " + t, source, q.name, base + ".png", 200000); // Douban's song id and mark, as the app reads them
				meta = meta.replace("</item>", "<song:id>" + i + t + "</song:id><song:like>0</song:like></item>").replace(" xmlns=", " xmlns:song=\"urn:standin:song\" xmlns=");
				q.tracks.add("<Source>" + source + "</Source><URL>" + base + "/" + t + ".mp3</URL><Metadata>" + Xml.escape(meta) + "</Metadata>");
			}
			sp.queues.put(q.name, q);
		}
	}

	/** The station fields of a queue's ListInfo for the TotalQueue answer. */
	static String info(SpeakerStandIn.Queue q) {
		StringBuilder b = new StringBuilder();
		for (String tag : new String[] {"PicUrl", "Icon", "StationID", "Group_name", "MarkSearch"}) {
			if (q.listInfo.contains("<" + tag + ">")) b.append('<').append(tag).append('>').append(Xml.tag(q.listInfo, tag)).append("</").append(tag).append('>');
		}
		return b.toString();
	}
}
