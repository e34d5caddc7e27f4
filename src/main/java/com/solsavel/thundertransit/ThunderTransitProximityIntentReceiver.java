/*
 * Handles the broadcast registered by ThunderTransitProximityAlertActivity when the device crosses
 * a stop's alert circle. On entering it posts a notification naming the stop, built with an API
 * chosen by the running SDK version, and deletes the alert's database row. On entering and on
 * leaving alike it then unregisters the alert so it fires no more. The stop name and alert id come
 * from the intent extras, and the id also yields a distinct notification id per alert.
 */
package com.solsavel.thundertransit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class ThunderTransitProximityIntentReceiver extends BroadcastReceiver {

	private LocationManager lm;
	private String stopname;
	private int NOTIFICATION_ID; 
	private NotificationManager notificationManager;
	private Notification upcomingreminderNotification;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String key = LocationManager.KEY_PROXIMITY_ENTERING;
	    // LocationManager sets this extra true on entering and false on leaving; a missing extra
	    // counts as leaving.
	    Boolean entering = intent.getBooleanExtra(key, false);
	    stopname = intent.getStringExtra("StopName");
	    int Notifid = intent.getIntExtra("proximityid", 60000);
	    // For example, alert id 5 gives 111005; with no proximityid extra the default 60000 gives
	    // 171000.
	    NOTIFICATION_ID = 111000 + Notifid;
	    ThunderTransitDbUtilities dbnew = new ThunderTransitDbUtilities(context);
	    if (entering) {
	        String notificationTitle = "Thunder Bay Transit";
           	String shortdesc = "Proximity Alert. You are near Stop : "+stopname;
           	notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);      
            // Versions below 11 and exactly 14 or 15 use the support builder; 16 and up use the
            // platform builder; 11 to 13 fall through to the final branch.
            if(android.os.Build.VERSION.SDK_INT < 11)
            {
           		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    			upcomingreminderNotification = mBuilder.setContentTitle(notificationTitle)
    	                .setContentText(shortdesc)
    	                .setSmallIcon(R.drawable.ic_bus)
    	                .build();
        		// Sound, vibration and default lights are added after build. FLAG_AUTO_CANCEL
        		// clears the notification when tapped, and FLAG_SHOW_LIGHTS with white ledARGB
        		// blinks the LED 1.5 s on, 1.5 s off.
        		upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
        		upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        		upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        		upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
        		upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
        		upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
        		upcomingreminderNotification.ledOnMS = 1500; //Set led blink
        		upcomingreminderNotification.ledOffMS = 1500; //Set led blink
        		notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
        		// The row the activity inserted for this alert is removed only after the user has
        		// been notified.
        		dbnew.deleteProximityAlert(Notifid);
            } 
            else if(android.os.Build.VERSION.SDK_INT == 14 || android.os.Build.VERSION.SDK_INT == 15)
            {
        		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    			upcomingreminderNotification = mBuilder.setContentTitle(notificationTitle)
    	                .setContentText(shortdesc)            
    	                .setSmallIcon(R.drawable.ic_bus)
    	                .build();
        		upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
        		upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        		upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        		upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
        		upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
        		upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
        		upcomingreminderNotification.ledOnMS = 1500; //Set led blink
        		upcomingreminderNotification.ledOffMS = 1500; //Set led blink
        		notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
        		dbnew.deleteProximityAlert(Notifid);
            }
            else if(android.os.Build.VERSION.SDK_INT >= 16)
            {
            	// BigTextStyle carries the description as expanded text; no plain content text is
            	// set, so the collapsed view shows only the title.
            	Notification.Builder mBuilder = new Notification.Builder(context);
        		upcomingreminderNotification = mBuilder.setContentTitle(notificationTitle)
        				.setSmallIcon(R.drawable.ic_bus)
        				.setStyle(new Notification.BigTextStyle()
        	            .bigText(shortdesc))
        				.build();
            	upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
            	upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            	upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            	upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
            	upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
            	upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
            	upcomingreminderNotification.ledOnMS = 1500; //Set led blink
            	upcomingreminderNotification.ledOffMS = 1500; //Set led blink
            	notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
            	dbnew.deleteProximityAlert(Notifid);
            }
            else
            {
            	// Reached only on API 11 to 13; it fills a bare Notification through
            	// setLatestEventInfo with no content intent.
            	upcomingreminderNotification = new Notification();
            	upcomingreminderNotification.setLatestEventInfo(context, notificationTitle, shortdesc, null);
            	upcomingreminderNotification.icon = R.drawable.ic_bus;
            	upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
            	upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            	upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            	upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
            	upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
            	upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
            	upcomingreminderNotification.ledOnMS = 1500; //Set led blink
            	upcomingreminderNotification.ledOffMS = 1500; //Set led blink
            	notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
            	dbnew.deleteProximityAlert(Notifid);
            }
	    }
        // Runs on entering and on leaving alike, so each registered alert is dropped after its
        // first broadcast.
        try
		{
        	lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Intent i = new Intent("com.solsavel.ThunderTransitProximityIntentReceiver");
			i.putExtra("StopName", stopname);
			i.putExtra("proximityid", Notifid);
			// PendingIntent matching ignores extras, so the same action and request code 0 as at
			// registration return that PendingIntent, which removeProximityAlert then cancels.
			PendingIntent proximityIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			lm.removeProximityAlert(proximityIntent);
		}
		catch(Exception e)
		{
			// A failure here is only logged; any notification has already been posted and its row
			// deleted.
			e.printStackTrace();
		}		
	}

}
