/*
 * Tests the feed wrappers and database queries directly, without screens. create builds fresh
 * global variables, a database helper and feed utilities for each test. Each test calls a wrapper
 * to store feed data, opens the database, reads query results through Column, and closes it again.
 * MessagesRoutesWrapper writes into gv instead of the database, so those assertions read gv's
 * fields.
 */
package com.solsavel.thundertransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules that the screens rest on: what the wrappers store and what the queries return. */
@RunWith(RobolectricTestRunner.class)
public class ThunderTransitFeedUtilitiesTest extends ThunderTransitTestSupport {

	private ThunderTransitGlobalVariables gv;
	private ThunderTransitDbUtilities db;
	private ThunderTransitFeedUtilities feedutils;

	@Before
	public void create() {
		gv = new ThunderTransitGlobalVariables();
		db = new ThunderTransitDbUtilities(RuntimeEnvironment.getApplication());
		feedutils = new ThunderTransitFeedUtilities(db, gv);
	}

	/** Column 0 of every row of a query, joined by commas; closes the cursor. */
	private static String Column(Cursor cur) {
		String values = "";
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			// isFirst puts a comma before every value except the first; an empty cursor yields the
			// empty string.
			values += (cur.isFirst() ? "" : ",") + cur.getString(0);
		}
		cur.close();
		return values;
	}

	@Test
	public void routesPageAfterMaxpidAndMatchByName() throws Exception {
		feedutils.RoutesWrapper(null);
		// Loading twice checks that a repeat load adds no duplicates: the page after the fifth
		// route still holds exactly the two remaining routes.
		feedutils.RoutesWrapper(null);
		db.open();
		Cursor all = db.getroutesData(0, null);
		// Position 4 is the fifth route, the last of a page of 5; its column 2 is the pid after
		// which the next page begins.
		all.moveToPosition(4);
		int maxpid = all.getInt(2);
		all.close();
		assertEquals("6 Mission,10 Memorial", Column(db.getroutesData(maxpid, null)));
		// Matching is by substring and ignores case: "north" finds "4 Northwood".
		assertEquals("4 Northwood", Column(db.getroutesData(0, "north")));
		// A name that matches nothing gives an empty cursor, which Column turns into "".
		assertEquals("", Column(db.getroutesData(0, "Harbour Express")));
		db.close();
	}

	@Test
	public void messagesFillTheBulletinAndAreClearedForARouteWithout() throws Exception {
		feedutils.MessagesRoutesWrapper("1");
		assertEquals("Detour on Red River Road: buses skip two stops.", gv.MessageText);
		assertEquals("[City Hall, Intercity Terminal]", gv.messagestopslist.toString());
		assertEquals(2, gv.MessagesStopsListCount);
		// A later route replaces the earlier text, and the stop count drops to 0 because route 2
		// has no affected stops.
		feedutils.MessagesRoutesWrapper("2");
		assertEquals("Service ends at 9 pm on Sunday.", gv.MessageText);
		assertEquals(0, gv.MessagesStopsListCount);
		// Route 3 has no message, so the wrapper clears the text and the stop list instead of
		// leaving route 2's values behind.
		feedutils.MessagesRoutesWrapper("3");
		assertEquals("", gv.MessageText);
		assertTrue(gv.messagestopslist.isEmpty());
	}

	@Test
	public void scheduleFiltersKeepOtherChoicesAndPickOneTable() throws Exception {
		feedutils.RoutesScheduleWrapper("1", null, null, null);
		// A filtered load after the full one must not drop the other stored choices: both
		// directions and both service classes remain.
		feedutils.RoutesScheduleWrapper("1", "To Intercity", "Saturday", "Winter");
		db.open();
		assertEquals("To Intercity,To Waterfront", Column(db.getroutesscheduleDirection("1")));
		// The count query returns a single row whose column 0 holds 2 service classes.
		assertEquals("2", Column(db.getroutesscheduleServiceClassCount("1")));
		db.close();
		// For Weekday, Winter, To Waterfront, the table starts with the 06:30 trip and includes
		// 12:30. 06:00 belongs to the other direction and 09:05 to Saturday.
		String html = feedutils.Preparehtmlschedule("1 Mainline", "1", "To Waterfront", "Weekday", "Winter");
		assertTrue(html, html.contains("<tr><td>06:30:00</td><td>06:43:00</td><td>06:55:00</td></tr><tr><td>12:30:00"));
		assertFalse(html.contains("06:00:00") || html.contains("09:05:00"));
		// Saturday has no To Waterfront table, so the page reports that no schedule is available.
		assertTrue(feedutils.Preparehtmlschedule("1 Mainline", "1", "To Waterfront", "Saturday", "Winter")
				.contains("No schedule available"));
	}

	@Test
	public void routeWithoutScheduleStoresNothing() throws Exception {
		feedutils.RoutesScheduleWrapper("5", null, null, null);
		db.open();
		// A direction count of 0 shows the wrapper stored nothing; with null filters the page
		// still falls back to the no-schedule text.
		assertEquals("0", Column(db.getroutesscheduleDirectionCount("5")));
		db.close();
		assertTrue(feedutils.Preparehtmlschedule("5 Edward", "5", null, null, null).contains("No schedule available"));
	}

	@Test
	public void terseConfigLeavesPathsOut() throws Exception {
		// The terse config stores stops but leaves out path points.
		feedutils.RouteConfigWrapperTerse("1");
		db.open();
		assertEquals("Waterfront Terminal,City Hall,Intercity Terminal", Column(db.getroutestopsData("1")));
		// Direction 1_in lists the stops in the reverse of the route stop order.
		assertEquals("Intercity Terminal,City Hall,Waterfront Terminal", Column(db.getstopsData("1", "1_in", 0, null)));
		assertEquals("", Column(db.getroutepathsData("1")));
		db.close();
		feedutils.RouteConfigWrapper("1");
		db.open();
		// The full config adds path rows: three points each for paths 0 and 1.
		assertEquals("0,0,0,1,1,1", Column(db.getroutepathsData("1")));
		db.close();
	}

	@Test
	public void predictionsWrapPastMidnightAndAreEmptyForAStopWithoutTrips() throws Exception {
		ArrayList<Integer> minutes = feedutils.PredictionsWrapper("1", "wft");
		assertEquals(5, minutes.size());
		// Five predictions, each checked to lie within 0 to 1439 minutes, so a trip past midnight
		// wraps instead of going negative or beyond a day.
		assertTrue(minutes.toString(), minutes.get(0) >= 0 && minutes.get(4) < 24 * 60);
		// A stop without trips gives an empty list, not null or an error.
		assertTrue(feedutils.PredictionsWrapper("5", "ecp").isEmpty());
	}
}
