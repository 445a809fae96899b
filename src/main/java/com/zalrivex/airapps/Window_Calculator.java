package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

public class Window_Calculator extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.calculator_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_calculator;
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
		inflater.inflate(R.layout.layout_calculator_main, frame, true);
	}
}
