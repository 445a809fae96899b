/*
 * Builds the launcher grid from three parallel arrays and sends each tap to the class at the same
 * position. onCreate first starts Service_Notification. It then fills a GridView with one
 * CGridItem per name and icon pair. A tap either opens Activity_Widgets as an activity or asks
 * StandOutWindow to show the window class. The options menu holds one entry that opens
 * Activity_Settings.
 */
package com.zalrivex.airapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 * The launcher: a grid of the apps in the order of Service_Notification. A tap shows the app's
 * window as its shortcut does; the widgets app is an activity.
 */
public class Activity_Main extends Activity
{
	/**
	 * NAMES, ICONS and CLASSES are parallel, so index i of each describes the same app, and each
	 * holds 18 entries. An app added to one array must go into all three at the same index, or
	 * taps would open the wrong class.
	 */
	static final int[] NAMES = {R.string.note_appname, R.string.recorder_appname, R.string.paint_appname,
		R.string.web_appname, R.string.music_appname, R.string.apps_appname, R.string.stopwatch_appname,
		R.string.video_appname, R.string.widgets_appname, R.string.calculator_appname, R.string.explorer_appname,
		R.string.contacts_appname, R.string.gallery_appname, R.string.systeminfo_appname, R.string.camera_appname,
		R.string.translator_appname, R.string.networkmonitor_appname, R.string.calendar_appname};
	static final int[] ICONS = {R.drawable.appicon_note, R.drawable.appicon_recorder, R.drawable.appicon_paint,
		R.drawable.appicon_web, R.drawable.appicon_music, R.drawable.appicon_apps, R.drawable.appicon_stopwatch,
		R.drawable.appicon_video, R.drawable.appicon_widgets, R.drawable.appicon_calculator, R.drawable.appicon_explorer,
		R.drawable.appicon_contacts, R.drawable.appicon_gallery, R.drawable.appicon_systeminfo, R.drawable.appicon_camera,
		R.drawable.appicon_translator, R.drawable.appicon_networkmonitor, R.drawable.appicon_calendar};
	static final Class<?>[] CLASSES = {Window_Note.class, Window_Recorder.class, Window_Paint.class,
		Window_Web.class, Window_Music.class, Window_Apps.class, Window_Stopwatch.class,
		Window_Video.class, Activity_Widgets.class, Window_Calculator.class, Window_Explorer.class,
		Window_Contacts.class, Window_Gallery.class, Window_Systeminfo.class, Window_Camera.class,
		Window_Translator.class, Window_Networkmonitor.class, Window_Calendar.class};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startService(new Intent(this, Service_Notification.class));
		setContentView(R.layout.layout_main);

		List<CGridItem> items = new ArrayList<CGridItem>();
		// Items are added in array order, so a grid position equals the array index that the click
		// listener uses.
		for(int i = 0; i < NAMES.length; i++)
		{
			items.add(new CGridItem(getString(NAMES[i]), ICONS[i]));
		}
		GridView v_gridview = (GridView) findViewById(R.id.v_gridview);
		v_gridview.setAdapter(new ArrayAdapter<CGridItem>(this, R.layout.layout_listitemadvanced, items)
		{
			@Override
			public View getView(int pPosition, View pConvertView, ViewGroup pParent)
			{
				// A recycled cell is reused when the grid offers one. Inflating passes the parent
				// only for layout parameters, and false leaves attaching the view to the grid.
				if(pConvertView == null)
				{
					pConvertView = getLayoutInflater().inflate(R.layout.layout_listitemadvanced, pParent, false);
				}
				CGridItem item = getItem(pPosition);
				((ImageView) pConvertView.findViewById(R.id.v_imageview)).setImageResource(item.iconresource);
				((TextView) pConvertView.findViewById(R.id.v_textview)).setText(item.appname);
				return pConvertView;
			}
		});
		v_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId)
			{
				// Activity_Widgets is the only entry that is not a StandOutWindow. It must be
				// tested first, because asSubclass below throws ClassCastException for any other
				// type.
				if(CLASSES[pPosition] == Activity_Widgets.class)
				{
					startActivity(new Intent(Activity_Main.this, Activity_Widgets.class));
				}
				else
				{
					// The show intent goes to the window's own service through startService, with
					// the same id that Activity_Widgets passes for its window.
					startService(StandOutWindow.getShowIntent(Activity_Main.this, CLASSES[pPosition].asSubclass(StandOutWindow.class), -11));
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu)
	{
		pMenu.add(R.string.settings_title);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem)
	{
		// Any menu item opens the settings, since onCreateOptionsMenu adds only one.
		startActivity(new Intent(this, Activity_Settings.class));
		return true;
	}
}
