/*
 * Returns MSG_EMPTY for a zero-length message and MSG_OK otherwise, whitespace-only included; a
 * null message throws NullPointerException.
 */
package com.belbelor.activity;

public class OkTosend {
	
	public static final int MSG_EMPTY = 3;
	public static final int MSG_OK = 4;
	private static final boolean DEBUG = false;

	private static final String LOG_TAG = null;
	
	
	
	public static int okTosend(String message){
	
		if(message.length()==0){
			return MSG_EMPTY;
		}
		else{
			return MSG_OK;
		}
	}
}
