/*
 * Tests the route schedule menu entry and holds helpers that the other screen tests share. Search
 * retypes a list's search box, and Rows flattens a list's table. CheckRouteList checks paging and
 * search for any route list, and Items reads a spinner. Timetable opens the schedule web view, and
 * Html reads what it loaded. The main test walks from a route to its detail choices, then to two
 * timetables, then to the failure toast once the feed stops.
 */
package com.solsavel.thundertransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThunderTransitRouteScheduleTest extends ThunderTransitTestSupport {

	/** Types text in a list screen's search box, taps the search icon and opens the new list. */
	static Activity Search(Activity list, String text) throws Exception {
		((TextView) list.findViewById(R.id.searchrouteeditText)).setText(text);
		list.findViewById(R.id.searchrouteimageView).performClick();
		// A search starts a new list activity instead of filtering in place, so Next returns that
		// activity.
		return Next(list);
	}

	static String Rows(Activity list) {
		return Texts(list.findViewById(R.id.realtimeroutedettablelayout)).trim();
	}

	/**
	 * Opens a menu entry's route list and checks its header, its pages of 5, Load More, search,
	 * and a search that matches nothing; returns the list.
	 */
	static Activity CheckRouteList(int entry, String header) throws Exception {
		Activity list = FromMenu(entry);
		assertEquals(header, ((TextView) list.findViewById(R.id.realtimeroutestextView)).getText().toString());
		TableLayout table = (TableLayout) list.findViewById(R.id.realtimeroutedettablelayout);
		// The first page holds 5 rows; Load More appends the remaining 2 of the 7 routes to the
		// same table.
		assertEquals(5, table.getChildCount());
		assertTrue(Rows(list).startsWith("1 Mainline"));
		list.findViewById(R.id.loadmorerealtimeroutebutton).performClick();
		assertEquals(7, table.getChildCount());
		assertTrue(Rows(list).endsWith("10 Memorial"));
		assertEquals("6 Mission", Rows(Search(list, "Mission")));
		Activity none = Search(list, "Harbour Express");
		// A search with no match leaves an empty table and shows the "No Routes to load" toast.
		assertEquals(0, ((TableLayout) none.findViewById(R.id.realtimeroutedettablelayout)).getChildCount());
		assertEquals("No Routes to load", ShadowToast.getTextOfLatestToast());
		return list;
	}

	@Test
	public void routeListPagesAndSearches() throws Exception {
		CheckRouteList(R.id.routescheduletextView, "Route Schedule : Select Route");
	}

	@Test
	public void routeOpensItsScheduleChoicesAndTheChosenTimetableOrSaysItFailed() throws Exception {
		Activity list = FromMenu(R.id.routescheduletextView);
		Row(list, 0).performClick();
		Activity detail = Next(list);
		assertEquals("Route Name : 1 Mainline", ((TextView) detail.findViewById(R.id.RouteNametextView)).getText());
		assertEquals("[To Intercity, To Waterfront]", Items(detail, R.id.Routedirectionspinner));
		assertEquals("[Saturday, Weekday]", Items(detail, R.id.Routeserviceclassspinner));
		assertEquals("[Winter]", Items(detail, R.id.Routescheduleclassspinner));

		// With the default selections, To Intercity and Saturday, the timetable holds the 09:05
		// trip and not the weekday 06:00 one.
		Activity web = Timetable(detail);
		String saturday = Html(web);
		assertTrue(saturday, saturday.contains("<tr><td>09:05:00</td><td>09:17:00</td><td>09:30:00</td></tr></table>"));
		assertFalse(saturday.contains("06:00:00"));

		detail = Back(web);
		((Spinner) detail.findViewById(R.id.Routeserviceclassspinner)).setSelection(1);
		web = Timetable(detail);
		String weekday = Html(web);
		assertTrue(weekday, weekday.contains("<th>Waterfront Terminal</th><th>City Hall</th><th>Intercity Terminal</th>"));
		assertTrue(weekday, weekday.contains("<tr><td>06:00:00</td><td>06:12:00</td><td>06:25:00</td></tr>"));
		assertFalse(weekday.contains("06:43:00") || weekday.contains("09:05:00"));

		detail = Back(web);
		// With the feed stopped, the calendar load fails: a toast appears and no web screen is
		// started.
		feed.stop();
		detail.findViewById(R.id.buttonroutedetailscalendar).performClick();
		WaitFor(() -> "Failed to load schedule calendar".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	static String Items(Activity detail, int spinner) {
		Spinner s = (Spinner) detail.findViewById(spinner);
		String items = "";
		for (int i = 0; i < s.getCount(); i++) {
			items += (i > 0 ? ", " : "") + s.getItemAtPosition(i);
		}
		return "[" + items + "]";
	}

	/** Presses the schedule button and opens the web view screen that it starts. */
	static Activity Timetable(Activity detail) throws Exception {
		WaitFor(() -> true);
		detail.findViewById(R.id.buttonroutedetailscalendar).performClick();
		return Next(detail);
	}

	static String Html(Activity web) {
		// Reads the data string from the last loadDataWithBaseURL call on the screen's WebView.
		return shadowOf((WebView) ContentOf(web)).getLastLoadDataWithBaseURL().data;
	}
}
