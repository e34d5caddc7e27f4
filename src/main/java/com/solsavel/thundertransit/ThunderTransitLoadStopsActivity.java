/*
 * Lists the stops of one direction of a route, using the route tag, name and direction tag from
 * its intent, through getstopsData, whose rows come in the direction's stop order. The first icon
 * fetches predictions under a progress dialog and shows them in an alert only when the fetch
 * succeeds. The second icon passes the stop's name and position, the route and the search text to
 * the proximity alert screen and finishes this one. Back returns to the direction list of the same
 * route.
 */
package com.solsavel.thundertransit;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Real-time arrivals: the stops of one direction of a route, searchable by the "BrowseStopQuery"
 * extra. A stop's first icon shows the minutes to its coming arrivals; its second opens the
 * proximity alert screen for it.
 */
public class ThunderTransitLoadStopsActivity extends ThunderTransitListActivity {

	private String RouteTag;
	private String RouteName;
	private String RouteDirection;
	/**
	 * Written by the background work and read by the alert afterwards; AsyncTask runs
	 * onPostExecute after doInBackground ends, so the alert sees the new list.
	 */
	private ArrayList<Integer> Arrivals = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		RouteDirection = getIntent().getStringExtra("RouteDirection");
		ShowList("Real Time Arrivals : " + RouteName + " : Select Stop", "BrowseStopQuery", "Stops");
	}

	@Override
	protected Cursor QueryRows(ThunderTransitDbUtilities dbobj, int maxpid, String query) {
		return dbobj.getstopsData(RouteTag, RouteDirection, maxpid, query);
	}

	/** values: stop title, stop tag, latitude, longitude, pkid. */
	@Override
	protected void BindRow(View row, final String[] values) {
		ShowIcon(row, R.id.realtimeroutemaprowimageView, new OnClickListener() {
			public void onClick(View v) {
				Arrivals = new ArrayList<Integer>();
				Load("Loading Arrival Times..Please Wait", new Callable<Object>() {
					public Object call() throws Exception {
						Arrivals = new ThunderTransitFeedUtilities(new ThunderTransitDbUtilities(
								ThunderTransitLoadStopsActivity.this), gvref).PredictionsWrapper(RouteTag, values[1]);
						return null;
					}
				}, new Runnable() {
					public void run() {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(ThunderTransitLoadStopsActivity.this);
						alertDialog.setTitle("Arrivals at : " + values[0]);
						// An empty list gives the no-arrivals text; otherwise [3, 12] reads "Next
						// arrivals in : 3, 12 minutes".
						alertDialog.setMessage(Arrivals.isEmpty() ? "No arrivals predicted"
								: "Next arrivals in : " + TextUtils.join(", ", Arrivals) + " minutes");
						alertDialog.setPositiveButton("OK", null);
						alertDialog.create().show();
					}
				});
			}
		});
		ShowIcon(row, R.id.realtimeroutedirectionrowimageView, new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.ThunderTransitProximityAlertActivity");
				i.putExtra("ActivityFlag", 1);
				i.putExtra("StopName", values[0]);
				// values[2] and values[3] are the stop's latitude and longitude, read from the
				// cursor as text and parsed back into floats for the extras.
				i.putExtra("Latitude", Float.parseFloat(values[2]));
				i.putExtra("Longitude", Float.parseFloat(values[3]));
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", RouteDirection);
				i.putExtra("BrowseStopQuery", Query);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected Intent BackIntent() {
		// Back goes to the direction list, with the route extras it needs to query the same route
		// again.
		Intent i = new Intent("com.solsavel.ThunderTransitRealTimeDirectionActivity");
		i.putExtra("RouteTag", RouteTag);
		i.putExtra("RouteName", RouteName);
		return i;
	}
}
