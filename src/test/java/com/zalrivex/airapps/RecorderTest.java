/*
 * Tests the recorder window. The first tap on record starts the service's recorder with its output
 * file in AIRAPPS/RECORDER under external storage. The second tap lists that file first, and
 * tapping the row sets it as the data source of the service's player and starts playback.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	@Test
	public void recordsIntoFolderThenListsAndPlaysTappedFile() throws Exception {
		Windows.mountStorage();
		Window window = Windows.show(Window_Recorder.class);
		Window_Recorder service = (Window_Recorder) window.getContext();
		window.findViewById(R.id.v_record).performClick();

		// The shadow recorder reports the output path the app set, which shows where the recording
		// was meant to go.
		File out = new File(shadowOf(service.mRecorder).getOutputPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "AIRAPPS/RECORDER"), out.getParentFile());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.mRecorder).getState());

		// The shadow recorder writes nothing: the test puts the file there.
		out.createNewFile();
		DataSource source = DataSource.toDataSource(out.getPath());
		// Registering media info for the created file lets the shadow player accept it as a data
		// source.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
		// The second tap on record comes before the list is read, and the new file is then its
		// first row.
		window.findViewById(R.id.v_record).performClick();

		ListView list = window.findViewById(R.id.v_listview);
		assertEquals(out.getName(), list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		assertEquals(source, shadowOf(service.mPlayer).getDataSource());
		assertTrue(service.mPlayer.isPlaying());
	}
}
