/*
 * Holds the parsed queue summary and its entries, and can select the entries from one source.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.ArrayList;
import java.util.List;

public class TotalQueueItem {
	public String totalQueue = "";

	public String currentPlayListName = "";
	public List<SourceItemBase> items = new ArrayList<SourceItemBase>();

	/**
	 * Returns a new list of exact, case-sensitive matches. Entries with a null source are skipped,
	 * and a null argument matches nothing.
	 */
	public List<SourceItemBase> filterBySource(String source) {
		List<SourceItemBase> result = new ArrayList<SourceItemBase>();

		for (SourceItemBase item : items) {
			if (item.source == null) {
				continue;
			}

			if (item.source.equals(source)) {
				result.add(item);
			}
		}

		return result;
	}
}
