/*
 * Exercises saving favourite locations end to end from the main screen, then reading them back
 * through the manage list and the favourites map. SaveHere drives the disclaimer, a simulated GPS
 * fix and the save screen in that order. SaveTwo stores Home and then Work, whose order and
 * coordinates the tests assert.
 */
package com.solsavel.thundertransit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.MapStandInView;

@RunWith(RobolectricTestRunner.class)
public class ThunderTransitFavoritesTest extends ThunderTransitTestSupport {

	/** Saves the current location, here a fix at lat, lon, under a name, from the main screen. */
	static void SaveHere(Activity main, String name, double lat, double lon) throws Exception {
		main.findViewById(R.id.savecurrentlocationView).performClick();
		// Accepting the disclaimer starts location acquisition; the fix below is simulated only
		// after that, so the main screen is already waiting for it.
		Press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(ThunderTransitMainActivityTest.Fix(lat, lon));
		// Next opens the save screen that the fix caused the main screen to start.
		Activity save = Next(main);
		((TextView) save.findViewById(R.id.paradiusedittext)).setText(name);
		save.findViewById(R.id.pasavebutton).performClick();
	}

	/** Two saved places: Home and Work. */
	static void SaveTwo() throws Exception {
		Activity main = StartMain();
		SaveHere(main, "Home", 48.40, -89.25);
		SaveHere(main, "Work", 48.43, -89.22);
	}

	@Test
	public void savedLocationsAreListedAndOneCanBeDeleted() throws Exception {
		SaveTwo();
		Activity manage = FromMenu(R.id.managefavoritelocationtextView);
		assertEquals("Home\nWork", Texts(manage.findViewById(R.id.realtimeroutedettablelayout)).trim());
		// Tapping row 0's icon deletes Home. The second FromMenu rebuilds the list, showing that
		// the deletion was stored and not only removed from the view.
		Row(manage, 0).findViewById(R.id.realtimeroutedirectionrowimageView).performClick();
		assertEquals("Work", Texts(manage.findViewById(R.id.realtimeroutedettablelayout)).trim());
		assertEquals("Work", Texts(FromMenu(R.id.managefavoritelocationtextView)
				.findViewById(R.id.realtimeroutedettablelayout)).trim());
	}

	@Test
	public void savedLocationsShowOnTheMapAtTheirCoordinates() throws Exception {
		SaveTwo();
		MapStandInView map = ContentOf(FromMenu(R.id.viewfavoritelocationstextView));
		assertEquals("[Home, Work]", map.labels.toString());
		// Index 1 is Work's latitude, 48.43, and index 0 is Home's longitude, -89.25, so points
		// keep the order in which they were saved.
		assertEquals(48.43, map.points.get(1)[0], 1e-5);
		assertEquals(-89.25, map.points.get(0)[1], 1e-5);
	}
}
