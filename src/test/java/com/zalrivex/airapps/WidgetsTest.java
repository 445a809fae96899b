package com.zalrivex.airapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.preference.PreferenceManager;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void showsTheWidgetStoredAsLastAppWidgetId() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("org.clock", "org.clock.Widget");
		shadowOf(AppWidgetManager.getInstance(Windows.context())).addBoundWidget(7, info);
		PreferenceManager.getDefaultSharedPreferences(Windows.context()).edit().putInt("LAST_APPWIDGET_ID", 7).commit();
		Window w = Windows.show(Window_Widgets.class);
		ViewSwitcher switcher = (ViewSwitcher) w.findViewById(R.id.v_viewswitcher);
		AppWidgetHostView widget = (AppWidgetHostView) switcher.getCurrentView();
		assertEquals(7, widget.getAppWidgetId());
		assertSame(info, widget.getAppWidgetInfo());
	}
}
