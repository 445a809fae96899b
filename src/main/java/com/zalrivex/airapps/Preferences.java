/*
 * Reads and writes app, camera, browser and paint settings in one private shared-preferences file
 * named PREFERENCES, grouped into nested classes by feature. Every getter falls back to a fixed
 * default when its key has never been written, and every setter commits one key at once.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences 
{
	static class APP
	{
		//Is User a Pro-User?
		public static boolean isProUser(Context pContext)
		{
			boolean result = false;
			// Each call fetches the file by name; Android hands back one shared instance per name
			// within the process.
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			result = SP.getBoolean("APP_ISPROUSER", false);
			
			return result;
		}
		
		public static void setIsProUser(Context pContext, boolean pValue)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    	// commit writes to disk synchronously on the calling thread; its boolean result is not
	    	// checked here.
	    	SP.edit().putBoolean("APP_ISPROUSER", pValue).commit();
		}
	}
	
	static class CAMERA
	{
		/**
		 * Returned by getLastPhoto until setLastPhoto has stored a value.
		 */
		static String LAST_PHOTO_NOT_SET = "-1";
		
		//Last photo taken?
		public static String getLastPhoto(Context pContext)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			return SP.getString("CAMERA_LASTPHOTO", LAST_PHOTO_NOT_SET);
		}
		
		public static void setLastPhoto(Context pContext, String pValue)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    	SP.edit().putString("CAMERA_LASTPHOTO", pValue).commit();
		}
		
	}
	
	static class WEB
	{
		//Which home page for the browser?
		public static String getHome(Context pContext)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			return SP.getString("WEB_HOME", "www.google.com");
		}
		
		public static void setHome(Context pContext, String pValue)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    	// Stored as given, with no checking of the address.
	    	SP.edit().putString("WEB_HOME", pValue).commit();
		}
	}
	
	static class PAINT
	{
		//Which color for pencil?
		public static String getDefaultColor(Context pContext)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			// Colors are kept as text, with white as the default.
			return SP.getString("PAINT_DEFAULTCOLOR", "#FFFFFF");
		}
		
		public static void setDefaultColor(Context pContext, String pValue)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    	// Stored as given; nothing here checks that the text is a valid color.
	    	SP.edit().putString("PAINT_DEFAULTCOLOR", pValue).commit();
		}
		
		//Which Thickness for pencil?
		public static int getDefaultThickness(Context pContext)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			// The defaults of 5 here and 255 for transparency match the starting stroke width and
			// alpha in CPaintView.
			return SP.getInt("PAINT_THICKNESS", 5);
		}
		
		public static void setDefaultThickness(Context pContext, int pValue)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    	SP.edit().putInt("PAINT_THICKNESS", pValue).commit();
		}
		
		//Which Transparency for pencil?
		public static int getDefaultTransparency(Context pContext)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			return SP.getInt("PAINT_TRANSPARENCY", 255);
		}
		
		public static void setDefaultTransparency(Context pContext, int pValue)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    	SP.edit().putInt("PAINT_TRANSPARENCY", pValue).commit();
		}
		
		//Glow for pencil?
		public static boolean getDefaultGlow(Context pContext)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			// Glow defaults to off, like the blur flag in CPaintView.
			return SP.getBoolean("PAINT_GLOW", false);
		}
		
		public static void setDefaultGlow(Context pContext, boolean pValue)
		{
			SharedPreferences SP = pContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    	SP.edit().putBoolean("PAINT_GLOW", pValue).commit();
		}
	}
}
