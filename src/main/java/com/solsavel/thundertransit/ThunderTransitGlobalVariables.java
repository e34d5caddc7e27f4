/*
 * Carries mutable fields that a screen hands to ThunderTransitFeedUtilities, so the feed code can
 * write results that the screen reads afterwards; each list screen creates its own instance.
 */
package com.solsavel.thundertransit;

import java.util.ArrayList;

/**
 * State shared between a screen and the feed utilities: the bulletin of the route last read by
 * MessagesRoutesWrapper, the bulletin loop's flag, and the feed's address.
 */
public class ThunderTransitGlobalVariables {

	/**
	 * 0 while the route list loads, 1 while bulletins cycle, 2 to end the bulletin loop. It is
	 * written on the UI thread and read in a loop on another thread, hence volatile.
	 */
	public volatile int InitializeMessage = 0;
	/**
	 * Written by MessagesRoutesWrapper, which clears these three fields when it starts; once it
	 * returns, MessagesStopsListCount equals the size of messagestopslist.
	 */
	public String MessageText = "";
	public ArrayList<String> messagestopslist = new ArrayList<String>();
	public int MessagesStopsListCount = 0;
	/**
	 * Base address of the transit XML feed; commands are appended as "&command=...". The system
	 * property thundertransit.feed points it elsewhere.
	 */
	public String FeedURL = System.getProperty("thundertransit.feed",
			"http://webservices.nextbus.com/service/publicXMLFeed?a=thunderbay");
}
