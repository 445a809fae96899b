/*
 * Robolectric tests of Activity_Widgets and Window_Widgets. When set up, the activity asks for the
 * widget picker, and pick answers it with the given result code, then checks that the activity
 * finishes. On OK the picked id is stored under LAST_APPWIDGET_ID and the Window_Widgets service
 * is started. On cancel neither happens. The last test binds a widget in the shadow manager and
 * stores its id, then checks that the shown window hosts that widget.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	ShadowActivity pick(int pResult) {
		Activity activity = Robolectric.buildActivity(Activity_Widgets.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		// The reply copies the extras of the pick request, so it carries the widget id that the
		// activity put there.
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
		// The default of -1 comes back, which shows that no id was written.
		assertNull(pick(Activity.RESULT_CANCELED).getNextStartedService());
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(Windows.context()).getInt("LAST_APPWIDGET_ID", -1));
	}

	@Test
	public void showsTheWidgetStoredAsLastAppWidgetId() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("org.clock", "org.clock.Widget");
		// This registers id 7 with its provider info in the shadow AppWidgetManager, so the window
		// can look the widget up.
		shadowOf(AppWidgetManager.getInstance(Windows.context())).addBoundWidget(7, info);
		PreferenceManager.getDefaultSharedPreferences(Windows.context()).edit().putInt("LAST_APPWIDGET_ID", 7).commit();
		Window w = Windows.show(Window_Widgets.class);
		ViewSwitcher switcher = (ViewSwitcher) w.findViewById(R.id.v_viewswitcher);
		AppWidgetHostView widget = (AppWidgetHostView) switcher.getCurrentView();
		assertEquals(7, widget.getAppWidgetId());
		// assertSame checks that the host view got the very info object registered above, not an
		// equal copy.
		assertSame(info, widget.getAppWidgetInfo());
	}
}
