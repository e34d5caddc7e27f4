package com.solsavel.thundertransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ThunderTransitVehicleTrackActivity extends Activity {

	private TextView headertextview;
	private TableLayout realtimeroutetablelayout;
	private TextView searchedittext;
	private ImageView searchimageview;
	private Button LoadMorebt;
	private String ExistingRouteTag; // Route tag of the route selected for vehicle tracking
	private String ExistingRouteName;
	private Cursor currouteloc;
	private ProgressDialog dialog;
	private ThunderTransitDbUtilities dbnew;
	private String RouteQuery;
	private ThunderTransitGlobalVariables gvref = new ThunderTransitGlobalVariables();
	private final ArrayList<ImageView> allgetRouteMapImageViews = new ArrayList<ImageView>();
	private ArrayList<String[]> allstrings = new ArrayList<String[]>(); // This array of strings will hold every routetag and
																 // every routename
	private int maxpid = 0;
	private int tagguiindex = 0;
	private int prevtagguiindex = 0;
	private int ActivityFlag = 0; // 0: Route Schedule ; 1: Vehicle Tracking ; 2: Real Time Route arrival times 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The below line prevents the screen from turning off
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		allgetRouteMapImageViews.clear();
		
		/** Search Text boxes and Header text views */
		Intent passedrouteselectintent = getIntent();
		RouteQuery = passedrouteselectintent.getStringExtra("RouteName");
		
		searchedittext = (TextView) findViewById(R.id.searchrouteeditText);
		searchedittext.setText(RouteQuery);	// The passed route name is filled into the search box when the activity comes up 
		searchimageview = (ImageView) findViewById(R.id.searchrouteimageView);
		headertextview = (TextView) findViewById(R.id.realtimeroutestextView);
		headertextview.setText("Vehicle Tracking : Select Route");

		realtimeroutetablelayout = (TableLayout) findViewById(R.id.realtimeroutedettablelayout);
		int l = 0;
		
		try{
			// Prepare the first 5 rows initially
			dbnew = new ThunderTransitDbUtilities(ThunderTransitVehicleTrackActivity.this);
			dbnew.open();
			currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
			currouteloc.moveToFirst();
			// Rows are loaded five per page. When the cursor runs out before five rows, reading
			// the past-the-end row throws and the page ends early. The toast is shown only when
			// not even the first row could be read.
			for (int k = 0; k < 5; k++) {
				l = k;
				String vroutetag = currouteloc.getString(1);
				String vroutename = currouteloc.getString(0);
				// maxpid keeps the third column of the last row read, and the next getroutesData
				// call starts from it. Paging therefore depends on the rows coming back ordered by
				// that column.
				maxpid =  currouteloc.getInt(2);	// Using the Current maxpid retrieved from the previous iteration to fire the getDataquery
				// Rows are placed after those already in the table. For example, page one fills
				// indices 0 to 4, prevtagguiindex becomes 5, and page two fills indices 5 to 9.
				tagguiindex = prevtagguiindex + k;	// Continue after the rows loaded into the TableLayout in the previous iteration
				// This method will create a row within realtimeroutetablelayout
				makeAgencyListTagGUI(vroutetag, vroutename,maxpid,tagguiindex);
				currouteloc.moveToNext();
			}
			prevtagguiindex = tagguiindex + 1;
			currouteloc.close();
			dbnew.close();
		}
		catch(Exception e)
		{
			// A short page ends here too, so the cursor and the database are closed either way.
			currouteloc.close();
			dbnew.close();
			if(l == 0)
			{
				Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
			}
		}
		
		LoadMorebt = (Button) findViewById(R.id.loadmorerealtimeroutebutton);
		LoadMorebt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Load 5 more routes
				int m = 0;
				try{
					dbnew = new ThunderTransitDbUtilities(ThunderTransitVehicleTrackActivity.this);
					dbnew.open();
					currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
					currouteloc.moveToFirst();
					// This repeats the onCreate paging exactly. It continues from the maxpid and
					// prevtagguiindex left by the previous page, so the two loops must stay in
					// step.
					for (int k = 0; k < 5; k++) {
						m = k;
						String vroutetag = currouteloc.getString(1);
						String vroutename = currouteloc.getString(0);
						maxpid =  currouteloc.getInt(2);	// Using the Current maxpid retrieved from the previous iteration to fire the getDataquery
						tagguiindex = prevtagguiindex + k;	// Continue after the rows loaded into the TableLayout in the previous iteration
						// This method will create a row within realtimeroutetablelayout
						makeAgencyListTagGUI(vroutetag, vroutename,maxpid,tagguiindex);
						currouteloc.moveToNext();
					}
					prevtagguiindex = tagguiindex + 1;
					currouteloc.close();
					dbnew.close();
				}
				catch(Exception e)
				{
					currouteloc.close();
					dbnew.close();
					if(m == 0)
					{
						Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		searchimageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Handling the click on the search text box and then calling the search activity **/		
				RouteQuery = searchedittext.getText().toString();
				Intent i=new Intent("com.solsavel.ThunderTransitVehicleTrackActivity");
				i.putExtra("RouteName",RouteQuery);	
				// The search starts a fresh instance of this activity with the new RouteName and
				// finishes the current one. Paging then begins again from maxpid 0.
				startActivity(i);	// this restarts this activity with the searched route name
				finish();
			}
		});
		
		
	}// End of onCreate method
	
		/**
		 * This builds one table row per route. Both allgetRouteMapImageViews and allstrings get
		 * one entry per call, in the same order. The click handler relies on this to turn a view's
		 * position into its route data.
		 */
		private void makeAgencyListTagGUI(String sroutetag, String sroutename, int pkid, int index) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String paddedroutename;
		// Names shorter than 100 characters are padded with trailing spaces to 100, presumably to
		// keep row widths uniform. Longer names are left as they are.
		if(sroutename.length() < 100)
			paddedroutename = new StringUtils().padRight(sroutename, 100);
		else
			paddedroutename = sroutename;
		View newRouteRowView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
		// Set the image and the route name accordingly.        
		ImageView im = ((ImageView) newRouteRowView.findViewById(R.id.realtimerouterowimageView));
		im.setImageResource(R.drawable.routes);
		
		TextView routenametv = (TextView) newRouteRowView.findViewById(R.id.realtimeroutenametextView);
		routenametv.setText(paddedroutename);
		
		ImageView routemapim = (ImageView) newRouteRowView.findViewById(R.id.realtimeroutemaprowimageView);
		routemapim.setImageResource(R.drawable.drawvehiclelocation);
		
		ImageView routedirectim = (ImageView) newRouteRowView.findViewById(R.id.realtimeroutedirectionrowimageView);
		routedirectim.setVisibility(View.INVISIBLE);
		
		allgetRouteMapImageViews.add(routemapim);
		realtimeroutetablelayout.addView(newRouteRowView, index);

		
		routemapim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id matches v itself, so this yields the clicked map icon. Its position in
				// allgetRouteMapImageViews is also its position in allstrings.
				ImageView im = (ImageView) v.findViewById(R.id.realtimeroutemaprowimageView);
				int k = allgetRouteMapImageViews.indexOf(im);
				// Each entry is {route name, route tag, pkid}, so index 1 is the tag and index 0
				// is the name.
				String[] stemp = allstrings.get(k);
				ExistingRouteTag = stemp[1];
				ExistingRouteName = stemp[0];
				PrepareVehicleTrackData prdd = new PrepareVehicleTrackData(ThunderTransitVehicleTrackActivity.this);
				prdd.execute();
			}
		});
		// This must stay paired with the allgetRouteMapImageViews.add above. If one list is
		// appended without the other, a click resolves to the wrong route.
		String tmp[] = {sroutename,sroutetag,Integer.toString(pkid)};
		allstrings.add(tmp);
	}

	// Methods for the Options Menu creation
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// API 11 and above show a single action-bar icon that toggles the menu fragment. Older
		// versions inflate the full options menu instead.
		if (Build.VERSION.SDK_INT > 10) {
			CreateMenu(menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	private void CreateMenu(Menu menu)
	{		
		MenuItem mnu_icon = menu.add(0,0,0,"Item_Exit");
		  {
		      mnu_icon.setIcon(R.drawable.menuicon);
		      mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		  }
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		    return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item) {
		// On API 11 and above, every item selection toggles the menu fragment, whatever item was
		// chosen.
		if(Build.VERSION.SDK_INT > 10 )
		{
			// Check if the menu fragment is already visible
			ThunderTransitMenuFragmentActivity menufragment =  (ThunderTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			// When no fragment is tagged MENU_FRAGMENT yet, menufragment is null and isVisible
			// throws. The catch then adds a new fragment, the same as the else branch.
			try{ 
			if(menufragment.isVisible())
			{
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						// Add transition animation
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
						fragmentTransaction.remove(menufragment);
						fragmentTransaction.commit();
			}
			else{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Add transition animation
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);		
				ThunderTransitMenuFragmentActivity menufragmt = new ThunderTransitMenuFragmentActivity();		
				fragmentTransaction.add(android.R.id.content, menufragmt ,"MENU_FRAGMENT");		
				fragmentTransaction.commit(); 
				}
			}catch (Exception e)
			{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Add transition animation
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);		
				ThunderTransitMenuFragmentActivity menufragmt = new ThunderTransitMenuFragmentActivity();		
				fragmentTransaction.add(android.R.id.content, menufragmt ,"MENU_FRAGMENT");		
				fragmentTransaction.commit(); 
			}
		}
		else
		{
			switch (item.getItemId()) {
			case R.id.routeschedule:
				// ActivityFlag must be set before execute. PrepareRouteData.onPostExecute reads it
				// to pick the next activity.
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(ThunderTransitVehicleTrackActivity.this);
				prod.execute();
				return true;
			case R.id.vehicletracking:
				// Call the vehicletrack activity here
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(ThunderTransitVehicleTrackActivity.this);
				pd.execute();
				return true;
			case R.id.rtarrivals:
				//Call the realtime activity here
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(ThunderTransitVehicleTrackActivity.this);
				prdd.execute();
				return true;
			case R.id.setproximityalert:
				Intent b = new Intent("com.solsavel.ThunderTransitSelectAlertLocationActivity");
				startActivity(b);
				finish();
				return true;
			case R.id.viewfavorites:
				Intent a = new Intent(
						"com.solsavel.ThunderTransitDisplayMapActivity");
				startActivity(a);
				return true;
			case R.id.managefavorites:
				Intent i = new Intent("com.solsavel.ThunderTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				return true;
			case R.id.exit:
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				// After sending the user to the home screen, the process is ended outright.
				System.exit(0);
				return true;
			default:
				return false;
			}
		}
		return true;
	}

	/**
	 * This refreshes the route list from the feed in the background. It then starts the activity
	 * chosen by ActivityFlag: 0 for route selection, 1 for vehicle tracking, 2 for real-time route
	 * selection.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {				
		private ThunderTransitVehicleTrackActivity activityref;
		private String task = "Success";  // Used to return result of background task		
		public PrepareRouteData(ThunderTransitVehicleTrackActivity activityref) {
			this.activityref = activityref;   // Get the current activity reference
		}	
		
		@Override	
		protected void onPreExecute() { 			
			dialog = new  ProgressDialog(activityref);	// Has to use activityref for showing the dialog
			dialog.setMessage("Loading Route List..Please Wait");  
			dialog.show();	
		}

		@Override
		protected String doInBackground(Void... params) {
			try{
				try{
				// Preloading the routes into the database
				dbnew = new ThunderTransitDbUtilities(ThunderTransitVehicleTrackActivity.this);
				ThunderTransitFeedUtilities proutesobj = new ThunderTransitFeedUtilities(dbnew,gvref);
				proutesobj.RoutesWrapper(null);
				}
				catch(Exception e)
				{
					// There was a problem refreshing the Routes data.
					task = "Failure";
					e.printStackTrace();
				}
			}
			catch(Throwable e){
				task = "Failure";
			}
			return task;
		}
		
		@Override
		protected void onProgressUpdate(Object... params) {	
		}

		@Override		
		protected void onPostExecute(String result) {
			// The dialog field is shared with PrepareVehicleTrackData. This dismisses whichever
			// dialog was created last.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			if(!result.equals("Success"))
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
	
	/**
	 * This decides whether vehicle GPS data must be fetched again for ExistingRouteTag. rowcount
	 * and difftime are fields so that onPostExecute can repeat the same decision on the UI thread.
	 */
	private class PrepareVehicleTrackData extends AsyncTask<Void, Object, String> {				
		private ThunderTransitVehicleTrackActivity activityref; 
		private String task = "Success";  // Used to return result of background task		
		private int rowcount = 0;
		private long difftime = 0;
		public PrepareVehicleTrackData(ThunderTransitVehicleTrackActivity activityref) {			
			this.activityref = activityref;   // Get the current activity reference
		}	
		
		@Override	
		protected void onPreExecute() { 			
			dialog = new  ProgressDialog(activityref);	// Has to use activityref for showing the dialog
			dialog.setMessage("Loading Vehicle GPS Data..Please Wait");  
			dialog.show();	
		}

		@Override
		protected String doInBackground(Void... params) {
			try{
				try{
					long currentdateinmillis = 0;
					long loggedtime = 0;
					// Get the time difference between the current System time and the time the data for this route tag was 
					// last got from the database
					// Get Current date/time in milliseconds
					Calendar cal = Calendar.getInstance(TimeZone.getDefault());
					currentdateinmillis = cal.getTimeInMillis();
					// ===============================================		
					dbnew = new ThunderTransitDbUtilities(ThunderTransitVehicleTrackActivity.this);
					// Open the db connection
					dbnew.open();
					Cursor curaggvehicletrack;
					try{
						curaggvehicletrack = dbnew.getaggVehicleTrackingData(ExistingRouteTag);
						curaggvehicletrack.moveToFirst();
						// Column 0 is the number of stored tracking rows for the route, and column
						// 1 is when they were logged, in milliseconds. If the query fails,
						// rowcount falls back to 0, which forces a fresh fetch.
						rowcount = curaggvehicletrack.getInt(0);
						loggedtime = curaggvehicletrack.getLong(1);
						curaggvehicletrack.close();
						dbnew.close();
					}
					catch(Exception e)
					{
						// Default to some value
						rowcount = 0;
						dbnew.close();
					}
							
					// No stored data means the feed is always fetched before the map opens.
					if(rowcount == 0 )
					{
						// Prepare the Vehicle GPS tracking data
						ThunderTransitFeedUtilities pvehicletrackobj = new ThunderTransitFeedUtilities(dbnew,gvref);
						pvehicletrackobj.VehicleTrackingWrapper(ExistingRouteTag);
					}
					else if(rowcount > 0)
						{
							// For example, data logged 4000 ms ago gives a difftime of 4000. That
							// is not over 10000, so no fetch happens and the alert is shown
							// instead.
							difftime = currentdateinmillis - loggedtime;
							if(difftime > 10000)  // This is in epoch time or milliseconds format
							{					
								ThunderTransitFeedUtilities pvehicletrackobj = new ThunderTransitFeedUtilities(dbnew,gvref);
								pvehicletrackobj.VehicleTrackingWrapper(ExistingRouteTag);
							}
							else
							{
								// Tell the user that vehicle data can be polled at most every 10 seconds
								final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ThunderTransitVehicleTrackActivity.this);
								alertDialog.setTitle("Vehicle Polling");
								alertDialog.setMessage("Vehicle GPS Data can be polled no less than every 10 seconds.");
								alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});	
								// Dialogs have to be shown on the UI thread
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alertDialog.create().show();
									}
								});
							}							
						}
					
				}
				catch(Exception e)
				{
					// This is when the Data was unable to be prepared for the route
					task = "Failure";
					e.printStackTrace();
				}
			}
			catch(Throwable e){
				task = "Failure";
			}
			return task;
		}
		
		@Override
		protected void onProgressUpdate(Object... params) {	
		}

		@Override		
		protected void onPostExecute(String result) {
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			if(!result.equals("Success"))
			{
				Toast.makeText(getApplicationContext(), "Failed to load vehicle GPS data", Toast.LENGTH_SHORT).show();
				return;
			}
			// These conditions mirror doInBackground. The map opens after a fetch, but not after
			// the polling alert.
			if(rowcount == 0)	// This means that loading of data from the server was taking place
			{
				// Here, pass ExistingRouteTag to the map route selection activity
				Intent i=new Intent("com.solsavel.ThunderTransitVehicleTrackMapActivity");
				i.putExtra("RouteTag",ExistingRouteTag);	
				i.putExtra("RouteName",ExistingRouteName);
				startActivity(i);	// this starts Map Activity with the passed route tag
			}
			else if (rowcount > 0)
			{
				if(difftime > 10000)  // This is in epoch time or milliseconds format
				{
					Intent i=new Intent("com.solsavel.ThunderTransitVehicleTrackMapActivity");
					i.putExtra("RouteTag",ExistingRouteTag);	
					i.putExtra("RouteName",ExistingRouteName);
					startActivity(i);	// this starts Map Activity with the passed route tag
				}
			}
		}	
	}
	/** Back key returns to the main activity **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back always goes to the main activity instead of the previous screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	         Intent i = new Intent(this, ThunderTransitMainActivity.class);
					startActivity(i);
					finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private class StringUtils {

		 public String padRight(String s, int n) {
		     // The format "%1$-100s" left-justifies s in a field of n characters. For example,
		     // "12" becomes "12" followed by 98 spaces.
		     return String.format("%1$-" + n + "s", s);  
		}
	}
}
