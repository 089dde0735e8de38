package com.galsaza.view.pagesmsccontent.qobuz;

import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzBaseAdapter;
import com.galsaza.adapter.qobuz.QobuzSelectedByTheMediaAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.List;

/**
 * Albums selected by the media (press awards) list (a tab of FragQobuzMainContent): the list of FragSelectedByQobuz with its own layout,
 * adapter, items and request.
 */
public class FragSelectedByTheMedia extends FragSelectedByQobuz {
	{
		// Runs as part of construction, after the superclass constructor, so a superclass
		// constructor would still see its own defaults; everything called later reads these
		// values.
		layout = R.layout.frag_qobuz_selectedbythemedia;
		itemClass = QobuzSelectedByTheMediaItem.class;
	}

	@Override
	protected QobuzBaseAdapter createAdapter() {
		return new QobuzSelectedByTheMediaAdapter(getActivity(), this);
	}

	@Override
	protected void bindItemClicks() {
		((QobuzSelectedByTheMediaAdapter) adapter).setOnItemClickedListener(new QobuzSelectedByTheMediaAdapter.IOnItemClickedListener() {

			@Override
			public void onItemClicked(int position) {
				FragNewReleaseDetail frag = new FragNewReleaseDetail();
				// The cast holds only while items contains QobuzSelectedByTheMediaItem entries;
				// any other entry throws ClassCastException on the tap.
				QobuzSelectedByTheMediaItem item = (QobuzSelectedByTheMediaItem) items.get(position);
				frag.setReleaseItem(item.toNewReleasesItem(item));
				FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}

	@Override
	protected void setAdapterItems(List<QobuzBaseItem> list) {
		((QobuzSelectedByTheMediaAdapter) adapter).setItems(list);
	}

	@Override
	protected void request(int offset, QobuzRequestAction.IRequestCallBack callback) {
		// Pages of 50 starting at offset, e.g. offset 100 asks for entries 100 to 149.
		QobuzRequestAction.getPressAwards(offset, 50, callback);
	}

	@Override
	protected String idOf(QobuzBaseItem item) {
		return ((QobuzSelectedByTheMediaItem) item).id;
	}
}
