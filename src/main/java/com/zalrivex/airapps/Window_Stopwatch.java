/*
 * Runs a floating stopwatch window through StandOut. createAndAttachView puts the outer layout,
 * which holds the pager and its indicator, into the window frame. onShow then closes open system
 * dialogs, inflates the single page and hands it to the pager through a ViewPagerAdapter. It also
 * wires the start/stop and reset buttons to a CChronometer. The start/stop label is set from the
 * chronometer's own started state, so label and clock stay in step.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Arrays;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Stopwatch extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.stopwatch_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_stopwatch;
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
		// Tapping the ongoing notification fires the intent built by getCloseAllIntent for this
		// class instead of opening any screen.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame)
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached straight to the frame. onShow later looks up v_viewpager and
		// v_viewpagerindicator on the window, so this layout has to provide both ids.
		inflater.inflate(R.layout.layout_stopwatch_main, frame, true);
	}

	@Override
	public boolean onShow(int id, Window window)
	{
		// Collapse open system dialogs (e.g. the notification shade) so the window is visible
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		// The page is inflated without a parent and reaches the screen only as the pager's one
		// item. Its buttons and chronometer are therefore looked up on page0, not on the window.
		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_stopwatch_page0, null);
		List<View> list = Arrays.asList(page0);
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
		final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		// Binds the indicator to the pager so it underlines the current page; with one page there
		// is only one position.
		v_viewpagerindicator.setViewPager(v_viewpager);

		final CChronometer v_chronometer = (CChronometer)page0.findViewById(R.id.v_chronometer);
		final Button v_startstop = (Button)page0.findViewById(R.id.v_startstop);
		v_startstop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				// The branch reads the chronometer, not the button text, and then rewrites the
				// label to match. A tap while running stops the clock and shows "start"; a tap
				// while stopped starts it and shows "stop".
				if (v_chronometer.isStarted())
				{
					v_chronometer.stop();
					v_startstop.setText(R.string.stopwatch_start);
				}
				else
				{
					v_chronometer.start();
					v_startstop.setText(R.string.stopwatch_stop);
				}
			}
		});

		Button v_reset = (Button)page0.findViewById(R.id.v_reset);
		v_reset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				// reset() stops the clock and shows 00:00.0.
				v_chronometer.reset();
				// The label goes back to "start" because the clock is no longer running after
				// reset.
				v_startstop.setText(R.string.stopwatch_start);
			}
		});

		return false;
	}
}
