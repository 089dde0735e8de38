/*
 * Result of CurrentQueueController.parseQueue: the base queue fields plus tracks, which starts
 * empty and gains one AlbumInfo per kept track in document order.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class SourceCurrentQueueItem extends SourceItemBase
{
	public List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
}
