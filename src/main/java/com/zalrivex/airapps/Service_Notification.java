/*
 * Posts one ongoing notification holding a row of shortcut icons, one for each entry the user
 * picked under shortcuts_selector in the default shared preferences. onCreate builds the row by
 * matching each picked entry against the app-name strings and adding a small RemoteViews item
 * whose tap starts that feature. getRemoteViewsFor makes those items for service targets, while
 * the widgets entry opens an activity. The service cannot be bound, and because the row is built
 * only in onCreate, a changed selection shows only after the service is created again.
 */
package com.zalrivex.airapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Set;

public class Service_Notification extends Service
{
	 NotificationManager manager;

	 @Override
	 public IBinder onBind(Intent intent)
	 {
	   // Returning null refuses binding, so the service runs only when started.
	   return null;
	 }

	@Override
	public void onCreate() 
	{
		 Log.d("Shortcuts", "Service started");
		
		//Create notification
		 int icon = R.drawable.ok;
		 long when = System.currentTimeMillis();
		 // Icon, ticker text and time go in through the Notification constructor; the content
		 // comes from the custom layout below.
		 Notification notification = new Notification(icon, getResources().getString(R.string.shortcutsenabled), when);
		 //Get the notification manager
		 NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
		 notification.contentView = contentView;
		 // Any children the layout already has in v_linearlayout are removed, so the row holds
		 // only the selected shortcuts.
		 notification.contentView.removeAllViews(R.id.v_linearlayout);
		 // This is the default preferences file, not the PREFERENCES file used by the Preferences
		 // class.
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		 
		 // null when nothing was ever saved; then no icons are added, but the notification is
		 // still posted.
		 final Set<String> selections = preferences.getStringSet("shortcuts_selector", null);
		 
		 if(selections != null)
		 {
			 // Icons appear in the set's iteration order, which the Set interface does not fix, so
			 // it need not match the order of choice.
			 for(String selection: selections)
			 {
				 // Entries are compared with the resource strings of the current locale; an entry
				 // that matches none of them adds nothing.
				 if(selection.equals(getResources().getString(R.string.note_appname)))
				 {
					 	// Every service-backed shortcut follows this pattern: ask the target class
					 	// for its intent and wrap it with getRemoteViewsFor.
					 	Intent intent_note = Window_Note.getShowIntent(getApplicationContext(), Window_Note.class,-11);
					 	contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_note,intent_note));
				 }
				 else if(selection.equals(getResources().getString(R.string.recorder_appname)))
				 {
					 Intent intent_recorder = Window_Recorder.getShowIntent(getApplicationContext(), Window_Recorder.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_recorder,intent_recorder));
				 }
				 else if(selection.equals(getResources().getString(R.string.paint_appname)))
				 {
					 Intent intent_paint = Window_Paint.getShowIntent(getApplicationContext(), Window_Paint.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_paint,intent_paint));
				 }
				 else if(selection.equals(getResources().getString(R.string.web_appname)))
				 {
					 Intent intent_web = Window_Web.getShowIntent(getApplicationContext(), Window_Web.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_web,intent_web));
				 }
				 else if(selection.equals(getResources().getString(R.string.music_appname)))
				 {
					 Intent intent_music = Window_Music.getShowIntent(getApplicationContext(), Window_Music.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_music,intent_music));
				 }
				 else if(selection.equals(getResources().getString(R.string.apps_appname)))
				 {
					 Intent intent_apps = Window_Apps.getShowIntent(getApplicationContext(), Window_Apps.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_apps,intent_apps));
				 }
				 else if(selection.equals(getResources().getString(R.string.stopwatch_appname)))
				 {
					 Intent intent_stopwatch = Window_Stopwatch.getShowIntent(getApplicationContext(), Window_Stopwatch.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_stopwatch,intent_stopwatch));
				 }
				 else if(selection.equals(getResources().getString(R.string.video_appname)))
				 {
					 Intent intent_video = Window_Video.getShowIntent(getApplicationContext(), Window_Video.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_video,intent_video));
				 }
				 else if(selection.equals(getResources().getString(R.string.widgets_appname)))
				 {

					 // Built by hand instead of through getRemoteViewsFor because this target is
					 // an activity, opened with PendingIntent.getActivity.
					 RemoteViews window_widgets = new RemoteViews(getPackageName(), R.layout.layout_notification_item);
					 window_widgets.setImageViewResource(R.id.v_imageview,R.drawable.appicon_widgets);
					 // Flags of 0 keep an existing matching PendingIntent as it is rather than
					 // replacing it.
					 PendingIntent pendingIntentWidgets = PendingIntent.getActivity(this, 0, new Intent(this, Activity_Widgets.class), 0);
					 window_widgets.setOnClickPendingIntent(R.id.v_imageview, pendingIntentWidgets);
					 contentView.addView(R.id.v_linearlayout,window_widgets);
				 }
				 else if(selection.equals(getResources().getString(R.string.calculator_appname)))
				 {
					 Intent intent_calculator = Window_Calculator.getShowIntent(getApplicationContext(), Window_Calculator.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_calculator,intent_calculator));
				 }
				 else if(selection.equals(getResources().getString(R.string.explorer_appname)))
				 {
					 Intent intent_explorer = Window_Explorer.getShowIntent(getApplicationContext(), Window_Explorer.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_explorer,intent_explorer));
				 }
				 else if(selection.equals(getResources().getString(R.string.contacts_appname)))
				 {
					 Intent intent_contacts = Window_Contacts.getShowIntent(getApplicationContext(), Window_Contacts.class,-11);				
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_contacts,intent_contacts));
				 }
				 else if(selection.equals(getResources().getString(R.string.gallery_appname)))
				 {
					 Intent intent_gallery = Window_Gallery.getShowIntent(getApplicationContext(), Window_Gallery.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_gallery,intent_gallery));
				 }
				 else if(selection.equals(getResources().getString(R.string.systeminfo_appname)))
				 {
					 Intent intent_systeminfo = Window_Systeminfo.getShowIntent(getApplicationContext(), Window_Systeminfo.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_systeminfo,intent_systeminfo));
				 }
				 else if(selection.equals(getResources().getString(R.string.camera_appname)))
				 {
					 Intent intent_camera = Window_Camera.getShowIntent(getApplicationContext(), Window_Camera.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_camera,intent_camera));
				 }
				 else if(selection.equals(getResources().getString(R.string.translator_appname)))
				 {
					 Intent intent_translator = Window_Translator.getShowIntent(getApplicationContext(), Window_Translator.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_translator,intent_translator));
				 }
				 else if(selection.equals(getResources().getString(R.string.networkmonitor_appname)))
				 {
					 Intent intent_networkmonitor = Window_Networkmonitor.getShowIntent(getApplicationContext(), Window_Networkmonitor.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_networkmonitor,intent_networkmonitor));
				 }
				 else if(selection.equals(getResources().getString(R.string.calendar_appname)))
				 {
					 Intent intent_calendar = Window_Calendar.getShowIntent(getApplicationContext(), Window_Calendar.class,-11);
					 contentView.addView(R.id.v_linearlayout, getRemoteViewsFor(R.drawable.appicon_calendar,intent_calendar));
				 }

			 }
		 }
		 
		 // FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications.
		 notification.flags |= Notification.FLAG_NO_CLEAR;
		  
		 notification.when = System.currentTimeMillis();
		 // The id 1 is fixed, so a later run of onCreate replaces this notification instead of
		 // adding another.
		 mNotificationManager.notify(1, notification);
         
         
	}
	
	/**
	 * Builds one icon item from layout_notification_item; tapping it starts pIntent as a service.
	 */
	public RemoteViews getRemoteViewsFor(int pIcon, Intent pIntent)
	{
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_item);
        remoteViews.setImageViewResource(R.id.v_imageview,pIcon);
        // All items share request code 0, so they are told apart only by their intents;
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent so the new intent and its
        // extras take effect.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, pIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.v_imageview, pendingIntent);
        return remoteViews;
	}
}
