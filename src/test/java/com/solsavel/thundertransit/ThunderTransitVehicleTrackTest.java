package com.solsavel.thundertransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.MapStandInView;

@RunWith(RobolectricTestRunner.class)
public class ThunderTransitVehicleTrackTest extends ThunderTransitTestSupport {

	@Test
	public void routeListShowsVehicleIconsPagesAndSearches() throws Exception {
		Activity list = ThunderTransitRouteScheduleTest.CheckRouteList(R.id.vehicletrackingtextView,
				"Vehicle Tracking : Select Route");
		assertEquals(R.drawable.drawvehiclelocation, shadowOf(((ImageView) Row(list, 6)
				.findViewById(R.id.realtimeroutemaprowimageView)).getDrawable()).getCreatedFromResId());
	}

	/** Taps a route's vehicle icon and waits for the fetch, or the refusal, to end. */
	private static void TapVehicles(Activity list, int row) throws Exception {
		Row(list, row).findViewById(R.id.realtimeroutemaprowimageView).performClick();
		// The click must show the progress dialog synchronously. Otherwise getLatestDialog would
		// return an older dialog and the message check would fail.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading Vehicle GPS Data..Please Wait", shadowOf(loading).getMessage().toString());
		// Polling the looper lets the background fetch finish. The dialog also closes when the
		// fetch is refused, as in the polling test.
		WaitFor(() -> !loading.isShowing());
	}

	@Test
	public void vehicleIconShowsThatRoutesVehiclesOnTheMap() throws Exception {
		Activity list = FromMenu(R.id.vehicletrackingtextView);
		TapVehicles(list, 0);
		MapStandInView map = ContentOf(Next(list));
		assertEquals("[7101, 7102]", map.labels.toString());
		// Labels and points share indexes, so point 0 belongs to vehicle 7101 and point 1 to
		// vehicle 7102.
		assertEquals(48.41, map.points.get(0)[0], 1e-6);
		assertEquals(-89.25, map.points.get(1)[1], 1e-6);
		TapVehicles(list, 1);
		assertEquals("[7201]", ((MapStandInView) ContentOf(Next(list))).labels.toString());
	}

	@Test
	public void vehiclesArePolledNoMoreThanEveryTenSeconds() throws Exception {
		Activity list = FromMenu(R.id.vehicletrackingtextView);
		TapVehicles(list, 0);
		// Opening the map consumes its started intent. Otherwise the assertNull below would see
		// this first fetch's intent.
		Next(list);
		TapVehicles(list, 0);
		// The second tap within ten seconds still shows the loading dialog, but it ends in this
		// alert and starts no activity.
		assertEquals("Vehicle Polling", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(list).getNextStartedActivity());

		// Opens the app's own database file and moves every stored loggedtime back by 20000, so
		// the last fetch looks old enough and the next tap fetches again.
		RuntimeEnvironment.getApplication().openOrCreateDatabase("thundertransit.db", 0, null)
				.execSQL("UPDATE vehicles SET loggedtime = loggedtime - 20000");
		TapVehicles(list, 0);
		assertEquals("[7101, 7102]", ((MapStandInView) ContentOf(Next(list))).labels.toString());
	}
}
