/*
 * Follows the real time arrivals menu entry. Its route list reuses CheckRouteList from the
 * schedule tests, and a route's map icon draws its path and stops. The direction icon leads
 * through directions to stops. There the map icon shows coming arrivals in a dialog, and the
 * direction icon opens the proximity alert screen with ActivityFlag 1.
 */
package com.solsavel.thundertransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.MapStandInView;

@RunWith(RobolectricTestRunner.class)
public class ThunderTransitRealTimeArrivalsTest extends ThunderTransitTestSupport {

	@Test
	public void routeListPagesAndSearches() throws Exception {
		ThunderTransitRouteScheduleTest.CheckRouteList(R.id.realtimearrivaltextView, "Real Time Arrivals : Select Route");
	}

	@Test
	public void mapIconDrawsTheRoutesPathAndStops() throws Exception {
		Activity list = FromMenu(R.id.realtimearrivaltextView);
		// Only the row's map icon opens the map, here for the second route, behind its own
		// progress dialog.
		Row(list, 1).findViewById(R.id.realtimeroutemaprowimageView).performClick();
		assertEquals("Drawing Route Map..Please Wait",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		MapStandInView map = ContentOf(Next(list));
		assertEquals("[Intercity Terminal, Lakehead University, Regional Hospital]", map.labels.toString());
		assertEquals(48.4240, map.points.get(2)[0], 1e-6);
		// Four lines join consecutive points that share a path id.
		assertEquals(4, map.lines.size());
		assertEquals(-89.2620, map.lines.get(0)[3], 1e-6);
	}

	/** Route 1, its first direction, and that direction's stops. */
	private Activity Stops() throws Exception {
		Activity list = FromMenu(R.id.realtimearrivaltextView);
		// On the route list this icon opens the directions; on the stop list the same icon opens
		// the proximity alert.
		Row(list, 0).findViewById(R.id.realtimeroutedirectionrowimageView).performClick();
		Activity directions = Next(list);
		assertEquals("To Intercity\nTo Waterfront", Texts(directions.findViewById(R.id.realtimeroutedettablelayout)).trim());
		Row(directions, 0).performClick();
		return Next(directions);
	}

	@Test
	public void directionStopAndItsComingArrivals() throws Exception {
		Activity stops = Stops();
		assertEquals("Waterfront Terminal\nCity Hall\nIntercity Terminal",
				Texts(stops.findViewById(R.id.realtimeroutedettablelayout)).trim());
		Row(stops, 0).findViewById(R.id.realtimeroutemaprowimageView).performClick();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading Arrival Times..Please Wait", shadowOf(loading).getMessage().toString());
		WaitFor(() -> !loading.isShowing());
		String arrivals = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Five minute counts joined by commas, matching the five predictions the wrapper returns.
		assertTrue(arrivals, arrivals.matches("Next arrivals in : \\d+(, \\d+){4} minutes"));
	}

	@Test
	public void alertIconOpensProximityAlertAndBackReturnsToTheStops() throws Exception {
		Activity stops = Stops();
		Row(stops, 1).findViewById(R.id.realtimeroutedirectionrowimageView).performClick();
		Activity alert = Next(stops);
		Intent i = alert.getIntent();
		assertEquals(1, i.getIntExtra("ActivityFlag", 0));
		assertEquals("City Hall", i.getStringExtra("StopName"));
		assertEquals(48.382f, i.getFloatExtra("Latitude", 0), 0);
		assertEquals(-89.246f, i.getFloatExtra("Longitude", 0), 0);
		// Flag 1 sends Back to the stop list of direction 1_out with its three stops, not to a
		// favourites list.
		Activity back = Back(alert);
		assertEquals("com.solsavel.ThunderTransitLoadStopsActivity", back.getIntent().getAction());
		assertEquals("1_out", back.getIntent().getStringExtra("RouteDirection"));
		assertEquals(3, ((android.view.ViewGroup) back.findViewById(R.id.realtimeroutedettablelayout)).getChildCount());
	}
}
