/*
 * Shows the saved favourites on a map: it reads every favourite, starting after pkid 0 with no
 * search text, and passes the cursor to AddPoints before closing the database.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.os.Bundle;

import stubs.MapStandInView;

/** The saved favourite locations on the map, labelled by name. */
public class ThunderTransitDisplayMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapStandInView map = new MapStandInView(this);
		setContentView(map);
		ThunderTransitDbUtilities dbobj = new ThunderTransitDbUtilities(this);
		dbobj.open();
		ThunderTransitRealTimeRouteMapActivity.AddPoints(map, dbobj.getfavoritesData(0, null));
		dbobj.close();
	}
}
