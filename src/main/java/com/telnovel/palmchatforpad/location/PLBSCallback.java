/*
 * Result codes for a location notification, whose default handler does nothing unless a subclass
 * overrides it.
 */
package com.telnovel.palmchatforpad.location;

public class PLBSCallback {

    public static final int RESULT_LOCATION_SUCCESS  = 0;
    public static final int RESULT_LOCATION_ERROR    = -1;
    public static final int RESULT_LOCATION_DISABLED = -2;
    
	public void onLocationNotification(int info){
		
	}
}
