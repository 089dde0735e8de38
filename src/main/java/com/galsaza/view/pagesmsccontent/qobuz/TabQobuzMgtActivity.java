package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragAddPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * Qobuz "add to playlist" screen: hosts FragAddPlaylist with the release ("TabQobuzMgtActivity_data_item")
 * and the tracks ("TabQobuzMgtActivity_tracks") that the caller put in the intent. FragAddPlaylist
 * finishes this activity when it is done.
 */
public class TabQobuzMgtActivity extends FragmentActivity {

	/**
	 * The tracks extra comes back as a plain Serializable; the unchecked cast assumes the caller
	 * stored a List of QobuzBaseItem.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_container);

		QobuzNewReleasesItem release = (QobuzNewReleasesItem) getIntent().getSerializableExtra("TabQobuzMgtActivity_data_item");
		List<QobuzBaseItem> tracks = (List<QobuzBaseItem>) getIntent().getSerializableExtra("TabQobuzMgtActivity_tracks");

		FragAddPlaylist frag = new FragAddPlaylist();
		// Without a release the fragment keeps its own default.
		if (release != null) {
			frag.setRelease(release);
		}
		// Always a fresh list, so the fragment never shares the intent's list; a missing extra
		// gives an empty list, never null.
		frag.setTracks(tracks == null ? new ArrayList<QobuzBaseItem>() : new ArrayList<QobuzBaseItem>(tracks));
		FragTabUtils.replaceFragment(this, R.id.activity_container, frag, false);
	}
}
