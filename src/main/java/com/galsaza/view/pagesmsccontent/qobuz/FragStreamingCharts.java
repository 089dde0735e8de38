package com.galsaza.view.pagesmsccontent.qobuz;

import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzBaseAdapter;
import com.galsaza.adapter.qobuz.QobuzStreamingChartsAdapter;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.List;

/**
 * Most-streamed albums chart list (a tab of FragQobuzMainContent): the list of FragSelectedByQobuz with its own layout,
 * adapter, items and request.
 */
public class FragStreamingCharts extends FragSelectedByQobuz {
	{
		// Runs as part of construction, after the superclass constructor, so a superclass
		// constructor would still see its own defaults; everything called later reads these
		// values.
		layout = R.layout.frag_qobuz_streamingcharts;
		itemClass = QobuzStreamingChartsItem.class;
	}

	@Override
	protected QobuzBaseAdapter createAdapter() {
		return new QobuzStreamingChartsAdapter(getActivity(), this);
	}

	@Override
	protected void bindItemClicks() {
		((QobuzStreamingChartsAdapter) adapter).setOnItemClickedListener(new QobuzStreamingChartsAdapter.IOnItemClickedListener() {

			@Override
			public void onItemClicked(int position) {
				FragNewReleaseDetail frag = new FragNewReleaseDetail();
				// The cast holds only while items contains QobuzStreamingChartsItem entries; any
				// other entry throws ClassCastException on the tap.
				QobuzStreamingChartsItem item = (QobuzStreamingChartsItem) items.get(position);
				frag.setReleaseItem(item.toNewReleasesItem(item));
				FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}

	@Override
	protected void setAdapterItems(List<QobuzBaseItem> list) {
		((QobuzStreamingChartsAdapter) adapter).setItems(list);
	}

	@Override
	protected void request(int offset, QobuzRequestAction.IRequestCallBack callback) {
		// Pages of 50 starting at offset, e.g. offset 50 asks for entries 50 to 99.
		QobuzRequestAction.getMostStreamedAlbums(offset, 50, callback);
	}

	@Override
	protected String idOf(QobuzBaseItem item) {
		return ((QobuzStreamingChartsItem) item).id;
	}
}
