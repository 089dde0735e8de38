package com.galsaza.view.pagesmsccontent.qobuz;

import android.view.View;
import android.widget.AdapterView;

import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzBaseAdapter;
import com.galsaza.adapter.qobuz.QobuzPlaylistAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import java.util.List;

/**
 * Featured Qobuz playlists list (a tab of FragQobuzMainContent): the list of FragSelectedByQobuz with its own layout,
 * adapter, items and request.
 */
public class FragQobuzPlaylist extends FragSelectedByQobuz {
	{
		// An instance initializer runs after the base class field initializers and before
		// onCreateView. The base page therefore inflates this layout and merges only playlist
		// items.
		layout = R.layout.frag_qobuz_playlist;
		itemClass = QobuzPlaylistItem.class;
	}

	@Override
	protected QobuzBaseAdapter createAdapter() {
		return new QobuzPlaylistAdapter(getActivity(), this);
	}

	@Override
	protected void bindItemClicks() {
		// Uses the list's own click, whose position counts header rows, instead of an adapter
		// listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header rows come before the items
				int index = position - listView.getRefreshableView().getHeaderViewsCount();
				// Taps outside the items, such as on a header or footer, or before anything is
				// loaded, do nothing.
				if (items == null || index < 0 || index >= items.size()) {
					return;
				}
				FragPlaylistDetail frag = new FragPlaylistDetail();
				frag.setPlaylist((QobuzPlaylistItem) items.get(index), false);
				FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}

	@Override
	protected void setAdapterItems(List<QobuzBaseItem> list) {
		((QobuzPlaylistAdapter) adapter).setItems(list);
	}

	@Override
	protected void request(int offset, QobuzRequestAction.IRequestCallBack callback) {
		// Pages of 50, the same size as the base page's request.
		QobuzRequestAction.getEditorPlaylists(offset, 50, callback);
	}

	@Override
	protected String idOf(QobuzBaseItem item) {
		// Merging compares ids as strings.
		return ((QobuzPlaylistItem) item).id;
	}
}
