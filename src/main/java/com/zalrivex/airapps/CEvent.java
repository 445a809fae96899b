/*
 * Holds an event's name, start, end, location and description, and prints them as three lines.
 */
package com.zalrivex.airapps;

import java.util.Date;

public class CEvent {
	// Members
	String mName;
	String mLocation;
	String mDescription;
	Date mStart;
	Date mEnd;
	
	//Constructors
	public CEvent(String pName, Date pStart, Date pEnd, String pLocation, String pDescription) {
		mName = pName;
		mStart = pStart;
		mEnd = pEnd;
		mLocation = pLocation;
		mDescription = pDescription;
	}
	
	@Override
	public String toString() {
		// A null end prints as "?"; mStart must be non-null or toString throws.
		String end = mEnd == null ? "?" : mEnd.toString();
		return mName + ", " + mStart.toString() + " - " + end + "\n\t" +
				mLocation + "\n\t" + mDescription;
	}
	
    
}
