/*
 * Shows a floating window that hosts one home-screen app widget. On the first show it creates an
 * AppWidgetManager and an AppWidgetHost, and both are kept in fields. Each show reads the widget
 * id saved under "LAST_APPWIDGET_ID" in the default shared preferences, builds a host view for
 * that id and adds it to a ViewSwitcher on the window's single pager page. The host starts
 * listening in onShow and stops in onDestroy. The options button opens one of two popup layouts,
 * chosen by pro status.
 */
package com.zalrivex.airapps;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Arrays;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Widgets extends StandOutWindow
{
  AppWidgetManager manager;
  AppWidgetHost host;
  
  @Override
  public String getAppName()
  {
    return getResources().getString(R.string.widgets_appname);
  }

  @Override
  public int getAppIcon()
  {
    return R.drawable.appicon_widgets;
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
    inflater.inflate(R.layout.layout_widgets_main, frame, true);
  }
  
  @Override
  public boolean onShow(int id, Window window)
  {
    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    sendBroadcast(it);
    
    // The host id tells the system which widget host this is. Using the same value on every show
    // means the same host is addressed.
    final int HOST_ID = 10;
    // The manager and the host are created on the first show only, then reused for the life of the
    // service.
    if (manager == null)
    {
      manager = AppWidgetManager.getInstance(getApplicationContext());
      host = new AppWidgetHost(getApplicationContext(), HOST_ID);
    }
    
    View page1 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_widgets_page1, null);
    final ViewSwitcher v_viewswitcher = (ViewSwitcher)page1.findViewById(R.id.v_viewswitcher);
    List<View> list = Arrays.asList(page1);
    ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
    
    final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
    v_viewpager.setAdapter(pageAdapter);
    UnderlinePageIndicator indicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
    indicator.setViewPager(v_viewpager);
    
    final SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // The result is -1 when no id has been saved.
    int appWidgetId = sharedpreferences.getInt("LAST_APPWIDGET_ID", -1);
    AppWidgetProviderInfo widgetinfo = manager.getAppWidgetInfo(appWidgetId);
    AppWidgetHostView hostview = host.createView(getApplicationContext(), appWidgetId, widgetinfo);
    hostview.setAppWidget(appWidgetId, widgetinfo);
    host.startListening();
    
    v_viewswitcher.addView(hostview);
    // showNext moves the switcher from its first child to the host view just added.
    v_viewswitcher.showNext();
    
    ImageView v_options = (ImageView)window.findViewById(R.id.v_options);
    v_options.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View pView)
      {
        // Pro users get options layout 2 with the flag set to true. Everyone else gets layout 1
        // with false.
        if (Preferences.APP.isProUser(getApplicationContext()))
          new OptionsWindow(getApplicationContext(), pView, R.layout.layout_widgets_options2, true, OptionsWindow.ANIM_ROTATE);
        else
          new OptionsWindow(getApplicationContext(), pView, R.layout.layout_widgets_options1, false, OptionsWindow.ANIM_ROTATE);
      }
    });
    
    return false;
  }

  @Override
  public void onDestroy()
  {
    // The host listens for this service's whole life, so it stops with the service.
    if (host != null)
      host.stopListening();
    super.onDestroy();
  }
}
