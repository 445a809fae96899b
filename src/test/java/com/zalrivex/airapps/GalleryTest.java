/*
 * Robolectric tests for the gallery window, backed by a fake MediaStore provider under the media
 * authority that returns one shared cursor. photo() writes a 40×30 PNG to the cache directory,
 * fixes its modification time, and adds a matching row. tap() sends a short down/up pair and then
 * advances the main looper. The first test checks the grid, that the window closes the cursor,
 * that a click pages to the photo with its details, and that taps toggle those details. The second
 * covers the long-press use-as and share entries and reload from options.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** MediaStore's photos: the files in the list, in the columns the gallery asks for. */
	public static class Media extends ContentProvider {
		/**
		 * The provider returns whatever this cursor holds, whatever the URI or selection. Each
		 * test must set it before the window queries.
		 */
		static MatrixCursor rows;

		@Override
		public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pOrder) {
			return rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri pUri) { return null; }
		@Override public Uri insert(Uri pUri, ContentValues pValues) { return null; }
		@Override public int delete(Uri pUri, String pSelection, String[] pArgs) { return 0; }
		@Override public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) { return 0; }
	}

	static String photo(String pName) throws Exception {
		File file = new File(Windows.context().getCacheDir(), pName + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The row has no date column, so the date shown in the details comes from this file time;
		// fixing it makes the expected text known.
		file.setLastModified(1500000000000L);
		// Every row uses id 1; only title and path differ. The size is the file length passed as a
		// string.
		Media.rows.addRow(new Object[] { 1, pName, file.getPath(), "image/png", "" + file.length() });
		return file.getPath();
	}

	static void tap(View pView) {
		long t = SystemClock.uptimeMillis();
		float x = pView.getWidth() / 2, y = pView.getHeight() / 2;
		pView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, far short of a long press. Idling for a second lets
		// any delayed handling run before the test checks visibility.
		pView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void showsPhotoWithDetailsTogglesThemAndOffersUseAsShareReload() throws Exception {
		Media.rows = new MatrixCursor(new String[] { "_id", "title", "_data", "mime_type", "_size" });
		photo("beach");
		// The provider is registered after its row is added and before the window opens, so the
		// first load sees the photo.
		Robolectric.setupContentProvider(Media.class, "media");
		Window w = Windows.show(Window_Gallery.class);
		GridView grid = (GridView) w.findViewById(R.id.v_gridview);
		Windows.until(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getCount());
		// The window closes the cursor once it has read it.
		assertTrue(Media.rows.isClosed());

		grid.performItemClick(null, 0, 0);
		Windows.idle();
		// Clicking a grid item moves the pager to page 1, where the chosen photo is shown.
		assertEquals(1, ((ViewPager) w.findViewById(R.id.v_viewpager)).getCurrentItem());
		TextView details = (TextView) w.findViewById(R.id.v_textview);
		// The details show title, MIME type and local date on separate lines; the size is not
		// shown.
		assertEquals("beach\nimage/png\n" + new Date(1500000000000L).toLocaleString(), details.getText().toString());
		View photo = ((View) details.getParent()).findViewById(R.id.v_imageview);
		// The photo's drawable is set only after loading, so tapping waits until it is present.
		Windows.until(() -> ((android.widget.ImageView) photo).getDrawable() != null);
		tap(photo);
		// Each tap flips the details between invisible and visible.
		assertEquals(View.INVISIBLE, details.getVisibility());
		tap(photo);
		assertEquals(View.VISIBLE, details.getVisibility());
	}

	@Test
	public void longPressUsesAsOrSharesAndOptionsReload() throws Exception {
		Media.rows = new MatrixCursor(new String[] { "_id", "title", "_data", "mime_type", "_size" });
		String path = photo("beach");
		Robolectric.setupContentProvider(Media.class, "media");
		Window w = Windows.show(Window_Gallery.class);
		GridView grid = (GridView) w.findViewById(R.id.v_gridview);
		Windows.until(() -> grid.getChildCount() > 0);
		Application app = (Application) Windows.context();
		// The first popup entry attaches the photo as data, using its file URI and MIME type.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		((ViewGroup) Windows.popup().getContentView()).getChildAt(0).performClick();
		Intent use = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, use.getAction());
		assertEquals("file://" + path, use.getDataString());
		assertEquals("image/png", use.getType());
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		((ViewGroup) Windows.popup().getContentView()).getChildAt(1).performClick();
		// Share goes through a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals("file://" + path, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// A fresh cursor with the same columns is needed because the window closed the old one; it
		// now holds two new photos.
		Media.rows = new MatrixCursor(Media.rows.getColumnNames());
		photo("dune");
		photo("sea");
		w.findViewById(R.id.v_options).performClick();
		((ViewGroup) Windows.popup().getContentView()).getChildAt(0).performClick();
		// Reload runs a new query, and the grid shows the two new rows.
		Windows.until(() -> grid.getCount() == 2);
	}
}
