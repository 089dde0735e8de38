package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * Test support: the main screen as a user meets it (the first-start hint confirmed), its
 * device-list rows, and the play view it shows.
 */
public final class MainScreen {

	private MainScreen() {
	}

	/** The device-list row of the named speaker as the list draws it, once listed; null = until it shows. */
	public static View row(MusicContentPagersActivity main, final String name) throws InterruptedException {
		final View[] found = new View[1];
		final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.vdslv);
		StandInSession.until("the device list shows " + name, () -> {
			Adapter adapter = list.getAdapter();
			// A null adapter, before the list is filled, counts as the row not shown yet.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// With no recycled view, each call draws a new row apart from the one on screen.
				View r = adapter.getView(i, null, list);
				TextView t = (TextView) r.findViewById(R.id.drag_handle_title);
				// Matched after trimming, so spaces around the title don't matter.
				if (t != null && name.equals(t.getText().toString().trim())) {
					found[0] = r;
					return true;
				}
			}
			return false;
		});
		// Never null here: until throws when the row doesn't show in time.
		return found[0];
	}

	/** A view of the play view that the main screen shows (the fragment tagged "sliding up"). */
	public static View play(MusicContentPagersActivity main, int id) {
		// Throws if no fragment has that tag or if it has no view yet.
		return main.getSupportFragmentManager().findFragmentByTag("sliding up").getView().findViewById(id);
	}

	/** A user's drag of a bar's thumb to a value, one step at a time. */
	public static void drag(SeekBar bar, int to) throws InterruptedException {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		// One step per change, as a finger's drag reports them; when to equals the current
		// progress, only the start and stop of tracking are sent.
		for (int p = bar.getProgress(); p != to; ) {
			p += p < to ? 1 : -1;
			bar.setProgress(p);
			l.onProgressChanged(bar, p, true);
		}
		// Runs what the changes posted before the drag ends.
		StandInSession.idle(300);
		l.onStopTrackingTouch(bar);
		StandInSession.idle(300);
	}

	/** The text of a text view. */
	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
