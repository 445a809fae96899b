/*
 * Shows a floating voice recorder that saves microphone audio as 3GP files under AIRAPPS/RECORDER
 * on external storage and plays them back. onShow lists the folder and connects the list and the
 * record button. record and stopRecording manage mRecorder, and the button toggles on whether that
 * field is null. play manages a single mPlayer. onClose stops an unfinished recording and releases
 * the player.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Recorder extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.recorder_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_recorder;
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
		inflater.inflate(R.layout.layout_recorder_main, frame, true);
	}

	/**
	 * The path is relative to the external storage root. record, play and loadListView each
	 * prepend that root, while StorageListAdapter receives the relative form.
	 */
	static final String PATH = "/AIRAPPS/RECORDER";

	/**
	 * Non-null exactly while a recording runs. record sets it and clears it again on failure, and
	 * stopRecording clears it.
	 */
	MediaRecorder mRecorder;
	MediaPlayer mPlayer;

	@Override
	public boolean onShow(int id, Window window)
	{
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_recorder_page0, null);
		ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(new ViewPagerAdapter(Arrays.asList(page0)));
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		final ListView v_listview = (ListView)page0.findViewById(R.id.v_listview);
		loadListView(v_listview);
		v_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id)
			{
				// The list holds bare file names, so the full path is rebuilt here from the
				// storage root and PATH.
				play(Environment.getExternalStorageDirectory().getPath() + PATH + "/" + v_listview.getItemAtPosition(pPosition).toString());
			}
		});

		final Button v_record = (Button)page0.findViewById(R.id.v_record);
		v_record.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (mRecorder == null)
				{
					// The label changes only if recording really started, so a failure leaves the
					// button on record.
					if (record())
						v_record.setText(R.string.recorder_stop);
				}
				else
				{
					stopRecording();
					v_record.setText(R.string.recorder_record);
					// Reloading after the stop makes the new file appear in the list.
					loadListView(v_listview);
				}
			}
		});

		return false;
	}

	/** Starts recording the microphone to a new file in the recorder folder; false when it fails. */
	boolean record()
	{
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + PATH);
		// mkdirs creates any missing folders and simply returns false when they already exist.
		folder.mkdirs();
		mRecorder = new MediaRecorder();
		try
		{
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs these setters in this order, source, format, encoder and file,
			// before prepare() and start().
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Each recording is named by its start time in milliseconds, so names of equal length
			// sort by time.
			mRecorder.setOutputFile(folder.getPath() + "/" + System.currentTimeMillis() + ".3gp");
			mRecorder.prepare();
			mRecorder.start();
			return true;
		}
		catch (IOException | RuntimeException e)
		{
			// Releasing and clearing the field on failure lets the next press try again from
			// scratch.
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	void stopRecording()
	{
		try
		{
			mRecorder.stop();
		}
		catch (RuntimeException e)
		{
			// stop() throws when nothing was recorded yet; the file is then unusable.
		}
		// The recorder is released whether or not stop() succeeded. The field is cleared so the
		// next press starts a new recording.
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * Replaces any current player with a new one for pPath. On failure the field ends null and an
	 * error toast is shown.
	 */
	void play(String pPath)
	{
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = new MediaPlayer();
		try
		{
			mPlayer.setDataSource(pPath);
			mPlayer.prepare();
			mPlayer.start();
		}
		catch (IOException | RuntimeException e)
		{
			mPlayer.release();
			mPlayer = null;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
		}
	}

	/** Lists the recordings folder, as Window_Paint.loadListView does for the paint folder. */
	public void loadListView(ListView pListView)
	{
		File file = new File(Environment.getExternalStorageDirectory().getPath() + PATH);
		if (!file.exists())
			file.mkdirs();
		// listFiles returns null when the folder can't be read, and the list then keeps its
		// previous adapter.
		File[] filelist = file.listFiles();
		if (filelist != null)
		{
			ArrayList<String> stringFileList = new ArrayList<String>();
			for (int i = 0; i < filelist.length; i++)
				stringFileList.add(filelist[i].getName());
			// Sorts case-insensitively by name. For the numeric names that record produces, this
			// gives start-time order.
			Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);
			pListView.setAdapter(new StorageListAdapter(getApplicationContext(), stringFileList, PATH));
		}
	}

	@Override
	public boolean onClose(int id, Window window)
	{
		// A recording still running is stopped and released, so its file is completed and the
		// microphone freed.
		if (mRecorder != null)
			stopRecording();
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		return false;
	}
}
