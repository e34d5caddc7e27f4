/*
 * Lets the user set a proximity alert on one stop whose name, latitude and longitude arrive as
 * intent extras. On save, the typed radius is parsed, location updates are requested from the best
 * enabled provider, a database row is added for the stop and the newest row id is read back. A
 * broadcast PendingIntent carrying the stop name and that id is then registered with
 * LocationManager for four hours. The options menu mirrors the menu fragment: from API 11 one
 * action item toggles ThunderTransitMenuFragmentActivity, while older devices get a classic menu
 * whose route entries run PrepareRouteData. ActivityFlag, first read from the intent, decides
 * where back leads, and those route entries overwrite it.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ThunderTransitProximityAlertActivity extends Activity {

	private EditText Radiuset;
	private Button savebt;
	private int kpid;
	/**
	 * Set from the launching intent (0 when absent) and overwritten by the legacy menu's route
	 * entries; read by onKeyDown and by PrepareRouteData.onPostExecute.
	 */
	private int ActivityFlag;
	/**
	 * Stop coordinates from the extras; a missing extra leaves 0.
	 */
	private float klat;
	private float klon;
	private String radiusetvalue;
	private String kstopname;
	/**
	 * Id of the newest proximity-alert row; the receiver gets it as "proximityid", deletes that
	 * row and derives its notification id from it.
	 */
	private int proximitynotificationid;
	private LocationManager lm;
	private MyLocationListener locationListener;
	private Criteria criteria;
	private String ServiceProvider;
	private String RouteTag;
	private String RouteName;
	private String RouteDirection;
	/**
	 * Both queries are handed back unchanged to the screen that back returns to.
	 */
	private String FavQuery;
	private String StopQuery;
	private ProgressDialog dialog;
	private ThunderTransitDbUtilities dbnew;
	private ThunderTransitGlobalVariables gvref = new ThunderTransitGlobalVariables();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proximityalert_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent iincome = getIntent();
        FavQuery = iincome.getStringExtra("BrowseFavQuery");
        kstopname = iincome.getStringExtra("StopName");
		klat = iincome.getFloatExtra("Latitude", 0);
		klon = iincome.getFloatExtra("Longitude", 0);
		kpid = iincome.getIntExtra("PKID", 0);
		ActivityFlag = iincome.getIntExtra("ActivityFlag", 0);
		RouteTag = iincome.getStringExtra("RouteTag");
		RouteName = iincome.getStringExtra("RouteName");
		RouteDirection = iincome.getStringExtra("RouteDirection");
		StopQuery = iincome.getStringExtra("BrowseStopQuery");
		Radiuset = (EditText)findViewById(R.id.paradiusedittext);
		savebt = (Button)findViewById(R.id.pasavebutton);
		savebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setProximityAlert();
			}
		});
	}
	
	/**
	 * Runs on each save press; every step after the empty check is inside one try, so any failure
	 * along the way ends in the single failure toast.
	 */
	private void setProximityAlert()
	{
		radiusetvalue = Radiuset.getText().toString();
		if(radiusetvalue == null || radiusetvalue.equalsIgnoreCase(""))
			Toast.makeText(getApplicationContext(),"Please enter a radius", Toast.LENGTH_SHORT).show();
		else
		{
			try
			{
				// Non-numeric text such as "abc", or a number beyond int range, throws
				// NumberFormatException, which the catch below turns into the failure toast.
				int radiusinint = Integer.parseInt(radiusetvalue);
				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// One listener serves every press, so a press re-registers it rather than adding one
				if (locationListener == null)
					locationListener = new MyLocationListener();
				criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setSpeedRequired(false);
				criteria.setCostAllowed(true);
				// With enabledOnly true only an enabled provider is returned; with none enabled
				// the result is null and requestLocationUpdates throws into the catch.
				ServiceProvider = lm.getBestProvider(criteria, true);
				// Asks for a fix at most every 60000 ms (60 s) or after 10 m of movement.
				lm.requestLocationUpdates(ServiceProvider, 60000, 10, locationListener);
				ThunderTransitDbUtilities dbnew = new ThunderTransitDbUtilities(this);
				// The insert must come before the max-id query, since the newest row is taken as
				// this alert's id.
				dbnew.insertProximityAlertRow(kstopname);
				dbnew.open();
				Cursor curmaxid = dbnew.getmaxidProximityAlert();
				curmaxid.moveToFirst();
				// The id is read before the PendingIntent is built because it travels in its
				// extras.
				proximitynotificationid = curmaxid.getInt(0);
				curmaxid.close();
				dbnew.close();
				// The receiver rebuilds an intent with this same action and request code 0 to find
				// and remove this alert.
				Intent intent = new Intent("com.solsavel.ThunderTransitProximityIntentReceiver");
				intent.putExtra("StopName", kstopname);
				intent.putExtra("proximityid", proximitynotificationid);
				PendingIntent proximityIntent = PendingIntent.getBroadcast(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				// The radius is in metres, and the alert expires after 4 * 60 * 60 * 1000 =
				// 14,400,000 ms, four hours. The broadcast fires on entering and on leaving the
				// circle.
				lm.addProximityAlert(klat, klon, radiusinint, 4 * 60 * 60 * 1000, proximityIntent);
				Toast.makeText(getApplicationContext(),"Proximity Alert successfully set for Stop : "+kstopname, Toast.LENGTH_LONG).show();
			}
			catch(Exception e)
			{
				Toast.makeText(getApplicationContext(),"Failed to set proximity alert", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	@Override
    public void onResume() {
         super.onResume();
    }

    @Override
    public void onPause() {
         super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The location updates requested on save end with this screen
        if (lm != null)
        	lm.removeUpdates(locationListener);
        this.finish();
    }
    
    @Override
    public void onStop(){
         super.onStop();
    }
    
    @Override
    public void onConfigurationChanged(Configuration conf)
    {
    	super.onConfigurationChanged(conf);
    }
	
	/**
	 * Target of the updates requested in setProximityAlert; every callback is empty, so the fixes
	 * are dropped.
	 */
	private class MyLocationListener implements LocationListener
	{
		public void onLocationChanged(Location loc)
		{
			
		}

		public void onProviderDisabled(String provider)
		{
				
		}
		
		public void onProviderEnabled(String provider)
		{
				
		}
 
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}
		
	}
	
	/**
	 * The same route load as the menu fragment's task, started from the legacy menu; on success it
	 * finishes this activity and opens the screen ActivityFlag picks.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
        
		private String task = "Success";
        private ThunderTransitProximityAlertActivity activityref;
        
        public PrepareRouteData(ThunderTransitProximityAlertActivity activityref) 
     	{
         this.activityref = activityref;
 		}
        
     @Override
     protected void onPreExecute() 
     {
         // activityref is this activity, so it serves as the dialog context.
         activityref.dialog = new ProgressDialog(activityref);
         activityref.dialog.setMessage("Loading Route List..Please Wait");
         activityref.dialog.show();
     } 
			
	 @Override
	 protected String doInBackground(Void... params) 
	 {  
		 try
   		 {
	         try
	         {
		        dbnew = new ThunderTransitDbUtilities(ThunderTransitProximityAlertActivity.this);
		        ThunderTransitFeedUtilities feedutils = new ThunderTransitFeedUtilities(dbnew, gvref);              			
      			feedutils.RoutesWrapper(null);
	         }
	         catch(Exception e)
			 {
				task = "Failure";
				e.printStackTrace();
			 }
   		 }
	     catch(Throwable io) {
	    	 task = "Failure";
         }
	     return task;
	 }

	@Override
	protected void onProgressUpdate(Object... params) {
    
    }
    
    @Override
    protected void onPostExecute(String result) 
    {
    	if (activityref.dialog.isShowing()) 
	    {
               	activityref.dialog.dismiss();
    	}
    	// On "Failure" the toast shows and this screen stays open.
    	if (!result.equals("Success"))
    	{
    		Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	if(ActivityFlag == 0)
    	{
    		Intent i = new Intent("com.solsavel.ThunderTransitRouteSelectionActivity");
			startActivity(i);
			finish();
    	}
    	else if(ActivityFlag == 1)
    	{
    		Intent i = new Intent("com.solsavel.ThunderTransitVehicleTrackActivity");
			startActivity(i);
			finish();
    	}
    	else if(ActivityFlag == 2)
    	{
    		Intent i = new Intent("com.solsavel.ThunderTransitRealTimeRouteSelectionActivity");
			startActivity(i);
			finish();
    	}
    }    
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// SDK_INT above 10 means API 11 or later, which gets one always-shown action icon; lower
		// versions inflate the full actransit_menu.
		if(android.os.Build.VERSION.SDK_INT > 10)
		{
			CreateMenu(menu);
		}
		else
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}
	
	private void CreateMenu(Menu menu)
	{
		// Group 0, id 0, order 0. MenuChoice ignores the id on API 11 and later, so this item only
		// toggles the menu fragment.
		MenuItem mnu_icon = menu.add(0, 0, 0, "Item_Exit");
		mnu_icon.setIcon(R.drawable.menuicon);
		mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return MenuChoice(item);
	}
	
	private boolean MenuChoice(MenuItem item) {
		boolean b = false;
		// On API 11 and later any selection toggles the fragment tagged MENU_FRAGMENT: a visible
		// one is removed, and otherwise a new instance is added over android.R.id.content.
		if(android.os.Build.VERSION.SDK_INT > 10)
		{
			FragmentManager fragmentManager = null;
			FragmentTransaction fragmentTransaction = null;
			ThunderTransitMenuFragmentActivity menufragmt = null;
			ThunderTransitMenuFragmentActivity menufragment = (ThunderTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try
			{
				// Before the first add, findFragmentByTag returns null and this call throws a
				// NullPointerException, which sends control to the catch below.
				if(menufragment.isVisible()) {
					fragmentManager = getFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}
				else {
					fragmentManager = getFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					menufragmt = new ThunderTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			}
			catch(Exception e)
			{
				// No menu fragment yet: add a fresh one
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				menufragmt = new ThunderTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
				fragmentTransaction.commit();
			}
			b = true;
		}
		else
		{
	    // The legacy item ids match the fragment's entries and use the same flags: 2 real-time, 0
	    // schedules, 1 tracking.
	    switch (item.getItemId()) {
	    case R.id.rtarrivals:
	    	ActivityFlag = 2;
    		PrepareRouteData prdd = new PrepareRouteData(this);
			prdd.execute();
			b = true;
	        break;
	    case R.id.managefavorites:
	    	Intent i = new Intent("com.solsavel.ThunderTransitManageFavoriteLocationsActivity");
			startActivity(i);
			finish();
			b = true;
	        break;
	    case R.id.viewfavorites:
	    	Intent a = new Intent("com.solsavel.ThunderTransitDisplayMapActivity");
			startActivity(a);
			b = true;
	        break;
	    case R.id.setproximityalert:
			Intent b2 = new Intent("com.solsavel.ThunderTransitSelectAlertLocationActivity");
			startActivity(b2);
			finish();
			b = true;
	        break;
	    case R.id.routeschedule:
	    	ActivityFlag = 0;
    		PrepareRouteData prod = new PrepareRouteData(this);
			prod.execute();
			b = true;
	        break;
	    case R.id.vehicletracking:
	    	ActivityFlag = 1;
    		PrepareRouteData pd = new PrepareRouteData(this);
			pd.execute();
			b = true;
	        break;
	    case R.id.exit:
	    	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory( Intent.CATEGORY_HOME );
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
            System.exit(0);
			b = true;
	        break;
	    }
	}
    // b stays false only for an item id not listed above, which the framework then treats as
    // unhandled.
    return b;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is always consumed. Flag 0 returns to alert-location selection with the favorites
	    // query, and flag 1 returns to the stop list with the route extras. Any other value, such
	    // as 2 after a real-time menu pick, stays on this screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(ActivityFlag == 0)
			{
				Intent i = new Intent("com.solsavel.ThunderTransitSelectAlertLocationActivity");
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				finish();
			}
			else if(ActivityFlag == 1)
			{
				Intent i = new Intent("com.solsavel.ThunderTransitLoadStopsActivity");
				i.putExtra("BrowseStopQuery", StopQuery);
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", RouteDirection);
				startActivity(i);
				finish();
			}
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
