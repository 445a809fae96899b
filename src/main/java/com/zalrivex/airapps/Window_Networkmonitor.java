/*
 * Shows a floating network monitor built on CNetworkGraph. onShow sets up the single pager page.
 * It registers a listener that turns each received and sent byte delta into a per-second rate for
 * the two labels. It also connects the start/stop button to the graph's tracking state. After each
 * press the button names the action the next press will take.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Arrays;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Networkmonitor extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.networkmonitor_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_networkmonitor;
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
		inflater.inflate(R.layout.layout_networkmonitor_main, frame, true);
	}

	@Override
	public boolean onShow(int id, Window window)
	{
		// Collapse open system dialogs (e.g. the notification shade) so the window is visible
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_networkmonitor_page0, null);
		List<View> list = Arrays.asList(page0);
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
		final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		final CNetworkGraph v_networkgraph = (CNetworkGraph)page0.findViewById(R.id.v_networkgraph);
		final TextView v_received = (TextView)page0.findViewById(R.id.v_received);
		final TextView v_sent = (TextView)page0.findViewById(R.id.v_sent);
		// OnNewValueListener is an inner class of CNetworkGraph, so it must be created through the
		// graph instance with v_networkgraph.new.
		v_networkgraph.setOnNewValueListener(v_networkgraph.new OnNewValueListener()
		{
			@Override
			public void onNewValue(long pRDelta, long pTDelta, long pInterval)
			{
				// The deltas are bytes per interval (in ms), shown as bytes per second.
				v_received.setText(getResources().getString(R.string.networkmonitor_received, Window_Explorer.humanReadableByteCount(pRDelta * 1000 / pInterval, true)));
				v_sent.setText(getResources().getString(R.string.networkmonitor_sent, Window_Explorer.humanReadableByteCount(pTDelta * 1000 / pInterval, true)));
			}
		});

		final Button v_startstop = (Button)page0.findViewById(R.id.v_startstop);
		v_startstop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				// The button reads the graph's own tracking state instead of keeping a flag, so
				// its label follows what the graph is doing.
				if (v_networkgraph.isTracking())
				{
					v_networkgraph.stopTracking();
					v_startstop.setText(R.string.networkmonitor_start);
				}
				else
				{
					v_networkgraph.startTracking();
					v_startstop.setText(R.string.networkmonitor_stop);
				}
			}
		});

		return false;
	}
}
