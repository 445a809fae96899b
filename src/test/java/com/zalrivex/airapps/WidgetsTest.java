package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import wei.mark.standout.Windows;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	ShadowActivity pick(int pResult) {
		Activity activity = Robolectric.buildActivity(Activity_Widgets.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		shadow.receiveResult(pick, pResult, new Intent().putExtras(pick));
		assertTrue(activity.isFinishing());
		return shadow;
	}

	@Test
	public void storesPickedIdAndShowsWidgetsWindow() {
		Intent shown = pick(Activity.RESULT_OK).getNextStartedService();
		assertEquals(Window_Widgets.class.getName(), shown.getComponent().getClassName());
		// The shadow host allocates id 0.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(Windows.context()).getInt("LAST_APPWIDGET_ID", -1));
	}

	@Test
	public void cancelledPickStoresNothingAndShowsNothing() {
		assertNull(pick(Activity.RESULT_CANCELED).getNextStartedService());
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(Windows.context()).getInt("LAST_APPWIDGET_ID", -1));
	}
}
