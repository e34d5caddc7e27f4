/*
 * Lists saved favourite locations through ThunderTransitListActivity's page-and-search flow and
 * makes each row open the proximity alert screen for that location. The current search is passed
 * along as well, so Back from the alert screen can rebuild this list with the same filter.
 */
package com.solsavel.thundertransit;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Proximity alert: the saved favourite locations, searchable by the "BrowseFavQuery" extra. A
 * location opens the proximity alert screen for it.
 */
public class ThunderTransitSelectAlertLocationActivity extends ThunderTransitListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowList("Set Proximity Alert : Select Location", "BrowseFavQuery", "Locations");
	}

	@Override
	protected Cursor QueryRows(ThunderTransitDbUtilities dbobj, int maxpid, String query) {
		return dbobj.getfavoritesData(maxpid, query);
	}

	/** values: name, latitude, longitude, pkid. */
	@Override
	protected void BindRow(View row, final String[] values) {
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.ThunderTransitProximityAlertActivity");
				// Flag 0 marks a favourite as the source; the stop list sends 1, and the alert
				// screen's Back returns there instead.
				i.putExtra("ActivityFlag", 0);
				i.putExtra("StopName", values[0]);
				// The row carries its values as strings, so the coordinates and pkid are parsed
				// back to numbers here; a non-numeric value would throw.
				i.putExtra("Latitude", Float.parseFloat(values[1]));
				i.putExtra("Longitude", Float.parseFloat(values[2]));
				i.putExtra("PKID", Integer.parseInt(values[3]));
				// Query is the search this list was opened with; the tests show Back from the
				// alert screen restoring "Wo".
				i.putExtra("BrowseFavQuery", Query);
				startActivity(i);
				finish();
			}
		});
	}
}
