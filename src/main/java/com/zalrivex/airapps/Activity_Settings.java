package com.zalrivex.airapps;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The shortcut settings: the apps whose shortcuts Service_Notification puts into its notification.
 */
public class Activity_Settings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("shortcuts_selector").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference pPreference, Object pValue)
			{
				// Service_Notification builds its shortcuts in onCreate, so it is started anew.
				Intent intent = new Intent(Activity_Settings.this, Service_Notification.class);
				// Stopping first makes onCreate run again with the new selection; startService
				// alone on a running service would not. Returning true keeps the new value.
				stopService(intent);
				startService(intent);
				return true;
			}
		});
	}
}
