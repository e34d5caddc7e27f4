/*
 * Launches the app under Robolectric as its launcher would and prints the main screen's title and
 * texts once the bulletin board has filled.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the feed stand-in on loopback, points thundertransit.feed at it, has
 * Robolectric launch the manifest's launcher activity, and prints the main screen once its first
 * bulletin shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ThunderTransitStart extends ThunderTransitTestSupport {

	@Test
	public void start() throws Exception {
		// Asks the package manager for the launcher intent, so whichever activity the manifest
		// names is the one that starts.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solsavel.thundertransit");
		Activity main = Open(launch);
		TextView bulletin = (TextView) main.findViewById(R.id.textViewfiller2);
		// The bulletin fills in the background from the feed; printing any earlier would show an
		// empty board.
		WaitFor(() -> bulletin.getText().length() > 0);
		System.out.println("\n==== " + main.getTitle() + " ====\n" + Texts(main.findViewById(android.R.id.content)));
	}
}
