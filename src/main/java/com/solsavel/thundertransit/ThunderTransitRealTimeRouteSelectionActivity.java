/*
 * Lists transit routes that match a search text in pages of up to five rows read from the local
 * database, and lets the user open a route's map or its direction screen. onCreate fills the first
 * page, and the Load More button repeats the same cursor loop. Both carry maxpid and the row index
 * forward, so each page is appended after the last. Each row adds one entry to each of three
 * parallel lists, so the position of a tapped icon finds the route name and tag stored for it.
 * Taps and menu choices run background tasks that fetch feed data behind a shared progress dialog
 * and then start the next screen by intent action.
 */
package com.solsavel.thundertransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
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

public class ThunderTransitRealTimeRouteSelectionActivity extends Activity{
	/**
	 * Database helper opened for each page load; the background tasks also replace it with their
	 * own instance.
	 */
	private ThunderTransitDbUtilities dbnew;
	private ThunderTransitGlobalVariables gvref = new ThunderTransitGlobalVariables();
	private Cursor currouteloc;
	private Button LoadMorebt;
	/**
	 * Search text from the launching intent's RouteName extra. It is shown in the search box and
	 * passed as is to getroutesData for every page; it is null if the extra is absent.
	 */
	private String RouteQuery;
	private TableLayout realtimeroutetablelayout;
	/**
	 * Tag and name of the route whose icon was tapped last. The click handler sets them on the UI
	 * thread just before a task runs, and doInBackground and onPostExecute read them.
	 */
	private String ExistingRouteTag;
	private String ExistingRouteName;
	/**
	 * Shared by all three tasks: each onPreExecute replaces it and the matching onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private TextView searchedittext;
	private TextView headertextview;
	private ImageView searchimageview;
	/**
	 * Chooses the screen PrepareRouteData opens: 0 for route schedule, 1 for vehicle tracking, 2
	 * for this screen again.
	 */
	private int ActivityFlag = 0;
	/**
	 * These two lists and allstrings grow together, one entry per row, so position k in each
	 * refers to the same route.
	 */
	private final ArrayList<ImageView> allgetRouteMapImageViews =  new ArrayList<ImageView>();
	private final ArrayList<ImageView> allgetDirectionsImageViews =  new ArrayList<ImageView>();
	/**
	 * Each entry is {route name, route tag, column-2 key as text}.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	/**
	 * Column 2 of the last row read. It starts at 0 and is handed to getroutesData with RouteQuery
	 * to fetch the next page.
	 */
	private int maxpid = 0;
	/**
	 * Row positions in the table: tagguiindex is the slot of the row just added, and
	 * prevtagguiindex is the first slot of the next page. Example: the first page uses slots 0 to
	 * 4 and prevtagguiindex becomes 5; the second page uses 5 to 9.
	 */
	private int  tagguiindex = 0;
	private int prevtagguiindex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		allstrings.clear();
		// Keeps the screen in portrait and stops it from sleeping while it is shown.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		allgetRouteMapImageViews.clear();
		allgetDirectionsImageViews.clear();
		RouteQuery = getIntent().getStringExtra("RouteName");
		searchedittext = (TextView)findViewById(R.id.searchrouteeditText);
		searchedittext.setText(RouteQuery);
		searchimageview = (ImageView)findViewById(R.id.searchrouteimageView);
		
		headertextview = (TextView)findViewById(R.id.realtimeroutestextView);
		headertextview.setText("Real Time Arrivals : Select Route");
		realtimeroutetablelayout = (TableLayout)findViewById(R.id.realtimeroutedettablelayout);
		// l records which of the five rows was being read when the loop stopped. It stays 0 only
		// if the very first read fails, and only then does the empty-result toast appear.
		int l=0;
		try{
		 dbnew = new ThunderTransitDbUtilities(this);
		 dbnew.open();
		 currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
		 currouteloc.moveToFirst();
		 // Reads at most five rows with no isAfterLast check. A page with fewer rows ends with the
		 // exception thrown by reading past the end of the cursor.
		 for(int k=0;k<5;k++){
			 l=k;
			 String vroutetag = currouteloc.getString(1);
			 String vroutename = currouteloc.getString(0);
			 maxpid = currouteloc.getInt(2);
			 tagguiindex = prevtagguiindex+k;
			 makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
			 currouteloc.moveToNext();
		 }
		 // Moves the insertion point past the five rows just added; it is reached only after a
		 // full page.
		 prevtagguiindex = tagguiindex+1;
		 currouteloc.close();
		 dbnew.close();
		}catch(Exception e){
		// A short batch ends here too, so the cursor and the database are closed either way.
		currouteloc.close();
		dbnew.close();
		if(l==0){
		Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
		}
		}
		LoadMorebt = (Button)findViewById(R.id.loadmorerealtimeroutebutton);
		// Repeats the onCreate loop for the next page, starting from the maxpid and
		// prevtagguiindex left by the last full page; m plays the same role as l.
		LoadMorebt.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				int m=0;
				try{
				 dbnew = new ThunderTransitDbUtilities(ThunderTransitRealTimeRouteSelectionActivity.this);
				 dbnew.open();
				 currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
				 currouteloc.moveToFirst();
				 for(int k=0;k<5;k++){
					 m=k;
					 String vroutetag = currouteloc.getString(1);
					 String vroutename = currouteloc.getString(0);
					 maxpid = currouteloc.getInt(2);
					 tagguiindex = prevtagguiindex+k;
					 makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
					 currouteloc.moveToNext();
				 }
				 prevtagguiindex = tagguiindex+1;
				 currouteloc.close();
				 dbnew.close();
				}catch(Exception e){
				currouteloc.close();
				dbnew.close();
				if(m==0){
				Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
				}
				}
			}
		});
        // A new search restarts this screen through its intent action with the text from the box.
        // The new instance starts with maxpid and both indices at zero, and the current instance
        // finishes.
        searchimageview.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		RouteQuery = searchedittext.getText().toString();
        		Intent i = new Intent("com.solsavel.ThunderTransitRealTimeRouteSelectionActivity");
        		i.putExtra("RouteName",RouteQuery);
        		startActivity(i);
        		ThunderTransitRealTimeRouteSelectionActivity.this.finish();
        	}
        });
		

	}
	
	
	/**
	 * Inflates one row, pads the name, and inserts the row at index. It then records the row's two
	 * icons and its strings at the same list position. The map icon starts PrepareRouteMapData and
	 * the direction icon starts PrepareDirectionData for that row's route.
	 */
	private void makeAgencyListTagGUI(String sroutetag,String sroutename,int pkid,int index){
		 
		 LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 String paddedroutename;
		 // Example: a 6-character name gets 94 trailing spaces, while names of 100 or more
		 // characters are used unchanged.
		 if(sroutename.length()<100)
			 paddedroutename = new StringUtils().padRight(sroutename,100);
		 else
			 paddedroutename = sroutename;
		 View newRouteRowView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
		 ((ImageView)newRouteRowView.findViewById(R.id.realtimerouterowimageView)).setImageResource(R.drawable.routes);
		 TextView routenametv = (TextView)newRouteRowView.findViewById(R.id.realtimeroutenametextView);
		 routenametv.setText(paddedroutename);
		 ImageView routemapim = (ImageView)newRouteRowView.findViewById(R.id.realtimeroutemaprowimageView);
		 allgetRouteMapImageViews.add(routemapim);
		 ImageView getDirectionim = (ImageView)newRouteRowView.findViewById(R.id.realtimeroutedirectionrowimageView);
		 allgetDirectionsImageViews.add(getDirectionim);
		 // index comes from tagguiindex, so each page's rows follow those of the previous page.
		 realtimeroutetablelayout.addView(newRouteRowView, index);
		 routemapim.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
	        		// View.findViewById also matches the view itself, so im is the clicked image,
	        		// and indexOf finds its row position in the list.
	        		ImageView im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView);
	        		int k = allgetRouteMapImageViews.indexOf(im);
	        		// This lookup depends on allstrings being appended in the same call that added
	        		// this image, which keeps the positions aligned.
	        		String[] stemp = allstrings.get(k);
	        		ExistingRouteTag = stemp[1];
	        		ExistingRouteName = stemp[0];
	        		PrepareRouteMapData prmd = new PrepareRouteMapData(ThunderTransitRealTimeRouteSelectionActivity.this);
	        		prmd.execute();
	        		}
	        });
		 getDirectionim.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v){
	        		ImageView im = (ImageView)v.findViewById(R.id.realtimeroutedirectionrowimageView);
	        		int k = allgetDirectionsImageViews.indexOf(im);
	        		String[] stemp = allstrings.get(k);
	        		ExistingRouteTag = stemp[1];
	        		ExistingRouteName = stemp[0];
	        		PrepareDirectionData prdd = new PrepareDirectionData(ThunderTransitRealTimeRouteSelectionActivity.this);
	        		prdd.execute();
	        	}
	        });
		 
		 // Appended before control returns to the UI, so no click can run before the three lists
		 // line up.
		 String[] tmp = {sroutename,sroutetag,Integer.toString(pkid)};
		 allstrings.add(tmp);

	}

	
	   private class StringUtils {
	     public String padRight(String s, int n) {
	         // %1$-Ns left-justifies the first argument in a field N characters wide and fills the
	         // rest with spaces.
	         return String.format("%1$-" + n + "s", s);  
	     }
	 }
	
	   
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		finish();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        // API levels above 10 get one action-bar item that toggles the slide-in menu fragment.
	        // Older levels inflate the XML menu, whose items are handled by the switch in
	        // MenuChoice.
	        if(android.os.Build.VERSION.SDK_INT>10)
	        	CreateMenu(menu);
	        else
	        {
	        	MenuInflater men = getMenuInflater();
	        	men.inflate(R.menu.actransit_menu, menu);
	        }
	        return true;
	    }
	 
	 
	 private void CreateMenu(Menu menu)
	    {
	    	MenuItem mnu_icon = menu.add(0,0,0,"Item_Exit");
	    	{
	    		mnu_icon.setIcon(R.drawable.menuicon);
	    		// Always shown in the action bar rather than in the overflow menu.
	    		mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	}
	    }
	 
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	          return MenuChoice(item);
	    }
	 
	 private boolean MenuChoice(MenuItem item)
		{
	        boolean mnu_response = true;
	        
		        
	        // On newer API levels any selected item toggles the menu fragment, and the result
	        // stays true.
	        if(android.os.Build.VERSION.SDK_INT>10)
	        {
	        	
	        	ThunderTransitMenuFragmentActivity menufragment = (ThunderTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	        	try
		     		{
		     			// If no fragment carries the tag, menufragment is null and this call
		     			// throws, so the catch block adds a new fragment.
		     			if(menufragment.isVisible())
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
		     			    fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
		     	            fragmentTransaction.commit();
		     			}
		     		}
		     		catch(Exception e)
		     		{
		     			FragmentManager fragmentManager = getFragmentManager();
		     	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		     	        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		     			    ThunderTransitMenuFragmentActivity menufragmt = new ThunderTransitMenuFragmentActivity();
		     			    fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
		     	            fragmentTransaction.commit();
		     		}
	         }
		        else
		        {
	        // The schedule, tracking and arrivals items all reload the route list first and differ
	        // only in ActivityFlag, which onPostExecute reads later.
	        switch (item.getItemId())
	        {
	     
	        	case R.id.routeschedule:
	        		ActivityFlag = 0;
	     	       PrepareRouteData prod = new PrepareRouteData(ThunderTransitRealTimeRouteSelectionActivity.this);
	     	       prod.execute();
	     			break;
	     		  	     
	             case R.id.vehicletracking:
	            	 	ActivityFlag=1;
	     	       PrepareRouteData pd = new PrepareRouteData(ThunderTransitRealTimeRouteSelectionActivity.this);
	     	       pd.execute();
	                 break;
	                 
	             case R.id.rtarrivals:
	            	ActivityFlag=2;
	            	PrepareRouteData prdd = new PrepareRouteData(ThunderTransitRealTimeRouteSelectionActivity.this);
			     		prdd.execute();
			     		break;
	             
	               
	           case R.id.setproximityalert:
	        	   Intent b = new Intent("com.solsavel.ThunderTransitSelectAlertLocationActivity");
	        	   startActivity(b);
	        	   this.finish();
	        	   break;
	           
	           case R.id.viewfavorites:
	        	   Intent a = new Intent("com.solsavel.ThunderTransitDisplayMapActivity");
	        	   startActivity(a);
	        	   break;
	        	
	           case R.id.managefavorites:
	        	   Intent i = new Intent("com.solsavel.ThunderTransitManageFavoriteLocationsActivity");
	        	   startActivity(i);
	        	   this.finish();
	        	   break;
	             
	             
	             case R.id.exit:
	                 
	                 // Sends the user to the home screen, finishes, then ends the process, so the
	                 // break below is never reached.
	                 Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	                 homeIntent.addCategory(Intent.CATEGORY_HOME);
	                 homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                 startActivity(homeIntent);
	                 ThunderTransitRealTimeRouteSelectionActivity.this.finish();
	                 System.exit(0);
	                 
	                
	                 break;
	             default:
	            	 		mnu_response = false;
	            	 		break;
	        }
	        }
	        return mnu_response;
	    }
	 
	 
	 
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back always opens the main screen and finishes this one; returning true stops the
	        // default back handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            //creates intent
	        	Intent i = new Intent(ThunderTransitRealTimeRouteSelectionActivity.this,
	    	            ThunderTransitMainActivity.class);
	    	    	
	    	    	startActivity(i);
	    	    	ThunderTransitRealTimeRouteSelectionActivity.this.finish();
	            return true;
	        }
	        else
	        return super.onKeyDown(keyCode, event);
	    }
	 
	    /**
	     * Shows a dialog, runs RoutesWrapper(null) in the background, then opens the screen chosen
	     * by ActivityFlag. A failure to load returns "Failure", and onPostExecute then says so
	     * instead of navigating.
	     */
	    private class PrepareRouteData extends AsyncTask<Void, Object, String  >
	    {
	    	/**
	    	 * Stays Success unless doInBackground catches something; onPostExecute compares it by
	    	 * value.
	    	 */
	    	private String task="Success";
	    	private ThunderTransitRealTimeRouteSelectionActivity activityref ;
	        public PrepareRouteData(ThunderTransitRealTimeRouteSelectionActivity activityref)
	        {
	        	this.activityref=activityref;
	        }
	        @Override
	    protected void onPreExecute(){
	            activityref.dialog = new ProgressDialog(activityref);
	            activityref.dialog.setMessage("Loading Route List..Please Wait");
	           activityref.dialog.show();
	            
	      }

	        protected void onProgressUpdate(Object... progress){
	        }

	    protected String doInBackground(Void... params)
	    {  
	                 
	        try
	        {
	        // The inner catch logs ordinary exceptions, and the outer catch also turns errors that
	        // are not Exceptions into Failure.
	        try
	        {
	        	
	        	// Replaces the activity's dbnew field from the background thread.
	        	dbnew = new ThunderTransitDbUtilities(ThunderTransitRealTimeRouteSelectionActivity.this);
				ThunderTransitFeedUtilities pt = new ThunderTransitFeedUtilities(dbnew,gvref);
				pt.RoutesWrapper(null);	
				
				
	        	
	        }
	        catch(Exception e)
	        {
	                task="Failure";
	                e.printStackTrace();
	        }
	       }
	        catch(Throwable e)
	        {task="Failure";}
	        return task;
	    }




	    protected void onPostExecute(String result){
	            
	    	// The isShowing check avoids dismissing a dialog that is already closed.
	    	if (activityref.dialog.isShowing()) {
	    		activityref.dialog.dismiss(); 
	    		}
	    	if(!result.equals("Success")){
	    		Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	if(ActivityFlag==0)
	   	     {
	    		 Intent i = new Intent("com.solsavel.ThunderTransitRouteSelectionActivity");
	             startActivity(i);
	             ThunderTransitRealTimeRouteSelectionActivity.this.finish();
	   	     } 
	            else if(ActivityFlag==1)
	            {
	            	Intent x = new Intent("com.solsavel.ThunderTransitVehicleTrackActivity");
		             startActivity(x);
		             ThunderTransitRealTimeRouteSelectionActivity.this.finish();
	            }
	            else if(ActivityFlag==2)
	            {
	            	Intent a = new Intent("com.solsavel.ThunderTransitRealTimeRouteSelectionActivity");
	            	startActivity(a);
		             ThunderTransitRealTimeRouteSelectionActivity.this.finish();
	            }
	    }

	}
	    
	    
	    /**
	     * Fetches the route configuration for ExistingRouteTag in the background, then opens the
	     * real-time route map for that tag. This screen is not finished.
	     */
	    private class PrepareRouteMapData extends AsyncTask<Void, Object, String  >
	    {
	    	private String task="Success";
	    	private ThunderTransitRealTimeRouteSelectionActivity activityref ;
	        public PrepareRouteMapData(ThunderTransitRealTimeRouteSelectionActivity activityref)
	        {
	        	this.activityref=activityref;
	        }
	        @Override
	    protected void onPreExecute(){
	            activityref.dialog = new ProgressDialog(activityref);
	            activityref.dialog.setMessage("Drawing Route Map..Please Wait");
	            activityref.dialog.show();
	            
	      }

	        protected void onProgressUpdate(Object... progress){
	        }

	    protected String doInBackground(Void... params)
	    {  
	         
	        
	        try
	        {
	        try
	        {
	        	
	        	dbnew = new ThunderTransitDbUtilities(ThunderTransitRealTimeRouteSelectionActivity.this);
				ThunderTransitFeedUtilities pt = new ThunderTransitFeedUtilities(dbnew,gvref);
				// ExistingRouteTag was set by the click handler on the UI thread before execute
				// was called.
				pt.RouteConfigWrapper(ExistingRouteTag);	
				
				
	        	
	        }
	        catch(Exception e)
	        {
	                task="Failure";
	                e.printStackTrace();
	        }
	       }
	        catch(Throwable e)
	        {task="Failure";}
	        return task;
	    }




	    protected void onPostExecute(String result){
	            
	    	if (activityref.dialog.isShowing()) {
	    		activityref.dialog.dismiss(); 
	    		}
	    	if(!result.equals("Success")){
	    		Toast.makeText(getApplicationContext(), "Failed to draw route map", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	// The tag is the only extra; the map screen receives no route name.
	    	Intent i = new Intent("com.solsavel.ThunderTransitRealTimeRouteMapActivity");
	   		i.putExtra("RouteTag", ExistingRouteTag);
	   		startActivity(i);
	    }

	}
	    
	    
	    /**
	     * Works like PrepareRouteMapData, but calls RouteConfigWrapperTerse, passes the route name
	     * as well, and finishes this screen after starting the direction screen.
	     */
	    private class PrepareDirectionData extends AsyncTask<Void, Object, String  >
	    {
	    	private String task="Success";
	    	private ThunderTransitRealTimeRouteSelectionActivity activityref ;
	        public PrepareDirectionData(ThunderTransitRealTimeRouteSelectionActivity activityref)
	        {
	        	this.activityref=activityref;
	        }
	        @Override
	    protected void onPreExecute(){
	            activityref.dialog = new ProgressDialog(activityref);
	            activityref.dialog.setMessage("Loading Route Details..Please Wait");
	            activityref.dialog.show();
	            
	      }

	        protected void onProgressUpdate(Object... progress){
	        }

	    protected String doInBackground(Void... params)
	    {  
	         
	        
	        try
	        {
	        try
	        {
	        	
	        	dbnew = new ThunderTransitDbUtilities(ThunderTransitRealTimeRouteSelectionActivity.this);
				ThunderTransitFeedUtilities pt = new ThunderTransitFeedUtilities(dbnew,gvref);
				pt.RouteConfigWrapperTerse(ExistingRouteTag);	
				
				
	        	
	        }
	        catch(Exception e)
	        {
	                task="Failure";
	                e.printStackTrace();
	        }
	       }
	        catch(Throwable e)
	        {task="Failure";}
	        return task;
	    }




	    protected void onPostExecute(String result){
	            
	    	if (activityref.dialog.isShowing()) {
	    		activityref.dialog.dismiss(); 
	    		}
	    	if(!result.equals("Success")){
	    		Toast.makeText(getApplicationContext(), "Failed to load route details", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	Intent i = new Intent("com.solsavel.ThunderTransitRealTimeDirectionActivity");
	   		i.putExtra("RouteTag", ExistingRouteTag);
	   		i.putExtra("RouteName", ExistingRouteName);
	   		startActivity(i);
		             ThunderTransitRealTimeRouteSelectionActivity.this.finish();
	   	     
	       
	    }

	}

}
