/*
 * Runs the pick-then-configure flow that binds an app widget for Window_Widgets. onCreate
 * allocates a widget id from the host and asks the system picker to bind a widget to it.
 * onActivityResult either moves on to the widget's configure activity or saves the id and shows
 * Window_Widgets. Any result other than RESULT_OK frees the id and closes the activity.
 */
package com.zalrivex.airapps;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import wei.mark.standout.StandOutWindow;

/**
 * Lets the user pick (and configure) an app widget, stores its id for Window_Widgets and opens
 * that window.
 */
public class Activity_Widgets extends Activity
{
	/**
	 * These two request codes tell the two results apart in onActivityResult.
	 */
	static final int REQUEST_PICK = 1;
	static final int REQUEST_CONFIGURE = 2;

	AppWidgetHost mHost;
	int mAppWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host id of Window_Widgets, which shows the widget bound here.
		mHost = new AppWidgetHost(getApplicationContext(), 10);
		mAppWidgetId = mHost.allocateAppWidgetId();
		Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		startActivityForResult(pick, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != RESULT_OK)
		{
			// Frees the allocated id, so a cancelled pick or configuration leaves no id held in
			// the host.
			mHost.deleteAppWidgetId(mAppWidgetId);
			finish();
			return;
		}
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(mAppWidgetId);
		// Only the pick result can lead to configuration. A result for REQUEST_CONFIGURE, or a
		// widget with no configure activity, falls through to saving the id.
		if (requestCode == REQUEST_PICK && info != null && info.configure != null)
		{
			Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			configure.setComponent(info.configure);
			configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			startActivityForResult(configure, REQUEST_CONFIGURE);
			return;
		}
		// commit() writes synchronously, so the id is stored before Window_Widgets is shown.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("LAST_APPWIDGET_ID", mAppWidgetId).commit();
		startService(StandOutWindow.getShowIntent(this, Window_Widgets.class, -11));
		finish();
	}
}
