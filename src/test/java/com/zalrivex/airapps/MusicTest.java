/*
 * Tests the music window against a fake media provider. The window lists the provider's two songs,
 * tapping one sets that song's path as the data source of the service's player and starts it, and
 * the play/pause button stops it. Media info is registered for the tapped path before the window
 * is shown, so the shadow player can take that source.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/**
	 * Provider registered under the "media" authority. It answers every query with the same two
	 * rows of title, artist and file path, whatever URI, projection or selection is passed, and
	 * its writes change nothing.
	 */
	public static class Songs extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "title", "artist", "_data" });
			c.addRow(new Object[] { "Alpha", "Ann", "/music/a.mp3" });
			c.addRow(new Object[] { "Beta", "Bob", "/music/b.mp3" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void listsSongsPlaysTappedOneAndPauses() {
		Robolectric.setupContentProvider(Songs.class, "media");
		// The shadow media player only accepts data sources that have media info registered, so
		// the path of the song tapped below gets empty info here.
		DataSource source = DataSource.toDataSource("/music/b.mp3");
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
		Window window = Windows.show(Window_Music.class);
		// The window's context is the service that hosts it, whose player field the test reads.
		Window_Music service = (Window_Music) window.getContext();

		ListView list = window.findViewById(R.id.v_listview);
		assertEquals(2, list.getCount());
		assertEquals("Beta", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.v_name)).getText().toString());
		// Position 1 is "Beta", whose path matches the registered source, so playback can start.
		list.performItemClick(null, 1, 1);
		assertEquals(source, shadowOf(service.mPlayer).getDataSource());
		assertTrue(service.mPlayer.isPlaying());
		window.findViewById(R.id.v_playpause).performClick();
		assertFalse(service.mPlayer.isPlaying());
	}
}
