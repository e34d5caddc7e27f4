package com.solsavel.thundertransit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

//*********************************************************************************************************
//
//Description      :  Main activity of the application
//
//**********************************************************************************************************

public class ThunderTransitMainActivity extends Activity {

	// Local Variable Declarations
	private TextView tvfiller;
	private TextView tvfiller1;
	private ProgressDialog dialog;
	private ProgressDialog prgdialog;
	private LocationManager lm;
	LocationListener locationListener;
	private Criteria criteria;
	private String ServiceProvider;
	/**
	 * 1 after the user accepts the save-location disclaimer, otherwise 0.
	 */
	private int savefavlocationflag;
	private float favlatitude;
	private float favlongitude;
	private ImageView RateApp;
	private ImageView SaveCurrentLoc;
	/**
	 * Selects the activity started after PrepareRouteData finishes: 0, 1 or 2.
	 */
	private int ActivityFlag;
	private Thread updateUIThread;
	private Runnable updateUIRunnable;
	private ThunderTransitDbUtilities dbnew;
	private String BulletinBody;
	private String RouteTag;
	private String RouteName;
    private boolean alarmDReminderEvents;
	
	private ThunderTransitGlobalVariables gvref = new ThunderTransitGlobalVariables();

	// This method will be executed on trigerring of this newly created
	// activity.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actransit_main_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		savefavlocationflag = 0;
		ActivityFlag = 0;
		// Keeping the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Initializing Message Flag
		gvref.InitializeMessage = 0;

		// Initiate Downloading Messages
		if (gvref.InitializeMessage == 0) {
			// Route data is downloaded off the UI thread. Its completion sets InitializeMessage to
			// 1, which releases updateUIThread.
			PrepareMessageRoutes pmr = new PrepareMessageRoutes(this);
			pmr.execute();
		}

		// Setting Text
		tvfiller1 = (TextView) findViewById(R.id.textViewfiller1);

		// Underlining Text
		tvfiller1.setText(Html.fromHtml("<u>Message Board</u>"));

		tvfiller = (TextView) findViewById(R.id.textViewfiller2);
		// **********************************ACQUIRE GEO LOCATION
		// CODE**************************************
		// This line of code will fetch the Location Objects from the Operating
		// System
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// This line of code will instantiate the Location Listener
		locationListener = new MyLocationListener();
		// This line of code will instantiate the Logical Criteria for Acquiring
		// GPS Position
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_LOW);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		// With enabledOnly set to true, getBestProvider returns null when no matching provider is
		// enabled.
		ServiceProvider = lm.getBestProvider(criteria, true);
		// **********************************ACQUIRE GEO LOCATION CODE ENDS HERE
		// ********************************

		// **********CREATING HANDLER FOR DISPLAY OF MESSAGES IN THREAD
		// *****************
		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				try {
					// A bulletin is shown only once the feed has produced non-empty message text.
					if (!(gvref.MessageText.equalsIgnoreCase("")
							|| gvref.MessageText == null)) {

						// The Handler was created on the UI thread in onCreate, so this runs on
						// that thread and may touch the TextView. The background loop only posts
						// empty messages here.
						SetMessageBody(tvfiller);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		updateUIThread = new Thread(updateUIRunnable = new Runnable() {
			public void run() {

				// InitializeMessage drives this loop: 0 means the route download has not finished,
				// 1 means cycle route bulletins, and 2 (set in onStop and onDestroy) ends the
				// loop. While it is 0, the loop repeats without sleeping until
				// PrepareMessageRoutes.onPostExecute sets it to 1.
				while (gvref.InitializeMessage < 2) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}

					if (gvref.InitializeMessage == 1) {
						if (Thread.currentThread().isInterrupted()) {
							break;
						}

						ThunderTransitDbUtilities dbobj = new ThunderTransitDbUtilities(
								ThunderTransitMainActivity.this);
						dbobj.open();
						Cursor curroutes = dbobj
								.getroutesData(0, null);
						int i;
						// The cursor is advanced by hand at the end of each pass, so this runs
						// exactly getCount times.
						for (curroutes.moveToFirst(), i = 0; i < curroutes
								.getCount(); i++) {
							// Shows the message of each route in turn
							try {
								// Each route's bulletin stays up 8 seconds before the next one
								// loads. For example, 10 routes take 80 seconds per pass before
								// the cursor is queried again.
								TimeUnit.SECONDS.sleep(8);

								// Column 1 holds the route tag used to fetch messages, and column
								// 0 holds the name shown to the user.
								RouteTag = curroutes.getString(1);
								RouteName = curroutes.getString(0);
								PrepareMessageBody();
								// No message is posted once the thread is interrupted, so the
								// handler does not update the view after onStop or onDestroy.
								if (!Thread.currentThread().isInterrupted()) {
									handler.sendEmptyMessage(0);
								}

								curroutes.moveToNext();
							} catch (InterruptedException e) {
								// Sleep clears the interrupt flag when it throws. Setting it again
								// lets the isInterrupted checks in the outer loop see the stop
								// request.
								dbobj.close();
								e.printStackTrace();
								// Marking the thread as interrupted-restoring
								// the interrupted state
								Thread.currentThread().interrupt();
							}

						}
						curroutes.close();
						dbobj.close();

					}

				}
				// Before Killing the HandlerThread instance,remove all the
				// runnables
				// associated with the Handler
				handler.removeCallbacksAndMessages(null);
			}
		});
		updateUIThread.start();
		// **********CREATING HANDLER FOR DISPLAY OF MESSAGES IN THREAD ENDS HERE
		// *********
		
		//********** RATE APP CODE ***************************
		RateApp = (ImageView) findViewById(R.id.rateimageView);
		RateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String RatingText = "Thank you for rating the app.\nDo you want to continue ?";
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						ThunderTransitMainActivity.this);

				// Setting Dialog Title
				alertDialog.setTitle("Rate App");

				// Setting Dialog Message
				alertDialog.setMessage(RatingText);

				// Setting Positive "Yes" Button
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.solsavel.thundertransit&hl=en"));
								startActivity(i);

							}
						});

				// Setting Negative "No" Button
				alertDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});

				AlertDialog alert = alertDialog.create();
				alert.show();

			}
		});
		//********** RATE APP CODE ENDS HERE *****************
		
		//********** SAVE CURRENT LOCATION CODE FOR GPS COORDIANTES ***********
		SaveCurrentLoc = (ImageView) findViewById(R.id.savecurrentlocationView);
		SaveCurrentLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String DisclaimerText = "Application user will have full privileges for saving and managing geo locations of his or her favorite places."
										+ "Therefore, user will be solely accountable for the confidentiality and maintenance of such data."
										+ "Under no circumstances, can any third party or the developer, be held responsible for any damage"
										+ " arising out of theft or loss of such geo location data.";
				// getBestProvider gives null when no matching provider is enabled at the time of the tap
				ServiceProvider = lm.getBestProvider(criteria, true);
				if (ServiceProvider != null) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							ThunderTransitMainActivity.this);

					// Setting Dialog Title
					alertDialog.setTitle("DISCLAIMER:Save Current Location");

					// Setting Dialog Message
					alertDialog.setMessage(DisclaimerText);

					// Setting Positive "OK" Button
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
									prgdialog = new ProgressDialog(ThunderTransitMainActivity.this);
									prgdialog.setMessage("Acquiring Geo Location..Please Wait");
									prgdialog.show();
									// The listener ignores fixes while this flag is 0. It must be
									// set before requesting the update so that the fix opens the
									// save screen.
									savefavlocationflag = 1;
									//Starting GPS Acquisition engine
									lm.requestSingleUpdate(ServiceProvider,locationListener, null);
								}
							});
									
					AlertDialog alert = alertDialog.create();
					alert.show();

				} else {
					// No provider enabled: no location can be acquired
					Toast.makeText(getApplicationContext(),
							"No services active to acquire geo location",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		//********** SAVE CURRENT LOCATION CODE FOR GPS COORDIANATES ENDS HERE *****
		
        //******* STARTING DWELLREMINDER Broadcaster         
		  alarmDReminderEvents = (PendingIntent.getBroadcast(ThunderTransitMainActivity.this, 0,
		        new Intent("com.solsavel.ThunderTransitDReminderNotificationReceiver"), 
		        PendingIntent.FLAG_NO_CREATE) != null);
		 //The alarm has not been set,or has been cancelled. Setting the alarm
		  if(!alarmDReminderEvents)
		  {
		     // FLAG_NO_CREATE only finds an existing PendingIntent whose action and request code
		     // (0) match, so this alarm is scheduled only when none is pending. Keep the action
		     // string and request code the same in both places.
		     AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		     int alarmType = AlarmManager.RTC_WAKEUP;
		     long timeOrLengthofWait = 30000;
		     String ALARM_ACTION = "com.solsavel.ThunderTransitDReminderNotificationReceiver";
		     Intent intentToFire = new Intent(ALARM_ACTION);
		     PendingIntent alarmIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intentToFire, 0);
		     // RTC_WAKEUP takes an absolute wall-clock time, so a trigger of 30000 ms after the
		     // epoch is already past. The first broadcast is delivered at once and then repeats
		     // every 30000 ms (30 s).
		     am.setRepeating(alarmType, 30000L, timeOrLengthofWait, alarmIntent);	
		  }

	}

	// Resume operation or coming back to the Activity
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping GPS collection Process
		lm.removeUpdates(locationListener);
	}

	// This method will be executed on closing the Activity
	@Override
	public void onDestroy() {
		super.onDestroy();
		lm.removeUpdates(locationListener);
		// Terminate Thread Instance
		gvref.InitializeMessage = 2;
		// Interrupting wakes the thread out of its 8-second sleep, so it can see InitializeMessage
		// == 2 without waiting out the delay.
		try {
			if (updateUIThread != null) {
				updateUIThread.interrupt();
			}
		} catch (Exception e) {
		}
		finish();
	}

	// This method will be executed on stopping the Activity
	@Override
	public void onStop() {
		super.onStop();
		lm.removeUpdates(locationListener);
		// Terminate Thread Instance
		gvref.InitializeMessage = 2;
		// This mirrors onDestroy: location updates stop, and the bulletin thread is told to end
		// whenever the activity leaves the screen. onRestart starts it again.
		try {
			if (updateUIThread != null) {
				updateUIThread.interrupt();
			}
		} catch (Exception e) {
		}
	}

	// Coming back after onStop: the bulletin thread ended there, so a new one cycles the bulletins
	@Override
	public void onRestart() {
		super.onRestart();
		gvref.InitializeMessage = 1;
		updateUIThread = new Thread(updateUIRunnable);
		updateUIThread.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// This method will add menu items to the Options Menu
	// This method will be called once,the first time we open the Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The action bar icon path needs API 11 or later for setShowAsAction. Older versions
		// inflate the XML menu and use the switch below.
		if (Build.VERSION.SDK_INT > 10) {
			CreateMenu(menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;

	}

	// Adds the menu icon to the action bar - only for SDK > 10
	private void CreateMenu(Menu menu) {
		MenuItem mnu_icon;
		mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
		mnu_icon.setIcon(R.drawable.menuicon);
		mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	// This method will respond to the item chosen from the menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	// Method to respond to user choice
	private boolean MenuChoice(MenuItem item) {
		boolean result = false;
		if (Build.VERSION.SDK_INT > 10) {
			// When no fragment with this tag exists, the lookup returns null and isVisible throws.
			// The catch block below then adds the menu fragment, so the menu opens on first use.
			ThunderTransitMenuFragmentActivity menufragment = (ThunderTransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			try {
				// A visible menu fragment is removed, so the action bar icon toggles the menu open
				// and closed.
				if (menufragment.isVisible()) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				} else {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
					ThunderTransitMenuFragmentActivity menufragmt = new ThunderTransitMenuFragmentActivity();
					// The tag must match the one passed to findFragmentByTag above, or the toggle
					// will never find the fragment to remove.
					fragmentTransaction.add(android.R.id.content, menufragmt,
							"MENU_FRAGMENT");
					fragmentTransaction.commit();

				}
			} catch (Exception e) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
				ThunderTransitMenuFragmentActivity menufragmt = new ThunderTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,
						"MENU_FRAGMENT");
				fragmentTransaction.commit();

			}
			result = true;
		} else {
			switch (item.getItemId()) {
			case R.id.rtarrivals:// CODE FOR REAL TIME ROUTE ARRIVALS
				// ActivityFlag picks the screen opened after route data loads: 0 route schedule, 1
				// vehicle tracking, 2 real time arrivals.
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(
						ThunderTransitMainActivity.this);
				prdd.execute();
				result = true;
				break;
			case R.id.managefavorites:// CODE FOR MANAGING FAVORITE PLACES ON
										// THE MAP
				Intent i = new Intent(
						"com.solsavel.ThunderTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				result = true;
				break;
			case R.id.viewfavorites:// CODE FOR VIEWING THE FAVORITE PLACES ON
									// TH MAP
				Intent a = new Intent(
						"com.solsavel.ThunderTransitDisplayMapActivity");
				startActivity(a);
				result = true;
				break;
			case R.id.setproximityalert:// CODE FOR SETTING PROXIMITY ALERT
				Intent b = new Intent(
						"com.solsavel.ThunderTransitSelectAlertLocationActivity");
				startActivity(b);
				finish();
				result = true;
				break;
			case R.id.routeschedule:// CODE FOR ROUTE SCHEDULE
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(
						ThunderTransitMainActivity.this);
				prod.execute();
				result = true;
				break;
			case R.id.vehicletracking:// CODE FOR VEHICLE TRACKING
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(
						ThunderTransitMainActivity.this);
				pd.execute();
				result = true;
				break;
			case R.id.exit:// CODE FOR EXIT APPLICATION
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				// The process is ended after sending the user to the home screen, so no other code
				// in this app keeps running.
				System.exit(0);
				result = true;
				break;
			default:
				result = false;
				break;

			}

		}
		return result;
	}

	// This method will respond to the user when he presses the Back Button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed, so pressing back on this screen does nothing. Leaving is done
		// through the menu's exit item.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	// ASYNCHRONOUS INNER CLASS FOR INITIALIZING DATABASE TABLES
	private class PrepareMessageRoutes extends AsyncTask<Void, Object, String> {
		private ThunderTransitMainActivity activityref;
		private String task = "Success";

		public PrepareMessageRoutes(ThunderTransitMainActivity activityref) {
			this.activityref = activityref;
		}

		// Executes before background thread begins its execution
		@Override
		protected void onPreExecute() {

		}

		// Main method for background thread execution
		// Loads the route data through the feed utilities
		@Override
		protected String doInBackground(Void... params) {
			try {
				dbnew = new ThunderTransitDbUtilities(
						ThunderTransitMainActivity.this);
				ThunderTransitFeedUtilities feedobj = new ThunderTransitFeedUtilities(dbnew, gvref);
				feedobj.RoutesWrapper(null);

			} catch (Exception e) {

				e.printStackTrace();

			} catch (Throwable e) {
			}

			// This always returns "Success", even when loading threw, so onPostExecute still sets
			// InitializeMessage to 1 and the bulletin loop starts either way.
			return task;

		}

		// Executes on the sidelines of doInBackground
		@Override
		protected void onProgressUpdate(Object... values) {

		}

		// Executes on the completion of doInBackground
		@Override
		protected void onPostExecute(String result) {

			// Setting flag for initialization of Downloading Messages from feed
			gvref.InitializeMessage = 1;

		}
	}/* End of Inner class PrepareMessageRoutes */

	//Beginning of inner class for preparing route data
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private ThunderTransitMainActivity activityref;
		private String task = "Success";
		
	    public PrepareRouteData(ThunderTransitMainActivity activityref){
	    	this.activityref=activityref;
	    	
	    }
		//Executes before background thread begins its execution
		@Override
		protected void onPreExecute(){
			//Initializing and setting message 
			 activityref.dialog = new ProgressDialog(activityref);
			 // The dialog is stored on the activity so that onPostExecute dismisses the same
			 // instance.
			 activityref.dialog.setMessage("Loading Route List..Please Wait");
			 activityref.dialog.show();
		}
		
		//Main method-Executes on background thread
		//Loads the route data through the feed utilities
		@Override
		protected String doInBackground(Void... params) 
		{
			try {
			    dbnew = new ThunderTransitDbUtilities(ThunderTransitMainActivity.this);	
			    ThunderTransitFeedUtilities feedobj = new ThunderTransitFeedUtilities(dbnew, gvref);
			    feedobj.RoutesWrapper(null);
									
			}catch(Exception e){
				
				task = "Failure";
				e.printStackTrace();
				
			}catch(Throwable e){
				task = "Failure";
			}
			
				  return task;
					
		     }
		
		//Executes on the sidelines of doInBackground
		@Override
		protected void onProgressUpdate(Object... values)
		{
			
		}
						
		//Executes on the completion of doInBackground
		@Override
		protected void onPostExecute(String result) 
		{
			if(activityref.dialog.isShowing())
			{
				activityref.dialog.dismiss();
			}	
			if(!result.equals("Success")){
				Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// ActivityFlag is read when loading finishes, so the last menu choice made before that
			// decides the target.
			if(ActivityFlag == 0){//ROUTE SCHEDULE CODE
				Intent i = new Intent("com.solsavel.ThunderTransitRouteSelectionActivity");
			    startActivity(i);
			    finish();
			}else if(ActivityFlag == 1){//VEHICLE TRACKING CODE
				Intent i = new Intent("com.solsavel.ThunderTransitVehicleTrackActivity");
				startActivity(i);
				finish();			
			}else if (ActivityFlag == 2){//REAL TIME ROUTE ARRIVALS CODE
				Intent i = new Intent("com.solsavel.ThunderTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();
			}	
				
		}		
		
	}
	
	// *****************************LOCATION LISTENER CLASS CODE STARTS
	// HERE*******************************
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {

			try {

				// Fixes are only acted on after the user accepts the disclaimer, which sets
				// savefavlocationflag to 1.
				if (loc == null || savefavlocationflag == 0) {
					//Do Nothing
				}else{
					if(prgdialog.isShowing()){
						prgdialog.dismiss();
					}
					// The coordinates are narrowed to float and sent as float extras, so the
					// receiving activity must read them as floats.
					favlatitude = (float) loc.getLatitude();
					favlongitude = (float) loc.getLongitude();
					
					// A fix of exactly 0,0 is treated as a failed acquisition and is not saved.
					if(favlatitude == 0.0 && favlongitude == 0.0){						
						Toast.makeText(getApplicationContext(),
								"Could not acquire geo location.Position cannot be saved.",
								Toast.LENGTH_LONG).show();
					}else{
						Intent i = new Intent("com.solsavel.ThunderTransitSaveFavoriteLocationActivity");
						i.putExtra("FavoriteLatitude",favlatitude);
						i.putExtra("FavoriteLongitude",favlongitude);
						startActivity(i);
					}
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	// *****************************LOCATION LISTENER CLASS CODE ENDS
	// HERE*********************************

	public void PrepareMessageBody() {
		// This runs on updateUIThread, not the UI thread. It fills BulletinBody, which the handler
		// then reads on the UI thread.
		try {

			String StopsList = "";
			dbnew = new ThunderTransitDbUtilities(
					ThunderTransitMainActivity.this);
			ThunderTransitFeedUtilities proutefeedobj = new ThunderTransitFeedUtilities(
					dbnew, gvref);
			proutefeedobj.MessagesRoutesWrapper(RouteTag);

			int i;
			// Each stop is followed by a newline. For example, stops A and B give "A\nB\n".
			for (i = 0; i < gvref.messagestopslist.size(); i++) {

				StopsList += gvref.messagestopslist.get(i) + "\n";
			}

			// Format example: route "7", message "Detour" gives "Route Name : 7\n\nDetour", with
			// affected stops appended when there are any.
			BulletinBody = "Route Name : " + RouteName + "\n\n"
					+ gvref.MessageText;

			// The affected stops section is added only when the feed reported a count above zero.
			if (gvref.MessagesStopsListCount > 0) {
				BulletinBody += "\n\n" + "Affected Stops : " + "\n\n" + StopsList;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetMessageBody(TextView tv) {
		try {
			tv.setText(BulletinBody);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

}
