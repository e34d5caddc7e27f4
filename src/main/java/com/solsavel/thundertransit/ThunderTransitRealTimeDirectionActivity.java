/*
 * Lists a route's stored directions through getdirectionsData, whose rows hold title, tag and
 * pkid. Tapping a row opens the stops screen with the route and the direction tag from values[1]
 * and finishes this one; back opens the route selection screen.
 */
package com.solsavel.thundertransit;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Real-time arrivals: the stored directions of the route in the "RouteTag" extra. A direction
 * opens its stops.
 */
public class ThunderTransitRealTimeDirectionActivity extends ThunderTransitListActivity {

	private String RouteTag;
	private String RouteName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		ShowList("Real Time Arrivals : " + RouteName + " : Select Direction", "BrowseDirectionQuery", "Directions");
	}

	@Override
	protected Cursor QueryRows(ThunderTransitDbUtilities dbobj, int maxpid, String query) {
		return dbobj.getdirectionsData(RouteTag, maxpid, query);
	}

	@Override
	protected void BindRow(View row, final String[] values) {
		// The whole row is the tap target; BindRow calls no ShowIcon here, so both icons stay
		// hidden.
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.ThunderTransitLoadStopsActivity");
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", values[1]);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected Intent BackIntent() {
		return new Intent("com.solsavel.ThunderTransitRealTimeRouteSelectionActivity");
	}
}
