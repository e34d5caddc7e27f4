/*
 * Renders the HTML timetable carried in the intent inside a WebView. It replaces the Back key with
 * an explicit relaunch of the route detail selection screen, passing back the route name and tag
 * it was given.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

/** Shows the HTML schedule in the "HTMLCalendar" extra; Back returns to the route's detail selection. */
public class ThunderTransitScheduleWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);
		setContentView(webview);
		// A null base URL loads the string as a standalone page.
		webview.loadDataWithBaseURL(null, getIntent().getStringExtra("HTMLCalendar"), "text/html", "UTF-8", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Relaunching and finishing rebuilds the detail screen from the extras; returning true
		// stops the default Back from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent("com.solsavel.ThunderTransitRouteDetailSelectionActivity");
			i.putExtra("RouteName", getIntent().getStringExtra("RouteName"));
			i.putExtra("RouteTag", getIntent().getStringExtra("RouteTag"));
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
