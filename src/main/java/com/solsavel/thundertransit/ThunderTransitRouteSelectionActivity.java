/*
 * Lists stored routes through ThunderTransitListActivity's shared flow. ShowList supplies the
 * header, the search extra and the noun, and QueryRows returns one page of routes after maxpid
 * that match the query. BindRow makes each row fetch that route's schedule in the background under
 * a progress dialog, then open the detail selection screen.
 */
package com.solsavel.thundertransit;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.concurrent.Callable;

/**
 * Route schedule: the stored routes, searchable by the "RouteName" extra. A route loads its
 * schedule from the feed, then opens the route detail selection for it.
 */
public class ThunderTransitRouteSelectionActivity extends ThunderTransitListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowList("Route Schedule : Select Route", "RouteName", "Routes");
	}

	@Override
	protected Cursor QueryRows(ThunderTransitDbUtilities dbobj, int maxpid, String query) {
		return dbobj.getroutesData(maxpid, query);
	}

	@Override
	protected void BindRow(View row, final String[] values) {
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Load("Loading Route Schedule..Please Wait", new Callable<Object>() {
					public Object call() throws Exception {
						// Runs inside Load with its own ThunderTransitDbUtilities. The null
						// filters ask for the route's whole schedule, which fills the direction
						// and class spinners on the next screen.
						new ThunderTransitFeedUtilities(new ThunderTransitDbUtilities(
								ThunderTransitRouteSelectionActivity.this), gvref).RoutesScheduleWrapper(values[1], null, null, null);
						return null;
					}
				}, new Runnable() {
					// Runs once the load has finished; finish drops this list so the detail screen
					// replaces it.
					public void run() {
						Intent i = new Intent("com.solsavel.ThunderTransitRouteDetailSelectionActivity");
						i.putExtra("RouteName", values[0]);
						i.putExtra("RouteTag", values[1]);
						startActivity(i);
						finish();
					}
				});
			}
		});
	}
}
