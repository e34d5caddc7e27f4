/*
 * Shows a transit route's name and three spinners (direction, service class, schedule class),
 * filled from the local database for the route tag passed in the launching intent. Each spinner's
 * listener stores its current choice in a field. The button runs a background task that loads that
 * route's schedule, builds HTML from it, and opens a web-view activity with the HTML, route name
 * and tag. The options menu toggles a menu fragment on API 11 and above. On older devices it
 * dispatches to other screens, some after a background route refresh whose destination is chosen
 * by ActivityFlag. Both tasks share the dialog field, and on failure show a toast instead of
 * navigating.
 */
package com.solsavel.thundertransit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * All setup happens in onCreate; the other lifecycle overrides only call super, except onDestroy,
 * which also calls finish.
 */
public class ThunderTransitRouteDetailSelectionActivity extends Activity {

	private TextView routenametv;
	private Spinner routeDirectionSpinner;
	private Spinner routeServiceClassSpinner;
	private Spinner routeScheduleClassSpinner;
	/**
	 * RouteName and RouteTag come from the launching intent; the tag keys every database query
	 * here, and both are forwarded to the schedule web view.
	 */
	private String RouteName;
	private String RouteTag;
	/**
	 * These arrays back the three spinners; each stays null when its count query returns zero.
	 */
	private String[] jDirection;
	private String[] jServiceClass;
	private String[] jScheduleClass;
	/**
	 * The current selections are seeded from element 0 of each array in onCreate and then
	 * overwritten by the listeners; the schedule task reads them on its background thread.
	 */
	private String ExistingDirection, ExistingServiceClass, ExistingScheduleClass;
	private ThunderTransitGlobalVariables gvref = new ThunderTransitGlobalVariables();
	/**
	 * These counts come from the count queries and size the arrays, so each array has exactly as
	 * many slots as the count says.
	 */
	private int jDirectionCount, jServiceClassCount, jScheduleClassCount;
	private Button GetSchedulebt;
	/**
	 * One position field is shared by all three listeners, so it holds whichever spinner reported
	 * last; each listener reads it straight after writing it.
	 */
	private int index = 0;
	/**
	 * Created in onPreExecute of whichever task runs and dismissed in that task's onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * 0 opens route selection, 1 vehicle tracking, 2 real-time route selection; MenuChoice sets it
	 * just before starting PrepareRouteData.
	 */
	private int ActivityFlag = 0;
	/**
	 * Replaced with a new instance each time either task's doInBackground runs.
	 */
	private ThunderTransitDbUtilities dbnew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routedetailselect_layout);
		// Portrait is locked and the screen is kept on while this activity is in front.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		RouteName = getIntent().getStringExtra("RouteName");
		RouteTag = getIntent().getStringExtra("RouteTag");
		routenametv = (TextView) findViewById(R.id.RouteNametextView);
		routenametv.setText("Route Name : " + RouteName);
		routeDirectionSpinner = (Spinner)findViewById(R.id.Routedirectionspinner);
		// The same helper is opened and closed around each of the six queries instead of staying
		// open for the whole method.
		ThunderTransitDbUtilities dbobj = new ThunderTransitDbUtilities(this);
		dbobj.open();
		Cursor curdirectioncount = dbobj.getroutesscheduleDirectionCount(RouteTag);
		// The count query is expected to return one row; getInt(0) reads its first column as the
		// number of values.
		curdirectioncount.moveToFirst();
		jDirectionCount = curdirectioncount.getInt(0);
		curdirectioncount.close();
		dbobj.close();
		// With a count of zero the spinner gets no adapter and ExistingDirection stays null, which
		// is then passed unchanged to the schedule task.
		if (jDirectionCount > 0)
		{
			dbobj.open();
			Cursor curdirectionname = dbobj.getroutesscheduleDirection(RouteTag);
			curdirectionname.moveToFirst();
			jDirection = new String[jDirectionCount];
			jDirection[0] = null;
			// The loop reads exactly count rows, advancing after each; for a count of 3 it reads
			// rows 0, 1 and 2 into slots 0 to 2.
			for(int i = 0; i < jDirectionCount; i++)
			{		
				jDirection[i] = curdirectionname.getString(0);
				curdirectionname.moveToNext();
			}
			curdirectionname.close();
			dbobj.close();
			ArrayAdapter<String> directionadapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_spinner_item, jDirection);          
			routeDirectionSpinner.setAdapter(directionadapter);
			// index is still 0 unless a listener has already run, so the first direction is the
			// default selection.
			ExistingDirection = jDirection[index];
		}
		routeDirectionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The fired spinner's position indexes its own array, keeping the stored choice in
				// step with what is shown.
				index = arg0.getSelectedItemPosition();
				ExistingDirection = jDirection[index];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		routeServiceClassSpinner = (Spinner)findViewById(R.id.Routeserviceclassspinner);
		// The service class list is built the same way: count query, then a fixed-size array
		// filled row by row.
		dbobj.open();
		Cursor curserviceclasscount = dbobj.getroutesscheduleServiceClassCount(RouteTag);
		curserviceclasscount.moveToFirst();
		jServiceClassCount = curserviceclasscount.getInt(0);
		curserviceclasscount.close();
		dbobj.close();
		if (jServiceClassCount > 0)
		{
			dbobj.open();
			Cursor curserviceclass = dbobj.getroutesscheduleServiceClass(RouteTag);
			curserviceclass.moveToFirst();
			jServiceClass = new String[jServiceClassCount];
			jServiceClass[0] = null;
			for(int j = 0; j < jServiceClassCount; j++)
			{		
				jServiceClass[j] = curserviceclass.getString(0);
				curserviceclass.moveToNext();
			}
			curserviceclass.close();
			dbobj.close();
			ArrayAdapter<String> serviceclassadapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_spinner_item, jServiceClass);          
			routeServiceClassSpinner.setAdapter(serviceclassadapter);
			// Uses the shared index, which is 0 at this point in the same way as for the
			// direction.
			ExistingServiceClass = jServiceClass[index];
		}
		routeServiceClassSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				index = arg0.getSelectedItemPosition();
				ExistingServiceClass = jServiceClass[index];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		routeScheduleClassSpinner = (Spinner)findViewById(R.id.Routescheduleclassspinner);
		// The schedule class list follows the same count-then-fill pattern.
		dbobj.open();
		Cursor curscheduleclasscount = dbobj.getroutesscheduleClassCount(RouteTag);
		curscheduleclasscount.moveToFirst();
		jScheduleClassCount = curscheduleclasscount.getInt(0);
		curscheduleclasscount.close();
		dbobj.close();
		if (jScheduleClassCount > 0)
		{
			dbobj.open();
			Cursor curscheduleclass = dbobj.getroutesscheduleClass(RouteTag);
			curscheduleclass.moveToFirst();
			jScheduleClass = new String[jScheduleClassCount];
			jScheduleClass[0] = null;
			for(int k = 0; k < jScheduleClassCount; k++)
			{		
				jScheduleClass[k] = curscheduleclass.getString(0);
				curscheduleclass.moveToNext();
			}
			curscheduleclass.close();
			dbobj.close();
			ArrayAdapter<String> scheduleclassadapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_spinner_item, jScheduleClass);          
			routeScheduleClassSpinner.setAdapter(scheduleclassadapter);
			ExistingScheduleClass = jScheduleClass[index];
		}
		routeScheduleClassSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				index = arg0.getSelectedItemPosition();
				ExistingScheduleClass = jScheduleClass[index];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		GetSchedulebt = (Button)findViewById(R.id.buttonroutedetailscalendar);
		GetSchedulebt.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A new task is created per click, because an AsyncTask instance can be executed
				// only once.
				PrepareRouteDetailsSelectionData prdd = new PrepareRouteDetailsSelectionData(ThunderTransitRouteDetailSelectionActivity.this);
				prdd.execute();
			}
		});
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}	
	@Override
	public void onPause()
	{
		super.onPause();      
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		finish();
	}    	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);	
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// API 11 and above gets a single action-bar icon that toggles the menu fragment; older
		// versions inflate the full XML menu.
		if (Build.VERSION.SDK_INT > 10)
		{
			CreateMenu(menu);
		}
		else
		{
			MenuInflater mnuinflater = getMenuInflater();
			mnuinflater.inflate(R.menu.actransit_menu,menu);
		}
		return true;
	}
	@TargetApi(11)
	private void CreateMenu(Menu menu)
	{
		// Group 0, item id 0, order 0; MenuChoice does not check the id on this path, so any item
		// toggles the fragment.
		MenuItem mnu_icon = menu.add(0,0,0,"Item_Exit");
		{
			mnu_icon.setIcon(R.drawable.menuicon);
			// SHOW_AS_ACTION_ALWAYS keeps the icon in the action bar instead of the overflow.
			mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu handling is delegated so both API paths share one method.
		return MenuChoice(item);
	}
	@TargetApi(11)
	private boolean MenuChoice(MenuItem item) {
		if (Build.VERSION.SDK_INT > 10)
		{
			// findFragmentByTag returns null before the fragment is first added; isVisible then
			// throws, and the catch block adds the fragment. A visible fragment is removed, so
			// each tap toggles it.
			ThunderTransitMenuFragmentActivity menufragment = (ThunderTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try
			{
				if (menufragment.isVisible())
				{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}
				else
				{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					ThunderTransitMenuFragmentActivity menufragmt = new ThunderTransitMenuFragmentActivity();
					// The fragment is added into android.R.id.content, on top of this layout,
					// under the tag that the lookup above uses.
					fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");								
					fragmentTransaction.commit();
				}
			}
			catch(Exception E)
			{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				ThunderTransitMenuFragmentActivity menufragmt = new ThunderTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
				fragmentTransaction.commit();
			}
			return true;
		}
		else
		{
			 
			// Only the legacy XML menu ids are handled here.
			switch (item.getItemId()){
			case R.id.routeschedule:
				// ActivityFlag is set before execute so onPostExecute knows where to go once the
				// route refresh succeeds.
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(this);
				prod.execute();
				return true;
			case R.id.rtarrivals:
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(this);
				prdd.execute();
				return true;
			case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(this);
				pd.execute();
				return true;
			case R.id.setproximityalert:
				// The implicit intents use custom action strings; whether one resolves depends on
				// the app's manifest.
				Intent b = new Intent("com.solsavel.ThunderTransitSelectAlertLocationActivity");
                startActivity(b);
                finish();
				return true;
			case R.id.viewfavorites:
				Intent a = new Intent("com.solsavel.ThunderTransitDisplayMapActivity");
                startActivity(a);
				return true;
			case R.id.managefavorites:
				Intent i = new Intent("com.solsavel.ThunderTransitManageFavoriteLocationsActivity");
                startActivity(i);
                finish();
				return true;
			case R.id.exit:
				// Sends the user to the home screen, finishes this activity, then ends the process
				// with System.exit.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);  
                homeIntent.addCategory(Intent.CATEGORY_HOME);  
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                startActivity(homeIntent);
				finish();
				System.exit(0);
				return true;
			}
		}
		// Reached only on the legacy path for an unmatched id; false lets the system keep handling
		// the item.
		return false;
	}
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{ 
		// Back goes to route selection and finishes this activity instead of using default
		// back-stack handling; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent("com.solsavel.ThunderTransitRouteSelectionActivity");
			startActivity(i);
			finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event); 
	} 
	/**
	 * Refreshes route data on a background thread behind a progress dialog, then starts the screen
	 * chosen by ActivityFlag.
	 */
	private class PrepareRouteData extends AsyncTask<Void,Object,String>
    {
    	private ThunderTransitRouteDetailSelectionActivity activityref;
    	/**
    	 * Stays "Success" unless one of the catch blocks overwrites it.
    	 */
    	private String task = "Success";
    	  public PrepareRouteData(ThunderTransitRouteDetailSelectionActivity activityref)
          {
              this.activityref = activityref;
          }
           protected void onPreExecute(){
        	   // The dialog is stored on the activity so onPostExecute can reach it through the
        	   // same reference.
        	   activityref.dialog = new ProgressDialog(activityref);
               activityref.dialog.setMessage("Loading Route List..Please Wait");
               activityref.dialog.show();
          }    
           protected String doInBackground(Void...voids){    	   	   	   
        	   try
              {
        			try
        			{
	  	  				// A new database helper is created for each run and stored in the outer
	  	  				// dbnew field.
	  	  				dbnew =  new ThunderTransitDbUtilities(ThunderTransitRouteDetailSelectionActivity.this);
	  	  				ThunderTransitFeedUtilities proutesobj = new ThunderTransitFeedUtilities(dbnew, gvref);
	  	  				// Route data is refreshed before navigating. A failure sets task to
	  	  				// "Failure", and onPostExecute then says so instead of navigating.
	  	  				proutesobj.RoutesWrapper(null);
        			}
        			catch(Exception e)
        			{
        				task = "Failure";
        				e.printStackTrace();
        			}
              }
        	   catch(Throwable e)
        	   {
        		   task = "Failure";
        	   }
        	   return task;
           }
           protected void onProgressUpdate(Object... values) {
       
           }
           protected void onPostExecute(String result){ 
        	   // isShowing guards the dismiss in case the dialog is already gone.
        	   if (activityref.dialog.isShowing())
               {
            	   activityref.dialog.dismiss(); //ends the dialog opened in onPreExecute.
               }
        	   // Any result other than "Success" stops here, so no navigation follows a failed
        	   // refresh.
        	   if (!result.equals("Success"))
        	   {
        		   Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
        		   return;
        	   }
        	   // A flag outside 0 to 2 dismisses the dialog without navigating or finishing.
        	   if (ActivityFlag == 0)
        	   {
        		   Intent i = new Intent("com.solsavel.ThunderTransitRouteSelectionActivity");
                   startActivity(i);
                   finish();
        	   }
        	   else if (ActivityFlag == 1)
        	   {
        		   Intent i = new Intent("com.solsavel.ThunderTransitVehicleTrackActivity");
                   startActivity(i);
                   finish();
        	   }
        	   else if (ActivityFlag == 2)
        	   {
        		   Intent i = new Intent("com.solsavel.ThunderTransitRealTimeRouteSelectionActivity");
                   startActivity(i);
                   finish();
        	   }
           }
    }
	/**
	 * Loads the schedule for the current selections in the background, builds its HTML, then hands
	 * the HTML to the web-view activity.
	 */
	private class PrepareRouteDetailsSelectionData extends AsyncTask<Void,Object,String>
    {
    	private ThunderTransitRouteDetailSelectionActivity activityref;
    	private String task = "Success";
    	/**
    	 * Stays null if the schedule load throws; the failure path returns before the value could
    	 * be sent.
    	 */
    	private String htmlcontent = null;
    	  public PrepareRouteDetailsSelectionData(ThunderTransitRouteDetailSelectionActivity activityref)
          {
              this.activityref = activityref;
          }
           protected void onPreExecute(){
        	   // Each run replaces the shared dialog field with a new dialog.
        	   activityref.dialog = new ProgressDialog(activityref);
               activityref.dialog.setMessage("Loading Schedule Calendar..Please Wait");
               activityref.dialog.show();
          }    
           protected String doInBackground(Void...voids){    	   	   	   
        	   try
              {
        			try
        			{
	  	  				dbnew =  new ThunderTransitDbUtilities(ThunderTransitRouteDetailSelectionActivity.this);
	  	  				ThunderTransitFeedUtilities proutedetailsobj = new ThunderTransitFeedUtilities(dbnew, gvref);
	  	  				// The schedule is loaded first, and then the HTML is built from the same
	  	  				// four selection values. If either step throws, task is set to "Failure"
	  	  				// and onPostExecute says so instead of opening the web view.
	  	  				proutedetailsobj.RoutesScheduleWrapper(RouteTag, ExistingDirection, ExistingServiceClass, ExistingScheduleClass);
	  	  				// Uses the same four values as the load above, plus the route name for the
	  	  				// page.
	  	  				htmlcontent = proutedetailsobj.Preparehtmlschedule(RouteName, RouteTag, ExistingDirection, ExistingServiceClass, ExistingScheduleClass);
        			}
        			catch(Exception e)
        			{
        				task = "Failure";
        				e.printStackTrace();
        			}
              }
        	   catch(Throwable e)
        	   {
        		   task = "Failure";
        	   }
        	   return task;
           }
           protected void onProgressUpdate(Object... values) {
       
           }
           protected void onPostExecute(String result){ 
        	   if (activityref.dialog.isShowing())
               {
            	   activityref.dialog.dismiss(); //ends the dialog opened in onPreExecute.
               }
        	   if (!result.equals("Success"))
        	   {
        		   // On failure the user stays on this screen and can change the selections and
        		   // try again.
        		   Toast.makeText(getApplicationContext(), "Failed to load schedule calendar", Toast.LENGTH_SHORT).show();
        		   return;
        	   }
        	   Intent i = new Intent("com.solsavel.ThunderTransitScheduleWebViewActivity");
        	   // The HTML, route name and tag are passed as extras under these three keys.
        	   i.putExtra("HTMLCalendar", htmlcontent);
        	   i.putExtra("RouteName", RouteName);
        	   i.putExtra("RouteTag", RouteTag);
               startActivity(i);
               // This activity is finished after the web view starts, so it leaves the back stack.
               finish();
           }
    }
	
}
