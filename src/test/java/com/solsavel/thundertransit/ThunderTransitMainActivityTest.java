/*
 * Drives the main screen through four areas. The bulletin board fills from route messages and
 * refills after the screen is stopped and resumed. Menu item 0 toggles the menu fragment, whose
 * route entries load a list behind a progress dialog. The rate dialog can be declined or opens the
 * store page. Saving the current location goes through the disclaimer, a fix and the save screen.
 * Fix builds the GPS locations that the favourites test also uses.
 */
package com.solsavel.thundertransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThunderTransitMainActivityTest extends ThunderTransitTestSupport {

	@Test
	public void bulletinShowsRouteMessageAndAffectedStopsAndGoesOnAfterLeaving() throws Exception {
		Activity main = StartMain();
		TextView bulletin = (TextView) main.findViewById(R.id.textViewfiller2);
		assertEquals("Message Board", ((TextView) main.findViewById(R.id.textViewfiller1)).getText().toString());
		WaitFor(() -> bulletin.getText().length() > 0);
		// The board shows the route name, the message, then each affected stop on its own line,
		// matching route 1's data in MessagesRoutesWrapper.
		assertEquals("Route Name : 1 Mainline\n\nDetour on Red River Road: buses skip two stops.\n\n"
				+ "Affected Stops : \n\nCity Hall\nIntercity Terminal\n", bulletin.getText().toString());

		// Cycling the lifecycle and blanking the text checks that the bulletin is filled again
		// after a restart, not just set once.
		ControllerOf(main).pause().stop().restart().start().resume();
		bulletin.setText("");
		WaitFor(() -> bulletin.getText().toString().startsWith("Route Name : "));
	}

	@Test
	public void menuIconTogglesMenuAndItsRouteEntriesLoadRoutesUnlessTheScreenIsLeft() throws Exception {
		Activity main = StartMain();
		shadowOf(main).clickMenuItem(0);
		// Fragment transactions commit asynchronously, so WaitFor polls until the tag appears and,
		// after the second press, until it is gone.
		WaitFor(() -> main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT") != null);
		Fragment menu = main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		assertTrue(menu.isVisible());
		shadowOf(main).clickMenuItem(0);
		WaitFor(() -> main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT") == null);

		shadowOf(main).clickMenuItem(0);
		WaitFor(() -> main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT") != null);
		main.findViewById(R.id.vehicletrackingtextView).performClick();
		// Vehicle tracking shows the loading dialog first; Next then yields the vehicle tracking
		// list that the load started.
		assertEquals("Loading Route List..Please Wait",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		Activity next = Next(main);
		assertEquals("com.solsavel.ThunderTransitVehicleTrackActivity", next.getIntent().getAction());

		Activity left = StartMain();
		shadowOf(left).clickMenuItem(0);
		WaitFor(() -> left.findViewById(R.id.routescheduletextView) != null);
		left.findViewById(R.id.routescheduletextView).performClick();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Destroying the screen while its route list is loading must still close the dialog, and
		// must start no activity afterwards.
		Destroy(left);
		WaitFor(() -> !loading.isShowing());
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void rateAppAsksThenOpensStorePage() throws Exception {
		Activity main = StartMain();
		main.findViewById(R.id.rateimageView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate App", shadowOf(dialog).getTitle().toString());
		// The negative button only dismisses; the positive button then opens a VIEW intent whose
		// data names this package.
		Press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.rateimageView).performClick();
		Press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("id=com.solsavel.thundertransit"));
	}

	@Test
	public void saveCurrentLocationSendsTheFixOrRefusesZeroZeroOrNoProvider() throws Exception {
		Activity main = StartMain();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		main.findViewById(R.id.savecurrentlocationView).performClick();
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DISCLAIMER:Save Current Location", shadowOf(disclaimer).getTitle().toString());
		Press(disclaimer, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Acquiring Geo Location..Please Wait",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		shadowOf(lm).simulateLocation(Fix(48.38, -89.25));
		WaitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent save = shadowOf(main).getNextStartedActivity();
		assertEquals("com.solsavel.ThunderTransitSaveFavoriteLocationActivity", save.getAction());
		assertEquals(48.38f, save.getFloatExtra("FavoriteLatitude", 0), 0);
		assertEquals(-89.25f, save.getFloatExtra("FavoriteLongitude", 0), 0);

		main.findViewById(R.id.savecurrentlocationView).performClick();
		Press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// A 0,0 fix is treated as no location: a toast appears and no save screen is started.
		shadowOf(lm).simulateLocation(Fix(0, 0));
		WaitFor(() -> "Could not acquire geo location.Position cannot be saved.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());

		// With location disabled the click toasts at once, before any disclaimer is shown.
		shadowOf(lm).setLocationEnabled(false);
		main.findViewById(R.id.savecurrentlocationView).performClick();
		assertEquals("No services active to acquire geo location", ShadowToast.getTextOfLatestToast());
	}

	static Location Fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Gives the fix a current timestamp; a new Location otherwise has time 0.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}
}
