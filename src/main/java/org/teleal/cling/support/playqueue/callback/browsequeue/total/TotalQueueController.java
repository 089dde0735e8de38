/*
 * Parses a full queue listing. It reads the total-queue text and the current play list's name,
 * then splits the PlayListInfo body into one fragment per entry. Each fragment is routed by its
 * Source or Name tag to the TTPod, Pandora or Douban handler. Non-null items are appended in
 * document order, and fragments from other sources are dropped.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.browsequeue.DoubanHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.TTPodHandler;

public class TotalQueueController {
	public static TotalQueueItem parse(String xml) {
		TotalQueueItem totalQueue = new TotalQueueItem();
		// The greedy groups can span lines under DOTALL; if several matches occur, the last one
		// wins.
		String regex = "<TotalQueue>(.*)</TotalQueue>\r?\n?<CurrentPlayList>\r?\n?<Name>(.*)</Name>\r?\n?</CurrentPlayList>";
		Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = p.matcher(xml);
		while (m.find()) {
			totalQueue.totalQueue = m.group(1);
			totalQueue.currentPlayListName = m.group(2);
		}

		// Normalise numbered <ListN> tags so each entry can be split on one closing tag
		xml = xml.replaceAll("<List[0-9]+>", "<ListRoot>");
		xml = xml.replaceAll("</List[0-9]+>", "</ListRoot>");

		regex = "^<PlayListInfo>(.*)</PlayListInfo>$";
		p = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
		m = p.matcher(xml);

		SourceItemBase item;
		String row;

		while (m.find()) {
			String body = m.group(1);

			// split removes the delimiter, so it is added back below. For example,
			// "<ListRoot>A</ListRoot>\n" yields "<ListRoot>A" and "\n", and the whitespace-only
			// tail is skipped.
			String[] rows = body.split("</ListRoot>");

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].trim().length() <= 0) {
					continue;
				}

				row = rows[i] + "</ListRoot>";

				item = null;
				// Checks run in this order, so a row that matches several, such as Name Pandora
				// with Source Douban, goes to the first matching handler.
				if (row.contains("<Source>天天动听</Source>")) {
					TTPodHandler h = new TTPodHandler(row);
					item = h.parseItem();
				} else if (row.contains("<Name>Pandora</Name>")) {
					PandoraHandler h = new PandoraHandler(row);
					item = h.parseItem();
				} else if (row.contains("<Source>Pandora</Source>")) {
					PandoraHandler h = new PandoraHandler(row);
					item = h.parseItem();
				} else if (row.contains("<Name>Douban</Name>")) {
					DoubanHandler h = new DoubanHandler(row);
					item = h.parseItem();
				} else if (row.contains("<Source>Douban</Source>")) {
					DoubanHandler h = new DoubanHandler(row);
					item = h.parseItem();
				} else {
					continue;
				}

				if (item != null) {
					totalQueue.items.add(item);
				}
			}
		}
		return totalQueue;
	}
}
