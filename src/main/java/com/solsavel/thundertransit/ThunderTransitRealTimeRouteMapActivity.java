/*
 * Draws a route from the local database on a map view. onCreate opens ThunderTransitDbUtilities
 * and walks the route's path rows, joining consecutive points that share a path id with lines. It
 * then hands the route's stop rows to AddPoints, which marks and labels each row and closes its
 * cursor. AddPoints is static so that the vehicle tracking map can reuse it for vehicle rows.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import stubs.MapStandInView;

/** The stored paths and stops of the route in the "RouteTag" extra, on the map. */
public class ThunderTransitRealTimeRouteMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapStandInView map = new MapStandInView(this);
		setContentView(map);
		String RouteTag = getIntent().getStringExtra("RouteTag");
		ThunderTransitDbUtilities dbobj = new ThunderTransitDbUtilities(this);
		dbobj.open();
		Cursor curpaths = dbobj.getroutepathsData(RouteTag);
		// Consecutive points of the same path are joined by a line.
		int lastpath = -1;
		double lastlat = 0, lastlon = 0;
		for (curpaths.moveToFirst(); !curpaths.isAfterLast(); curpaths.moveToNext()) {
			// With rows (0,a), (0,b), (1,c), (1,d) this draws a-b and c-d but never b-c, because
			// the first row of path 1 only starts a new chain.
			if (curpaths.getInt(0) == lastpath) {
				map.addLine(lastlat, lastlon, curpaths.getDouble(1), curpaths.getDouble(2));
			}
			lastpath = curpaths.getInt(0);
			lastlat = curpaths.getDouble(1);
			lastlon = curpaths.getDouble(2);
		}
		curpaths.close();
		AddPoints(map, dbobj.getroutestopsData(RouteTag));
		// The database is closed only after both cursors have been read and closed.
		dbobj.close();
	}

	/** Puts each row of cur on the map: column 0 its label, 1 its latitude, 2 its longitude. */
	static void AddPoints(MapStandInView map, Cursor cur) {
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			map.addPoint(cur.getDouble(1), cur.getDouble(2), cur.getString(0));
		}
		cur.close();
	}
}
