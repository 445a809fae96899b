package com.zalrivex.airapps;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Provides tools, which can be useful to convert, measure,
 * calculate things like pixels, dips, etc.
 */
public class CConverter {
	
	/**
	 * Converts the amount of dips to pixels.
	 * 
	 * As DIP values depend on screen density, it is not constant 
	 * to use a fixed amount of pixels for every device, since every device
	 * has it's own screen size, density, etc.
	 * Therefore this method offers a clean way of getting a suited 
	 * amount of pixels for a special purpose. 
	 * 
	 * @param pContext the current context
	 * @param pDp is the amount of dips to transform into pixels depending on the screen's hardware specs
	 * @return returns the amount of pixels, which matches for pDp
	 */
	public static int turnDpToPx(Context pContext, int pDp) {
		final Resources r = pContext.getResources();
		// The result is cast rather than rounded, so fractional pixels are dropped; for example,
		// 30 dp at a density of 1.33 gives 39 px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				pDp, 
				r.getDisplayMetrics()
			);
	}
}
