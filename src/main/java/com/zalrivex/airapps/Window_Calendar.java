/*
 * Shows a floating window that lists coming calendar events. onShow sets up the single pager page
 * and queries the calendar provider for events that start now or later, in ascending order of
 * start. Each row becomes a CEvent. An ArrayAdapter shows each event's toString() in the list-item
 * layout.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Calendar extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.calendar_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_calendar;
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass()
	{
		return getClass();
	}

	@Override
	public String getPersistentNotificationMessage(int id)
	{
		return getResources().getString(R.string.window_notificationmessage);
	}

	@Override
	public Intent getPersistentNotificationIntent(int id)
	{
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame)
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_calendar_main, frame, true);
	}

	@Override
	public boolean onShow(int id, Window window)
	{
		// Collapse open system dialogs (e.g. the notification shade) so the window is visible
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_calendar_page0, null);
		List<View> list = Arrays.asList(page0);
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
		final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		List<CEvent> events = new ArrayList<CEvent>();
		// The order of columns matters, because rows are read by index below: 0 title, 1 start, 2
		// end, 3 location, 4 description.
		String[] projection = new String[] { Events.TITLE, Events.DTSTART, Events.DTEND, Events.EVENT_LOCATION, Events.DESCRIPTION };
		// Only the coming events: those that start from now on, the time passed as a parameter.
		String selection = Events.DTSTART + " >= ?";
		// DTSTART holds milliseconds since the epoch, the same unit that currentTimeMillis
		// returns.
		String[] selectionArgs = new String[] { String.valueOf(System.currentTimeMillis()) };
		Cursor cursor = getContentResolver().query(Events.CONTENT_URI, projection, selection, selectionArgs, Events.DTSTART + " ASC");
		// If the query returns null, the list stays empty and the window shows no events.
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				// A recurring event has no end time; CEvent shows it as "?".
				Date end = cursor.isNull(2) ? null : new Date(cursor.getLong(2));
				// A null location or description becomes an empty string, so among the optional
				// fields only the end can reach CEvent as null.
				events.add(new CEvent(cursor.getString(0), new Date(cursor.getLong(1)), end, cursor.isNull(3) ? "" : cursor.getString(3), cursor.isNull(4) ? "" : cursor.getString(4)));
			}
			// The cursor is closed once all rows are copied, since the adapter works from the
			// list, not the cursor.
			cursor.close();
		}

		ListView v_listview = (ListView)page0.findViewById(R.id.v_listview);
		// The list is built once per show, so events added later appear only after the window is
		// shown again.
		v_listview.setAdapter(new ArrayAdapter<CEvent>(getApplicationContext(), R.layout.layout_calendar_listitem, events));

		return false;
	}
}
