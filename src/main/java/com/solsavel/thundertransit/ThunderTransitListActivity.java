/*
 * Serves as the base of the list screens: a subclass calls ShowList from onCreate, supplies
 * QueryRows and BindRow, and may override BackIntent. LoadRows pages through QueryRows five rows
 * at a time and keeps in maxpid the pkid of the last row shown, so Load More asks only for the
 * rows after it. A search restarts the screen from a copy of its intent, which keeps the
 * subclass's extras and starts the paging over. Load runs feed requests off the UI thread and
 * calls back only when they succeed.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Callable;

/**
 * A list screen laid out as the route lists: a header, a search box whose icon restarts the
 * screen with the typed text, and rows five at a time with Load More. Both row icons are hidden
 * until ShowIcon gives one a job. Back opens BackIntent() and finishes this screen.
 */
public abstract class ThunderTransitListActivity extends Activity {

	/**
	 * Each screen has its own instance, which it passes to the feed utilities it creates.
	 */
	protected ThunderTransitGlobalVariables gvref = new ThunderTransitGlobalVariables();
	/**
	 * The search text from the intent extra, null when none was given; through Like, null matches
	 * every row.
	 */
	protected String Query;
	private TableLayout listtablelayout;
	private String Noun;
	/**
	 * pkid of the last row shown. It is 0 before the first page, so the first query starts from
	 * the beginning.
	 */
	private int maxpid = 0;

	/** The rows after maxpid that match query, in order; the last column is the row's pkid. */
	protected abstract Cursor QueryRows(ThunderTransitDbUtilities dbobj, int maxpid, String query);

	/** Gives a row its jobs; values holds its columns, and values[0] is already shown as its name. */
	protected abstract void BindRow(View row, String[] values);

	protected Intent BackIntent() {
		return new Intent(this, ThunderTransitMainActivity.class);
	}

	/** Lays out the screen and shows the first rows; queryextra carries the search text. */
	protected void ShowList(String header, final String queryextra, String noun) {
		setContentView(R.layout.realtimerouteselect_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Noun = noun;
		Query = getIntent().getStringExtra(queryextra);
		((TextView) findViewById(R.id.realtimeroutestextView)).setText(header);
		final TextView searchedittext = (TextView) findViewById(R.id.searchrouteeditText);
		searchedittext.setText(Query);
		listtablelayout = (TableLayout) findViewById(R.id.realtimeroutedettablelayout);
		findViewById(R.id.searchrouteimageView).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Copying the current intent keeps extras such as RouteTag, so the restarted
				// screen queries the same route with the new text, and its maxpid starts again at
				// 0.
				Intent i = new Intent(getIntent());
				i.putExtra(queryextra, searchedittext.getText().toString());
				startActivity(i);
				finish();
			}
		});
		findViewById(R.id.loadmorerealtimeroutebutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoadRows();
			}
		});
		LoadRows();
	}

	private void LoadRows() {
		ThunderTransitDbUtilities dbobj = new ThunderTransitDbUtilities(this);
		dbobj.open();
		Cursor cur = QueryRows(dbobj, maxpid, Query);
		int k;
		// Adds at most five rows per call. k counts the rows added, so it stays 0 when nothing is
		// left after maxpid.
		for (k = 0, cur.moveToFirst(); k < 5 && !cur.isAfterLast(); k++, cur.moveToNext()) {
			String[] values = new String[cur.getColumnCount()];
			for (int c = 0; c < values.length; c++) {
				values[c] = cur.getString(c);
			}
			// The last column is the pkid, so the next call starts after this row. For example,
			// with pkids 1 to 12 the calls show 1–5, 6–10 and 11–12, and a fourth call only shows
			// the toast.
			maxpid = cur.getInt(values.length - 1);
			View row = getLayoutInflater().inflate(R.layout.realtimerouteselectrow_layout, null);
			((ImageView) row.findViewById(R.id.realtimerouterowimageView)).setImageResource(R.drawable.routes);
			((TextView) row.findViewById(R.id.realtimeroutenametextView)).setText(values[0]);
			// Both icons start hidden, so a row shows only the icons its subclass enables through
			// ShowIcon.
			row.findViewById(R.id.realtimeroutemaprowimageView).setVisibility(View.INVISIBLE);
			row.findViewById(R.id.realtimeroutedirectionrowimageView).setVisibility(View.INVISIBLE);
			BindRow(row, values);
			listtablelayout.addView(row);
		}
		// values were copied out before the cursor is closed, so the listeners set in BindRow
		// never read the cursor.
		cur.close();
		dbobj.close();
		if (k == 0) {
			Toast.makeText(getApplicationContext(), "No " + Noun + " to load", Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows one of a row's two icons and has a tap on it run listener. */
	protected void ShowIcon(View row, int id, OnClickListener listener) {
		View icon = row.findViewById(id);
		icon.setVisibility(View.VISIBLE);
		icon.setOnClickListener(listener);
	}

	/** Runs work off the UI thread under a progress dialog, then done on the UI thread if work succeeded. */
	protected void Load(String message, final Callable<?> work, final Runnable done) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.show();
		new AsyncTask<Void, Object, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Any exception from work is printed and reported as "Failure", so done never
					// runs after a failed request.
					work.call();
				} catch (Exception e) {
					e.printStackTrace();
					return "Failure";
				}
				return "Success";
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// onPostExecute runs on the UI thread after doInBackground has finished, so done
				// sees whatever work wrote.
				if (result.equals("Success")) {
					done.run();
				} else {
					Toast.makeText(getApplicationContext(), "Failed to load", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
		mnu_icon.setIcon(R.drawable.menuicon);
		mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/** The menu icon opens the slide-in menu, or closes it when it shows. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fragment is found by its tag, so a second tap removes the menu added earlier instead
		// of adding another one.
		Fragment menufragment = getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		if (menufragment != null && menufragment.isVisible()) {
			fragmentTransaction.remove(menufragment);
		} else {
			fragmentTransaction.add(android.R.id.content, new ThunderTransitMenuFragmentActivity(), "MENU_FRAGMENT");
		}
		fragmentTransaction.commit();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back replaces this screen with the screen from BackIntent instead of returning
			// through the task's back stack.
			startActivity(BackIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
