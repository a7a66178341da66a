package com.torrazo.unipaas.gui;

import android.location.Location;

/**
 * The result of a request that the runtime thread hands to the UI thread (or to an activity result)
 * and waits for.
 */
public class MgValue {
	/** the text of the request or its result (message box text, value read, ...) */
	public String text;
	/** the second text argument of a request */
	public String secondText;
	/** a title for the request */
	public String title;
	/** a style for the request (message box flags) */
	public int style;
	/** the number a request returns */
	public int intResult;
	/** true when the request succeeded */
	public boolean succeeded;
	/** true while an asynchronous answer (permission dialog) is still to come */
	public boolean waitingForResult;
	/** the path an activity result (camera, gallery, crop) delivers */
	public String stringValue;
	/** the answer an activity delivers (a permission granted) */
	public boolean booleanValue;
	/** the location a location request delivers */
	public Location location;
}
