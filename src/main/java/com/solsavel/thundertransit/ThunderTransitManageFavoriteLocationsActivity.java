/*
 * Lists the favourites through getfavoritesData with the shared paging and shows only the second
 * row icon. Tapping that icon deletes the favourite by the pkid in values[3] and removes its row
 * from the table at once. The delete opens and closes its own database. The other rows and the
 * paging position stay as they are, so Load More continues after the last row that was loaded.
 */
package com.solsavel.thundertransit;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

/** The saved favourite locations, searchable by the "BrowseFavQuery" extra; a row's icon deletes it. */
public class ThunderTransitManageFavoriteLocationsActivity extends ThunderTransitListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowList("Manage Favorites : Delete Location", "BrowseFavQuery", "Locations");
	}

	@Override
	protected Cursor QueryRows(ThunderTransitDbUtilities dbobj, int maxpid, String query) {
		return dbobj.getfavoritesData(maxpid, query);
	}

	/** values: name, latitude, longitude, pkid. */
	@Override
	protected void BindRow(final View row, final String[] values) {
		ShowIcon(row, R.id.realtimeroutedirectionrowimageView, new OnClickListener() {
			public void onClick(View v) {
				new ThunderTransitDbUtilities(ThunderTransitManageFavoriteLocationsActivity.this)
						.deleteFavoriteLocation(Integer.parseInt(values[3]));
				((ViewGroup) row.getParent()).removeView(row);
				Toast.makeText(getApplicationContext(), "Location deleted : " + values[0], Toast.LENGTH_SHORT).show();
			}
		});
	}
}
