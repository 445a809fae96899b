/*
 * Shows a floating window with a one-time text summary of the device. onShow builds the single
 * pager page, as the other windows do, and then gathers the values. These are model, Android
 * release and CPU ABI from Build, free and total RAM from ActivityManager, free and total external
 * storage from StatFs, and the battery percentage from the last battery broadcast. Byte counts are
 * formatted by Window_Explorer.humanReadableByteCount. All values go into one format string, and
 * they are read only when the window is shown.
 */
package com.zalrivex.airapps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Arrays;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Systeminfo extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.systeminfo_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_systeminfo;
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
		inflater.inflate(R.layout.layout_systeminfo_main, frame, true);
	}

	@Override
	public boolean onShow(int id, Window window)
	{
		// Collapse open system dialogs (e.g. the notification shade) so the window is visible
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_systeminfo_page0, null);
		List<View> list = Arrays.asList(page0);
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
		final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		// getMemoryInfo fills the object passed to it in place; availMem and totalMem are read
		// from it below.
		ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
		((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryinfo);
		// Both storage figures below come from this one StatFs taken on the external storage
		// directory's mount.
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The battery level comes from the sticky broadcast; no receiver stays registered.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The level is a percentage of the reported scale, using integer division. For example,
		// level 45 of scale 100 gives "45%", and level 2 of scale 3 gives 200/3 = 66, so "66%". A
		// missing level counts as 0 and a missing scale as 100. If no battery broadcast is
		// available the text is "?".
		String level = battery == null ? "?" : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%";

		TextView v_textview = (TextView)page0.findViewById(R.id.v_textview);
		// The arguments must follow the placeholder order of systeminfo_text: model, release, ABI,
		// free RAM, total RAM, free storage, total storage, battery level.
		v_textview.setText(getResources().getString(R.string.systeminfo_text, Build.MODEL, Build.VERSION.RELEASE, Build.CPU_ABI,
				Window_Explorer.humanReadableByteCount(memoryinfo.availMem, true), Window_Explorer.humanReadableByteCount(memoryinfo.totalMem, true),
				Window_Explorer.humanReadableByteCount(statfs.getAvailableBytes(), true), Window_Explorer.humanReadableByteCount(statfs.getTotalBytes(), true), level));

		return false;
	}
}
