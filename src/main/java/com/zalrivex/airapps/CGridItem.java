/*
 * Holds an app name and icon resource id for one grid entry.
 */
package com.zalrivex.airapps;

public class CGridItem {
	int iconresource;
	String appname;
	
	CGridItem(String pAppname, int pResource) {
		appname = pAppname;
		iconresource = pResource;
	}
}
