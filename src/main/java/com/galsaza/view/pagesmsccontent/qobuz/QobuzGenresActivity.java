package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.genres.FragMainGenres;

/**
 * Qobuz genre filter screen: hosts FragMainGenres with the genre type from the
 * "QobuzGenresActivity genre type" extra (1 favorites, 2 purchases, 3 the main pages).
 * FragMainGenres finishes this activity when the choice is confirmed.
 */
public class QobuzGenresActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_container);

		FragMainGenres frag = new FragMainGenres();
		// Without the extra the type is 3, the main pages.
		frag.setType(getIntent().getIntExtra("QobuzGenresActivity genre type", 3));
		FragTabUtils.replaceFragment(this, R.id.activity_container, frag, false);
	}
}
