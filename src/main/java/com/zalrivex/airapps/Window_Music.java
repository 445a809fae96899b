/*
 * Shows a floating music player for the device's music library. onShow queries MediaStore for
 * audio flagged as music, sorted by title, and keeps each row as a map from column name to value.
 * The list shows title and artist. Tapping a row plays its file in a fresh MediaPlayer, and the
 * play/pause image toggles that player. The list, the button and onClose all share the single
 * mPlayer field, and onClose releases it.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Music extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.music_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_music;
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
		inflater.inflate(R.layout.layout_music_main, frame, true);
	}

	/**
	 * At most one player exists. Each new selection releases the previous one first, and a failure
	 * leaves the field null, so the button then does nothing.
	 */
	MediaPlayer mPlayer;

	@Override
	public boolean onShow(int id, Window window)
	{
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_music_page0, null);
		ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(new ViewPagerAdapter(Arrays.asList(page0)));
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		List<Map<String, String>> songs = new ArrayList<Map<String, String>>();
		String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST };
		// Keeps only rows whose IS_MUSIC flag is not "0"; the selection argument is bound to the
		// "?" placeholder.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] { "0" }, MediaStore.Audio.Media.TITLE + " ASC");
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				Map<String, String> song = new HashMap<String, String>();
				// Every projected column is copied, so DATA travels with the row and can be read
				// back on a tap without another query.
				for (String column : projection)
					song.put(column, cursor.getString(cursor.getColumnIndex(column)));
				songs.add(song);
			}
			cursor.close();
		}

		final ImageView v_playpause = (ImageView)page0.findViewById(R.id.v_playpause);
		final ListView v_listview = (ListView)page0.findViewById(R.id.v_listview);
		// SimpleAdapter puts TITLE into v_name and ARTIST into v_lastedit of the list-item layout.
		v_listview.setAdapter(new SimpleAdapter(getApplicationContext(), songs, R.layout.layout_listitem,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST }, new int[] { R.id.v_name, R.id.v_lastedit }));
		v_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id)
			{
				// The old player is released before it is replaced, so tapping several songs never
				// leaves more than one player alive.
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer pMediaplayer)
					{
						// When a song ends the button shows play. Pressing it then calls start()
						// again, which plays the song from the beginning.
						v_playpause.setImageResource(R.drawable.ic_play);
					}
				});
				try
				{
					// The path is read from the row map's DATA entry. prepare() runs
					// synchronously, so start() can follow it directly.
					mPlayer.setDataSource(((Map<?, ?>)v_listview.getItemAtPosition(pPosition)).get(MediaStore.Audio.Media.DATA).toString());
					mPlayer.prepare();
					mPlayer.start();
					v_playpause.setImageResource(R.drawable.ic_pause);
				}
				catch (IOException | RuntimeException e)
				{
					// Any failure, such as a missing file, releases the half-built player and
					// clears the field.
					mPlayer.release();
					mPlayer = null;
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
				}
			}
		});

		v_playpause.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				// Nothing has been chosen yet, or the last choice failed.
				if (mPlayer == null)
					return;
				if (mPlayer.isPlaying())
				{
					mPlayer.pause();
					v_playpause.setImageResource(R.drawable.ic_play);
				}
				else
				{
					mPlayer.start();
					v_playpause.setImageResource(R.drawable.ic_pause);
				}
			}
		});

		return false;
	}

	@Override
	public boolean onClose(int id, Window window)
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		return false;
	}
}
