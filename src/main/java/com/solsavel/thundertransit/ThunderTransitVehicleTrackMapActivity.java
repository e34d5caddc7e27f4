/*
 * Shows the vehicles stored for a route as labelled points. It reuses the route map's AddPoints on
 * the vehicle rows and titles the screen with the RouteName extra.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.os.Bundle;

import stubs.MapStandInView;

/** The stored vehicles of the route in the "RouteTag" extra on the map, labelled by vehicle id. */
public class ThunderTransitVehicleTrackMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Vehicle Tracking : " + getIntent().getStringExtra("RouteName"));
		MapStandInView map = new MapStandInView(this);
		setContentView(map);
		ThunderTransitDbUtilities dbobj = new ThunderTransitDbUtilities(this);
		dbobj.open();
		ThunderTransitRealTimeRouteMapActivity.AddPoints(map, dbobj.getvehiclesData(getIntent().getStringExtra("RouteTag")));
		// Closed only after AddPoints has read and closed the cursor.
		dbobj.close();
	}
}
