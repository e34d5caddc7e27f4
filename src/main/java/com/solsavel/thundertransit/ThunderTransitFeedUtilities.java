/*
 * Turns feed answers into table rows. Fetch runs one command and parses its XML, Children walks
 * element children by name, and Values builds rows, which Store or RouteConfig hands to
 * ReplaceRows so that a route's old rows are swapped for the new ones in one transaction per
 * table. Every fetch and parse finishes before the database is opened, so a failed request throws
 * out of the wrapper and leaves stored rows as they were. MessagesRoutesWrapper writes its result
 * into the shared ThunderTransitGlobalVariables, PredictionsWrapper returns its result, and
 * Preparehtmlschedule only reads what RoutesScheduleWrapper stored.
 */
package com.solsavel.thundertransit;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the transit XML feed over HTTP (commands routeList, routeConfig, schedule, messages,
 * vehicleLocations, predictions) and stores what it reads through ThunderTransitDbUtilities.
 * Each wrapper opens and closes the database itself.
 */
public class ThunderTransitFeedUtilities {

	private final ThunderTransitDbUtilities dbobj;
	private final ThunderTransitGlobalVariables gvref;

	public ThunderTransitFeedUtilities(ThunderTransitDbUtilities dbobj, ThunderTransitGlobalVariables gvref) {
		this.dbobj = dbobj;
		this.gvref = gvref;
	}

	/** Runs one feed command and returns the body element of its answer. */
	private Element Fetch(String command) throws Exception {
		// command already carries its own parameters, built by Param. Both timeouts are 20
		// seconds, and a timeout, an HTTP error status or malformed XML throws to the caller.
		HttpURLConnection con = (HttpURLConnection) new URL(gvref.FeedURL + "&command=" + command).openConnection();
		con.setConnectTimeout(20000);
		con.setReadTimeout(20000);
		try {
			InputStream in = con.getInputStream();
			try {
				// The stream and the connection are closed whether parsing succeeds or throws.
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}

	private static String Param(String name, String value) throws Exception {
		// The value is URL-encoded as UTF-8, so a tag that holds spaces or & still reaches the
		// feed as a single parameter.
		return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
	}

	/** The child elements of parent with the given name. */
	private static List<Element> Children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		// Only direct children are scanned; deeper elements with the same name are reached by
		// calling this again on each child, as the wrappers do.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				children.add((Element) n);
			}
		}
		return children;
	}

	/** A row from column, value pairs; SQLite's column types turn the text into numbers. */
	private static ContentValues Values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Pairs must alternate name and value. Every value becomes text, so Values("trip", 3)
			// stores "3", which the INTEGER trip column keeps as the number 3.
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return values;
	}

	private void Store(String table, String where, String[] whereArgs, List<ContentValues> rows) {
		// The database is closed even when ReplaceRows throws.
		dbobj.open();
		try {
			dbobj.ReplaceRows(table, where, whereArgs, rows);
		} finally {
			dbobj.close();
		}
	}

	/** Stores the feed's route list in place of the stored one; a tag keeps that route alone. */
	public void RoutesWrapper(String tag) throws Exception {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Element route : Children(Fetch("routeList"), "route")) {
			if (tag == null || tag.equals(route.getAttribute("tag"))) {
				rows.add(Values("name", route.getAttribute("title"), "tag", route.getAttribute("tag")));
			}
		}
		// The null where makes ReplaceRows empty the whole routes table before inserting, which is
		// why a tag leaves only that route stored.
		Store("routes", null, null, rows);
	}

	/** Reads a route's messages into MessageText and the names of the stops they name. */
	public void MessagesRoutesWrapper(String tag) throws Exception {
		// The shared fields are cleared before the fetch, so if it throws they read as empty
		// instead of still showing the previous route's bulletin.
		gvref.MessageText = "";
		gvref.messagestopslist = new ArrayList<String>();
		gvref.MessagesStopsListCount = 0;
		String text = "";
		for (Element route : Children(Fetch("messages" + Param("r", tag)), "route")) {
			for (Element message : Children(route, "message")) {
				for (Element configured : Children(message, "routeConfiguredForMessage")) {
					for (Element stop : Children(configured, "stop")) {
						gvref.messagestopslist.add(stop.getAttribute("title"));
					}
				}
				for (Element t : Children(message, "text")) {
					// Texts are trimmed and joined with a blank line, so the texts "A" and "B"
					// become "A\n\nB".
					text += (text.length() > 0 ? "\n\n" : "") + t.getTextContent().trim();
				}
			}
		}
		gvref.MessageText = text;
		// The count is set last, from the final size of the list.
		gvref.MessagesStopsListCount = gvref.messagestopslist.size();
	}

	public void RouteConfigWrapper(String tag) throws Exception {
		RouteConfig(tag, false);
	}

	/** As RouteConfigWrapper, without the route's paths. */
	public void RouteConfigWrapperTerse(String tag) throws Exception {
		RouteConfig(tag, true);
	}

	private void RouteConfig(String tag, boolean terse) throws Exception {
		// get(0) throws when the answer holds no route element, which happens before anything is
		// stored.
		Element route = Children(Fetch("routeConfig" + Param("r", tag) + (terse ? "&terse" : "")), "route").get(0);
		List<ContentValues> stops = new ArrayList<ContentValues>();
		List<ContentValues> directions = new ArrayList<ContentValues>();
		List<ContentValues> directionstops = new ArrayList<ContentValues>();
		List<ContentValues> paths = new ArrayList<ContentValues>();
		for (Element stop : Children(route, "stop")) {
			stops.add(Values("routetag", tag, "tag", stop.getAttribute("tag"), "title", stop.getAttribute("title"),
					"lat", stop.getAttribute("lat"), "lon", stop.getAttribute("lon")));
		}
		for (Element direction : Children(route, "direction")) {
			directions.add(Values("routetag", tag, "tag", direction.getAttribute("tag"), "title",
					direction.getAttribute("title")));
			for (Element stop : Children(direction, "stop")) {
				directionstops.add(Values("routetag", tag, "dirtag", direction.getAttribute("tag"), "stoptag",
						stop.getAttribute("tag")));
			}
		}
		List<Element> pathlist = Children(route, "path");
		// p is the path's 0-based position in the answer. It is stored with every point so that
		// the points of separate paths can be told apart when they are read back.
		for (int p = 0; p < pathlist.size(); p++) {
			for (Element point : Children(pathlist.get(p), "point")) {
				paths.add(Values("routetag", tag, "path", p, "lat", point.getAttribute("lat"), "lon",
						point.getAttribute("lon")));
			}
		}
		String[] args = { tag };
		// Each ReplaceRows is its own transaction, so a failure partway through leaves the earlier
		// tables refreshed and the later ones as they were.
		dbobj.open();
		try {
			dbobj.ReplaceRows("stops", "routetag = ?", args, stops);
			dbobj.ReplaceRows("directions", "routetag = ?", args, directions);
			dbobj.ReplaceRows("directionstops", "routetag = ?", args, directionstops);
			// When terse is set, paths stored by an earlier full fetch stay in place.
			if (!terse) {
				dbobj.ReplaceRows("paths", "routetag = ?", args, paths);
			}
		} finally {
			dbobj.close();
		}
	}

	/**
	 * Stores a route's schedule tables; a non-null direction, service class or schedule class
	 * limits the refresh to the tables of that choice, and the others stay stored.
	 */
	public void RoutesScheduleWrapper(String tag, String direction, String serviceclass, String scheduleclass)
			throws Exception {
		String[] columns = { "direction", "serviceclass", "scheduleclass" };
		String[] choice = { direction, serviceclass, scheduleclass };
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// trip counts tr rows across all chosen tables of this fetch, starting at 1, so trip
		// numbers never repeat within one store and 0 never occurs; Preparehtmlschedule uses 0 as
		// its mark for no rows.
		int trip = 0;
		for (Element table : Children(Fetch("schedule" + Param("r", tag)), "route")) {
			String[] values = { table.getAttribute("direction"), table.getAttribute("serviceClass"),
					table.getAttribute("scheduleClass") };
			boolean chosen = true;
			for (int i = 0; i < 3; i++) {
				// A null choice accepts any value, and a table is kept only when each non-null
				// choice equals the matching attribute.
				chosen &= choice[i] == null || choice[i].equals(values[i]);
			}
			if (!chosen) {
				continue;
			}
			HashMap<String, String> titles = new HashMap<String, String>();
			for (Element header : Children(table, "header")) {
				for (Element stop : Children(header, "stop")) {
					// Maps a stop tag to the stop's title in the header, so each stored time
					// carries a readable stop title.
					titles.put(stop.getAttribute("tag"), stop.getTextContent());
				}
			}
			for (Element tr : Children(table, "tr")) {
				trip++;
				for (Element stop : Children(tr, "stop")) {
					rows.add(Values("routetag", tag, "direction", values[0], "serviceclass", values[1],
							"scheduleclass", values[2], "trip", trip, "stoptitle", titles.get(stop.getAttribute("tag")),
							"time", stop.getTextContent()));
				}
			}
		}
		String where = "routetag = ?";
		List<String> args = new ArrayList<String>();
		args.add(tag);
		for (int i = 0; i < 3; i++) {
			if (choice[i] != null) {
				where += " AND " + columns[i] + " = ?";
				args.add(choice[i]);
			}
		}
		// The delete uses the same choices as the filter above, so only the tables being refreshed
		// are removed. With only direction D given, where is "routetag = ? AND direction = ?" and
		// the args are tag and D.
		Store("schedule", where, args.toArray(new String[0]), rows);
	}

	/** The stored schedule table of one choice as an HTML page: a column a stop, a row a trip. */
	public String Preparehtmlschedule(String name, String tag, String direction, String serviceclass,
			String scheduleclass) {
		String header = "";
		StringBuilder rows = new StringBuilder();
		// trip is the trip being read and first is the first trip seen; both start at 0, which no
		// stored trip has.
		int trip = 0, first = 0;
		dbobj.open();
		try {
			Cursor cur = dbobj.getscheduleData(tag, direction, serviceclass, scheduleclass);
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				// A new trip number starts a row. Its "</tr><tr>" closes the previous row, or the
				// header row on the first trip, so the page can wrap header and rows in a single
				// opening and closing tr.
				if (cur.getInt(0) != trip) {
					trip = cur.getInt(0);
					first = first == 0 ? trip : first;
					rows.append("</tr><tr>");
				}
				// Header cells come only from the first trip's stops, so the columns line up only
				// when every trip lists the same stops in the same order.
				if (trip == first) {
					header += "<th>" + TextUtils.htmlEncode(cur.getString(1)) + "</th>";
				}
				rows.append("<td>").append(TextUtils.htmlEncode(cur.getString(2))).append("</td>");
			}
			cur.close();
		} finally {
			dbobj.close();
		}
		String html = "<html><body><h3>Route Name : " + TextUtils.htmlEncode(name) + "</h3>";
		// first is still 0 only when the cursor had no rows.
		if (first == 0) {
			return html + "<p>No schedule available</p></body></html>";
		}
		// For two trips over stops A and B, the table is a header row of A and B followed by one
		// row of two times for each trip.
		return html + "<p>" + TextUtils.htmlEncode(direction + " - " + serviceclass + " - " + scheduleclass)
				+ "</p><table border=\"1\"><tr>" + header + rows + "</tr></table></body></html>";
	}

	/** Stores the positions of a route's vehicles, stamped with the time of the fetch. */
	public void VehicleTrackingWrapper(String tag) throws Exception {
		// All rows get one timestamp, so MAX(loggedtime) in getaggVehicleTrackingData gives the
		// time of the last fetch.
		long now = System.currentTimeMillis();
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Element vehicle : Children(Fetch("vehicleLocations" + Param("r", tag) + "&t=0"), "vehicle")) {
			rows.add(Values("routetag", tag, "vehicleid", vehicle.getAttribute("id"), "lat", vehicle.getAttribute("lat"),
					"lon", vehicle.getAttribute("lon"), "loggedtime", now));
		}
		// The route's old positions are deleted as the new ones are inserted, so vehicles missing
		// from this answer disappear from the table.
		Store("vehicles", "routetag = ?", new String[] { tag }, rows);
	}

	/** Minutes to the coming arrivals at a stop of a route, soonest first. */
	public ArrayList<Integer> PredictionsWrapper(String tag, String stoptag) throws Exception {
		ArrayList<Integer> minutes = new ArrayList<Integer>();
		for (Element predictions : Children(Fetch("predictions" + Param("r", tag) + Param("s", stoptag)), "predictions")) {
			for (Element direction : Children(predictions, "direction")) {
				for (Element prediction : Children(direction, "prediction")) {
					// Predictions from every direction are merged into one list. A minutes value
					// that is not an integer throws NumberFormatException, and the whole call
					// fails.
					minutes.add(Integer.valueOf(prediction.getAttribute("minutes")));
				}
			}
		}
		// Sorted ascending across directions, so 12 from one direction and 3 from another become
		// [3, 12].
		Collections.sort(minutes);
		return minutes;
	}
}
