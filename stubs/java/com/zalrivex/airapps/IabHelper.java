/*
 * Billing stand-in: the in-app billing helper is the store's service and is not rebuilt here.
 * It holds only what the app calls, the text of a billing response code. Nothing here buys pro:
 * Preferences.APP keeps the user unpaid unless a test sets it.
 */
package com.zalrivex.airapps;

public class IabHelper
{
	static final String[] RESPONSES = {
		"OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
		"Developer error", "Error", "Item already owned", "Item not owned"
	};

	public static String getResponseDesc(int pCode)
	{
		if (pCode >= 0 && pCode < RESPONSES.length) return pCode + ":" + RESPONSES[pCode];
		return pCode + ":Unknown";
	}
}
