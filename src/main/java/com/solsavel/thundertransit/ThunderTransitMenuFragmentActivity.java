/*
 * Builds the slide-in menu panel shown over other screens, where each text view in
 * menufragment_layout acts as a button. The favorites, map and proximity-alert entries open
 * another screen by intent action at once. The schedules, vehicle-tracking and real-time entries
 * set ActivityFlag and start PrepareRouteData, which shows a progress dialog, runs
 * RoutesWrapper(null) off the main thread and then opens the screen the flag picks. Exit sends the
 * user to the home screen and ends the process.
 */
package com.solsavel.thundertransit;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ThunderTransitMenuFragmentActivity extends Fragment {

	private TextView Exit;
	private TextView SelRoutes;
	private TextView ProximityAlert;
	private TextView ManageFavLoc;
	private TextView MapViewbt;
	private TextView RouteSchedules;
	private TextView VehicleTracking;	
	/**
	 * Database helper built inside the background task and handed to the feed utilities; each load
	 * replaces it.
	 */
	private ThunderTransitDbUtilities dbnew;
	/**
	 * Progress dialog owned by the running PrepareRouteData: onPreExecute creates it and
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog dialog;
	private ThunderTransitGlobalVariables gvref = new ThunderTransitGlobalVariables();
	/**
	 * Destination for the route load: 0 route selection, 1 vehicle tracking, 2 real-time route
	 * selection. It is read only when the load finishes, so a later click before then changes
	 * where an earlier load leads.
	 */
	private int ActivityFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final View v = inflater.inflate(R.layout.menufragment_layout, container, false);
		SelRoutes = (TextView)v.findViewById(R.id.realtimearrivaltextView);
		SelRoutes.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Real-time arrivals share the route load with schedules and tracking; flag 2
    			// picks the real-time screen once the load is done.
    			ActivityFlag = 2;
        		PrepareRouteData prd = new PrepareRouteData(ThunderTransitMenuFragmentActivity.this);
				prd.execute();
    		}
		});
		ManageFavLoc = (TextView)v.findViewById(R.id.managefavoritelocationtextView);
		ManageFavLoc.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent("com.solsavel.ThunderTransitManageFavoriteLocationsActivity");
				startActivity(i);
				// Finishing the host removes it from the back stack, so back from the favorites
				// screen does not return to it.
				getActivity().finish();
    		}
		});
		MapViewbt = (TextView)v.findViewById(R.id.viewfavoritelocationstextView);
		MapViewbt.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent("com.solsavel.ThunderTransitDisplayMapActivity");
				// The host is not finished here, so back from the map returns to it with this menu
				// still shown.
				startActivity(i);
    		}
		});
		ProximityAlert = (TextView)v.findViewById(R.id.setproximityalerttextView);
		ProximityAlert.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent i = new Intent("com.solsavel.ThunderTransitSelectAlertLocationActivity");
				startActivity(i);
				getActivity().finish();
    		}
		});
		RouteSchedules = (TextView)v.findViewById(R.id.routescheduletextView);
		RouteSchedules.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ActivityFlag = 0;
        		PrepareRouteData prd = new PrepareRouteData(ThunderTransitMenuFragmentActivity.this);
				prd.execute();
    		}
		});
		VehicleTracking = (TextView)v.findViewById(R.id.vehicletrackingtextView);
		VehicleTracking.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ActivityFlag = 1;
        		PrepareRouteData prd = new PrepareRouteData(ThunderTransitMenuFragmentActivity.this);
				prd.execute();
    		}
		});
		Exit = (TextView)v.findViewById(R.id.exittextView);
		Exit.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// A home intent with NEW_TASK brings up the launcher; finish and System.exit(0)
    			// then end the host activity and the whole process.
    			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	            homeIntent.addCategory( Intent.CATEGORY_HOME );
	            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(homeIntent);
	            getActivity().finish();
	            System.exit(0);
    		}
		});

		return v;
	}
	
	@Override
    public void onDestroy(){
        super.onDestroy();
    }
	
	@Override
    public void onStop()
	{
         super.onStop();
	}	
	
	/**
	 * An AsyncTask can execute only once, so every click builds a new instance, each bound to this
	 * fragment through activityref.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
        
		private String task = "Success";
        private ThunderTransitMenuFragmentActivity activityref;
	        
	    public PrepareRouteData(ThunderTransitMenuFragmentActivity activityref) 
     	{
	         this.activityref = activityref;
 		}
	        
	     @Override
	     protected void onPreExecute() 
	     {
	         // getActivity() supplies the host as dialog context; the dialog is kept on the
	         // fragment so onPostExecute can dismiss it later.
	         activityref.dialog = new ProgressDialog(getActivity());
	         activityref.dialog.setMessage("Loading Route List..Please Wait");
	         activityref.dialog.show();
	     } 
				
		 @Override
		 protected String doInBackground(Void... params) 
		 {  
			 // A failure while loading sets task to "Failure", and onPostExecute then says so
			 // instead of navigating.
			 try
       		 {
		         // The inner catch logs Exceptions with a stack trace; the outer catch also turns
		         // Errors and any other Throwable into "Failure", without logging.
		         try
		         {
					dbnew = new ThunderTransitDbUtilities(getActivity());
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
		return task;}
	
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
	       	// The menu was closed, or its screen destroyed, while loading: there is no screen
	       	// to leave from
	       	if (getActivity() == null)
	       	{
	       		return;
	       	}
	       	// For example, a "Failure" from either catch shows this toast and leaves the user on
	       	// the menu.
	       	if (!result.equals("Success"))
	       	{
	       		Toast.makeText(getActivity(), "Failed to load route list", Toast.LENGTH_SHORT).show();
	       		return;
	       	}
	       	// The flag is read at completion, not at click time; any value outside 0 to 2 would
	       	// open nothing and leave the host running.
	       	if(ActivityFlag == 0)
	       	{
	       		Intent i = new Intent("com.solsavel.ThunderTransitRouteSelectionActivity");
				startActivity(i);
				getActivity().finish();
	       	}
	       	else if(ActivityFlag == 1)
	       	{
	       		Intent i = new Intent("com.solsavel.ThunderTransitVehicleTrackActivity");
				startActivity(i);
				getActivity().finish();
	       	}
	       	else if(ActivityFlag == 2)
	       	{
	       		Intent i = new Intent("com.solsavel.ThunderTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				getActivity().finish();
	       	}
	    }    
	}

}
