/*
 * Takes the coordinates from the launching intent and reuses the proximity alert layout, with its
 * radius box serving as a name box. On save it either refuses an empty name with a toast, or
 * inserts the favourite and closes.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Names the location in the "FavoriteLatitude" and "FavoriteLongitude" extras and saves it as a
 * favourite. Laid out as the proximity alert screen: one text box and a save button.
 */
public class ThunderTransitSaveFavoriteLocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proximityalert_layout);
		// A missing extra reads as 0; the main screen refuses a 0,0 fix before it ever starts this
		// screen.
		final float favlatitude = getIntent().getFloatExtra("FavoriteLatitude", 0);
		final float favlongitude = getIntent().getFloatExtra("FavoriteLongitude", 0);
		final EditText nameet = (EditText) findViewById(R.id.paradiusedittext);
		nameet.setHint("Name of this location");
		findViewById(R.id.pasavebutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// trim makes a name of only spaces count as empty, so it gets the toast instead of
				// a blank favourite.
				String name = nameet.getText().toString().trim();
				if (name.equals("")) {
					Toast.makeText(getApplicationContext(), "Please enter a name", Toast.LENGTH_SHORT).show();
				} else {
					new ThunderTransitDbUtilities(ThunderTransitSaveFavoriteLocationActivity.this)
							.insertFavoriteLocation(name, favlatitude, favlongitude);
					Toast.makeText(getApplicationContext(), "Location saved : " + name, Toast.LENGTH_SHORT).show();
					// Closes after saving so the user returns to the screen that started this one.
					finish();
				}
			}
		});
	}
}
