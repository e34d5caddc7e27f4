/*
 * Tests setting a proximity alert for a saved favourite and what happens when it fires. The
 * ProximityAlerts shadow replaces LocationManager's add and remove calls with static lists, which
 * clear empties before each test. AlertForWork builds the path from saving two places, through the
 * searched list, to the alert screen. AlertRows counts stored alerts, and Save types a radius and
 * presses save.
 */
package com.solsavel.thundertransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThunderTransitProximityAlertTest.ProximityAlerts.class)
public class ThunderTransitProximityAlertTest extends ThunderTransitTestSupport {

	/** Records the proximity alerts handed to the LocationManager, and their removals. */
	@Implements(LocationManager.class)
	public static class ProximityAlerts extends ShadowLocationManager {
		/**
		 * Each entry holds lat, lon, radius and the PendingIntent, in that order, and drops the
		 * expiration. The lists are static so tests can read them without a shadow instance.
		 */
		static final List<Object[]> added = new ArrayList<Object[]>();
		static final List<PendingIntent> removed = new ArrayList<PendingIntent>();

		@Implementation
		protected void addProximityAlert(double lat, double lon, float radius, long expiration, PendingIntent intent) {
			added.add(new Object[] { lat, lon, radius, intent });
		}

		@Implementation
		protected void removeProximityAlert(PendingIntent intent) {
			removed.add(intent);
		}
	}

	@Before
	public void clear() {
		// The static lists outlive a test, so without clearing them the size checks would also
		// count earlier alerts.
		ProximityAlerts.added.clear();
		ProximityAlerts.removed.clear();
	}

	/** Saves Home and Work, opens the menu's proximity alert list, searches "Wo" and picks Work. */
	private static Activity AlertForWork() throws Exception {
		ThunderTransitFavoritesTest.SaveTwo();
		Activity list = FromMenu(R.id.setproximityalerttextView);
		assertEquals("Home\nWork", Texts(list.findViewById(R.id.realtimeroutedettablelayout)).trim());
		Activity found = ThunderTransitRouteScheduleTest.Search(list, "Wo");
		assertEquals("Work", Texts(found.findViewById(R.id.realtimeroutedettablelayout)).trim());
		Row(found, 0).performClick();
		return Next(found);
	}

	private static long AlertRows() {
		// Opens the app's database file directly and counts rows in proximityalerts, bypassing the
		// app's helper.
		return DatabaseUtils.queryNumEntries(RuntimeEnvironment.getApplication()
				.openOrCreateDatabase("thundertransit.db", 0, null), "proximityalerts");
	}

	private static void Save(Activity alert, String radius) {
		((TextView) alert.findViewById(R.id.paradiusedittext)).setText(radius);
		alert.findViewById(R.id.pasavebutton).performClick();
	}

	@Test
	public void favouriteOpensAlertScreenAndBackKeepsTheSearch() throws Exception {
		Activity alert = AlertForWork();
		Intent i = alert.getIntent();
		assertEquals(0, i.getIntExtra("ActivityFlag", -1));
		assertEquals("Work", i.getStringExtra("StopName"));
		assertEquals(48.43f, i.getFloatExtra("Latitude", 0), 0);
		// Work, the second saved favourite, arrives with PKID 2.
		assertEquals(2, i.getIntExtra("PKID", 0));
		// Back rebuilds the list from BrowseFavQuery, so the search and its single result survive.
		Activity back = Back(alert);
		assertEquals("Wo", back.getIntent().getStringExtra("BrowseFavQuery"));
		assertEquals("Work", Texts(back.findViewById(R.id.realtimeroutedettablelayout)).trim());
	}

	@Test
	public void radiusIsCheckedBeforeAnAlertIsSetAndLocationUpdatesEndWithTheScreen() throws Exception {
		Activity alert = AlertForWork();
		Save(alert, "");
		assertEquals("Please enter a radius", ShadowToast.getTextOfLatestToast());
		// A radius that is not a number fails with a toast, storing no row and registering no
		// alert.
		Save(alert, "near");
		assertEquals("Failed to set proximity alert", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AlertRows());
		assertEquals(0, ProximityAlerts.added.size());

		// Radius 150 stores one row and passes the favourite's coordinates and the radius to
		// addProximityAlert.
		Save(alert, "150");
		assertEquals("Proximity Alert successfully set for Stop : Work", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AlertRows());
		Object[] set = ProximityAlerts.added.get(0);
		assertEquals(48.43, (Double) set[0], 1e-5);
		assertEquals(-89.22, (Double) set[1], 1e-5);
		assertEquals(150f, (Float) set[2], 0);

		// A second save still leaves exactly one location listener, and destroying the screen
		// removes it.
		Save(alert, "200");
		LocationManager lm = (LocationManager) alert.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		Destroy(alert);
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void enteringNotifiesAndRemovesTheAlertLeavingDoesNot() throws Exception {
		Activity alert = AlertForWork();
		Save(alert, "150");
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		((PendingIntent) ProximityAlerts.added.get(0)[3]).send(context, 0,
				new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		// Entering removes the alert, posts the stop notification and deletes the stored row.
		WaitFor(() -> ProximityAlerts.removed.size() == 1);
		Notification near = shadowOf(nm).getNotification(111001);
		assertEquals("Proximity Alert. You are near Stop : Work", shadowOf(near).getBigText());
		assertEquals(0, AlertRows());

		// A leaving broadcast for another alert also removes an alert but posts nothing, so only
		// the first notification remains.
		context.sendBroadcast(new Intent("com.solsavel.ThunderTransitProximityIntentReceiver")
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false).putExtra("StopName", "Home")
				.putExtra("proximityid", 5));
		WaitFor(() -> ProximityAlerts.removed.size() == 2);
		assertNull(shadowOf(nm).getNotification(111005));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
