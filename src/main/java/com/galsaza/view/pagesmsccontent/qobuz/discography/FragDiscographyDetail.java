package com.galsaza.view.pagesmsccontent.qobuz.discography;

import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.DiscographyAdapter;
import com.galsaza.adapter.qobuz.QobuzBaseAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragSimilarArtistDetail;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.List;

/**
 * The whole discography of an artist ("more" on FragQobuzSeeArtist): the grid of
 * FragSimilarArtistDetail with the albums already loaded there, pulling from the end loads the
 * next 50 albums; a tap opens the album.
 */
public class FragDiscographyDetail extends FragSimilarArtistDetail {
	{
		// Runs after the field initializers of FragSimilarArtistDetail, so this layout replaces
		// the default before onCreateView reads it.
		layout = R.layout.frag_qobuz_discography_detail;
	}

	@Override
	protected QobuzBaseAdapter createAdapter() {
		return new DiscographyAdapter(getActivity());
	}

	@Override
	protected void open(QobuzBaseItem item) {
		FragNewReleaseDetail frag = new FragNewReleaseDetail();
		// The grid here holds ArtistAlbumTracks; any other item throws ClassCastException.
		frag.setReleaseItem(((ArtistAlbumTracks) item).toNewReleaseItem((ArtistAlbumTracks) item));
		replaceFragment(getActivity(), R.id.vfrag, frag, true);
	}

	@Override
	protected void request(QobuzRequestAction.IRequestCallBack callback) {
		// Only the "albums" kind, 50 at a time, starting after the albums already shown.
		QobuzRequestAction.getArtistAlbums(artistItem.id, "albums", artists.size(), 50, callback);
	}

	/** The first item of the answer carries the artist and its album list. */
	@Override
	protected List<QobuzBaseItem> more(List<QobuzBaseItem> answer) {
		// An empty or null answer, or one whose first item is not an ArtistAlbumItem, gives null,
		// so nothing is appended.
		return answer != null && answer.size() > 0 && answer.get(0) instanceof ArtistAlbumItem ? ((ArtistAlbumItem) answer.get(0)).albums : null;
	}

	@Override
	protected void setAdapterItems(List<QobuzBaseItem> list) {
		((DiscographyAdapter) adapter).setItems(list);
		((DiscographyAdapter) adapter).setMaxCount(list.size());
	}
}
