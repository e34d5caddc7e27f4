/*
 * Keeps the app's data in one SQLite file, whose tables are built from TABLES on first open. The
 * feed code swaps a route's rows wholesale through ReplaceRows, and the list screens page through
 * rows with the get...Data queries. Every paged query takes a maxpid and returns only rows with a
 * larger pkid, in pkid order, and its last column is that pkid, so a caller asks for the next page
 * by passing the last pkid it showed. The schedule queries fill the direction, service class and
 * schedule class choices and then one table of times.
 */
package com.solsavel.thundertransit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's SQLite store: routes, route configuration, schedules and vehicle positions fetched
 * from the feed, and the user's favourite locations and proximity alerts. Queries run between
 * open() and close(); the insert and delete members open and close the database themselves.
 */
public class ThunderTransitDbUtilities {

	private static final String DATABASE_NAME = "thundertransit.db";
	/**
	 * Each entry is the text that follows CREATE TABLE in onCreate. Every pkid is an INTEGER
	 * PRIMARY KEY, which SQLite fills on insert with a new rowid, normally one above the largest.
	 * Paging by maxpid and every ORDER BY pkid rely on this to return rows in the order they were
	 * inserted, such as a direction's stops in feed order.
	 */
	private static final String[] TABLES = {
			"routes (pkid INTEGER PRIMARY KEY, name TEXT, tag TEXT)",
			"stops (pkid INTEGER PRIMARY KEY, routetag TEXT, tag TEXT, title TEXT, lat REAL, lon REAL)",
			"directions (pkid INTEGER PRIMARY KEY, routetag TEXT, tag TEXT, title TEXT)",
			"directionstops (pkid INTEGER PRIMARY KEY, routetag TEXT, dirtag TEXT, stoptag TEXT)",
			"paths (pkid INTEGER PRIMARY KEY, routetag TEXT, path INTEGER, lat REAL, lon REAL)",
			"schedule (pkid INTEGER PRIMARY KEY, routetag TEXT, direction TEXT, serviceclass TEXT,"
					+ " scheduleclass TEXT, trip INTEGER, stoptitle TEXT, time TEXT)",
			"vehicles (pkid INTEGER PRIMARY KEY, routetag TEXT, vehicleid TEXT, lat REAL, lon REAL,"
					+ " loggedtime INTEGER)",
			"proximityalerts (pkid INTEGER PRIMARY KEY, stopname TEXT)",
			"favorites (pkid INTEGER PRIMARY KEY, name TEXT, lat REAL, lon REAL)" };

	private final DatabaseHelper helper;
	/**
	 * Set by open() and shared by every query, so a query made before open() meets a null field.
	 */
	private SQLiteDatabase db;

	public ThunderTransitDbUtilities(Context context) {
		helper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// With version 1, SQLiteOpenHelper calls onCreate only when the database file does not
			// exist yet.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String table : TABLES) {
				db.execSQL("CREATE TABLE " + table);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ThunderTransitDbUtilities open() {
		// getWritableDatabase creates the file and its tables on the first call; returning this
		// allows a call to be chained.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Cursors returned by the queries read through the same database, so callers read and
		// close them before this call, as LoadRows and Preparehtmlschedule do.
		helper.close();
	}

	/** Deletes the rows matching where and inserts rows in their place, in one transaction. */
	public void ReplaceRows(String table, String where, String[] whereArgs, List<ContentValues> rows) {
		// The delete and the inserts commit together: if anything throws before
		// setTransactionSuccessful, endTransaction rolls everything back and the old rows stay. A
		// null where deletes every row of the table, and an empty rows list leaves no matching
		// rows at all.
		db.beginTransaction();
		try {
			db.delete(table, where, whereArgs);
			for (ContentValues row : rows) {
				// insert returns -1 for a row that fails instead of throwing, so that row is
				// skipped and the others still commit.
				db.insert(table, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static String Like(String query) {
		// A null query gives "%%", which matches any non-null text. A % or _ typed into query
		// still acts as a LIKE wildcard, and SQLite's LIKE ignores ASCII case.
		return "%" + (query == null ? "" : query) + "%";
	}

	/** Routes after maxpid whose name holds query (null: all): name, tag, pkid. */
	public Cursor getroutesData(int maxpid, String query) {
		// maxpid is bound as text, but because it is compared with the INTEGER pkid column SQLite
		// converts it to a number, so 10 > 9 holds. A maxpid of 0 returns every matching route,
		// since rowids start at 1.
		return db.rawQuery("SELECT name, tag, pkid FROM routes WHERE pkid > ? AND name LIKE ? ORDER BY pkid",
				new String[] { String.valueOf(maxpid), Like(query) });
	}

	/** Directions of a route after maxpid whose title holds query: title, tag, pkid. */
	public Cursor getdirectionsData(String routetag, int maxpid, String query) {
		return db.rawQuery("SELECT title, tag, pkid FROM directions WHERE routetag = ? AND pkid > ?"
				+ " AND title LIKE ? ORDER BY pkid", new String[] { routetag, String.valueOf(maxpid), Like(query) });
	}

	/** Stops of one direction in their order, after maxpid: title, tag, lat, lon, pkid. */
	public Cursor getstopsData(String routetag, String dirtag, int maxpid, String query) {
		// Order and paging follow the pkid of directionstops, so rows come in the direction's stop
		// order and the next page starts after the last stop shown. The inner join drops a
		// direction stop that has no stop row with the same route and tag.
		return db.rawQuery("SELECT s.title, s.tag, s.lat, s.lon, d.pkid FROM directionstops d JOIN stops s"
				+ " ON s.routetag = d.routetag AND s.tag = d.stoptag WHERE d.routetag = ? AND d.dirtag = ?"
				+ " AND d.pkid > ? AND s.title LIKE ? ORDER BY d.pkid",
				new String[] { routetag, dirtag, String.valueOf(maxpid), Like(query) });
	}

	/** Every stop of a route: title, lat, lon. */
	public Cursor getroutestopsData(String routetag) {
		return db.rawQuery("SELECT title, lat, lon FROM stops WHERE routetag = ? ORDER BY pkid",
				new String[] { routetag });
	}

	/** The points of a route's paths in order: path number, lat, lon. */
	public Cursor getroutepathsData(String routetag) {
		return db.rawQuery("SELECT path, lat, lon FROM paths WHERE routetag = ? ORDER BY pkid",
				new String[] { routetag });
	}

	public Cursor getroutesscheduleDirection(String routetag) {
		return ScheduleValues("direction", routetag);
	}

	public Cursor getroutesscheduleDirectionCount(String routetag) {
		return ScheduleValuesCount("direction", routetag);
	}

	public Cursor getroutesscheduleServiceClass(String routetag) {
		return ScheduleValues("serviceclass", routetag);
	}

	public Cursor getroutesscheduleServiceClassCount(String routetag) {
		return ScheduleValuesCount("serviceclass", routetag);
	}

	public Cursor getroutesscheduleClass(String routetag) {
		return ScheduleValues("scheduleclass", routetag);
	}

	public Cursor getroutesscheduleClassCount(String routetag) {
		return ScheduleValuesCount("scheduleclass", routetag);
	}

	/** The distinct values of one schedule column for a route, in alphabetical order. */
	private Cursor ScheduleValues(String column, String routetag) {
		// column goes into the SQL text rather than being bound, because SQL cannot bind a column
		// name; the public callers above pass only fixed column names.
		return db.rawQuery("SELECT DISTINCT " + column + " FROM schedule WHERE routetag = ? ORDER BY " + column,
				new String[] { routetag });
	}

	private Cursor ScheduleValuesCount(String column, String routetag) {
		// Returns one row with one number, which is 0 when the route has no schedule rows.
		return db.rawQuery("SELECT COUNT(DISTINCT " + column + ") FROM schedule WHERE routetag = ?",
				new String[] { routetag });
	}

	/** One schedule table, trip by trip: trip, stop title, time. A null choice matches nothing. */
	public Cursor getscheduleData(String routetag, String direction, String serviceclass, String scheduleclass) {
		// Ordering by trip and then pkid keeps each trip's stops in the order they were stored,
		// which Preparehtmlschedule needs so that cells line up under its header.
		return db.rawQuery("SELECT trip, stoptitle, time FROM schedule WHERE routetag = ? AND direction = ?"
				+ " AND serviceclass = ? AND scheduleclass = ? ORDER BY trip, pkid",
				new String[] { routetag, "" + direction, "" + serviceclass, "" + scheduleclass });
	}

	/** The vehicles last fetched for a route: vehicle id, lat, lon. */
	public Cursor getvehiclesData(String routetag) {
		return db.rawQuery("SELECT vehicleid, lat, lon FROM vehicles WHERE routetag = ? ORDER BY pkid",
				new String[] { routetag });
	}

	/** Number of stored vehicles of a route, and when they were fetched in epoch ms. */
	public Cursor getaggVehicleTrackingData(String routetag) {
		// Always returns one row: with no vehicles, COUNT(*) is 0 and MAX(loggedtime) is NULL.
		return db.rawQuery("SELECT COUNT(*), MAX(loggedtime) FROM vehicles WHERE routetag = ?",
				new String[] { routetag });
	}

	public long insertProximityAlertRow(String stopname) {
		ContentValues values = new ContentValues();
		values.put("stopname", stopname);
		// Returns the new pkid, or -1 if the insert fails.
		return Insert("proximityalerts", values);
	}

	public Cursor getmaxidProximityAlert() {
		// Returns one row, whose value is NULL when no alert is stored.
		return db.rawQuery("SELECT MAX(pkid) FROM proximityalerts", null);
	}

	public void deleteProximityAlert(int pkid) {
		Delete("proximityalerts", pkid);
	}

	public long insertFavoriteLocation(String name, float lat, float lon) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("lat", lat);
		values.put("lon", lon);
		return Insert("favorites", values);
	}

	/** Favourites after maxpid whose name holds query: name, lat, lon, pkid. */
	public Cursor getfavoritesData(int maxpid, String query) {
		return db.rawQuery("SELECT name, lat, lon, pkid FROM favorites WHERE pkid > ? AND name LIKE ? ORDER BY pkid",
				new String[] { String.valueOf(maxpid), Like(query) });
	}

	public void deleteFavoriteLocation(int pkid) {
		Delete("favorites", pkid);
	}

	/**
	 * Opens the database around a single statement, so it needs no earlier open(). Its closing
	 * call also closes the database that the queries share, so cursors from those queries are
	 * finished first.
	 */
	private long Insert(String table, ContentValues values) {
		open();
		long id = db.insert(table, null, values);
		close();
		return id;
	}

	private void Delete(String table, int pkid) {
		open();
		db.delete(table, "pkid = ?", new String[] { String.valueOf(pkid) });
		close();
	}
}
