/*
 * Tests the video window: listing and filtering videos from a fake MediaStore, playback through
 * the VideoView and its controller, and dragging to the left edge. It also covers a resize that
 * collapses the video, reloading through options and a second window beside the first. The Videos
 * provider reads a static in-memory SQLite table built before each test and closed after it, and
 * video() adds rows. Queries lock on Videos.class. AppsTest's list and text helpers read the rows.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** MediaStore's videos, kept in an in-memory table that answers the window's query. */
	public static class Videos extends ContentProvider {
		/**
		 * Shared by the provider and the test; replaced before each test and closed after it.
		 */
		static SQLiteDatabase db;

		@Override
		public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pOrder) {
			// Locks on the class, which is the lock the first test holds while it shows the
			// window.
			synchronized (Videos.class) {
				return db.query("v", pProjection, pSelection, pArgs, null, null, pOrder);
			}
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri pUri) { return null; }
		@Override public Uri insert(Uri pUri, ContentValues pValues) { return null; }
		@Override public int delete(Uri pUri, String pSelection, String[] pArgs) { return 0; }
		@Override public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) { return 0; }
	}

	static void video(String pTitle, long pDuration) {
		// Columns are path, duration in milliseconds, title and resolution; the path is "/v/" plus
		// the title.
		Videos.db.execSQL("insert into v values (?, ?, ?, '640x480')", new Object[] { "/v/" + pTitle, pDuration, pTitle });
	}

	@Before
	public void videos() {
		Videos.db = SQLiteDatabase.create(null);
		Videos.db.execSQL("create table v (_data, duration, title, resolution)");
		// Of these rows, only the clip of 30000 ms is left out of the list; beta at 45000 ms and
		// Alpha are listed.
		video("beta", 45000);
		video("clip", 30000);
		// 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05 beside the resolution.
		video("Alpha", 3725000);
		Robolectric.setupContentProvider(Videos.class, "media");
	}

	@After
	public void close() {
		Videos.db.close();
	}

	/**
	 * Returns the resource id the view's drawable was created from, so play and pause icons can be
	 * told apart.
	 */
	static int icon(ImageView pView) {
		return shadowOf(pView.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sends a single touch event with the current uptime straight to the window.
	 */
	static void touch(Window pWindow, int pAction, float pX, float pY) {
		long t = SystemClock.uptimeMillis();
		pWindow.dispatchTouchEvent(MotionEvent.obtain(t, t, pAction, pX, pY, 0));
	}

	@Test
	public void listsLongVideosFiltersAndPlaysWithControls() {
		Window w;
		// The test holds the provider's lock while showing the window and typing "x". A query from
		// another thread can't finish before the text is set. The list still ends with two rows,
		// so that early text does not filter it.
		synchronized (Videos.class) {
			// typed while the list still loads
			w = Windows.show(Window_Video.class);
			((EditText) w.findViewById(R.id.v_searchinput)).setText("x");
		}
		ListView list = AppsTest.list(w);
		assertEquals(2, list.getCount());
		assertEquals("Alpha", AppsTest.text(list, 0, R.id.v_name));
		assertEquals("01:02:05 / 640x480", AppsTest.text(list, 0, R.id.v_lastedit));
		((EditText) w.findViewById(R.id.v_searchinput)).setText("A");
		Windows.idle();
		assertEquals(1, list.getCount());

		list.performItemClick(null, 0, 0);
		Windows.idle();
		VideoView video = (VideoView) w.findViewById(R.id.v_videoview);
		ShadowVideoView player = shadowOf(video);
		assertEquals("/v/Alpha", player.getVideoPath());
		assertEquals(0, ((ViewPager) w.findViewById(R.id.v_viewpager)).getCurrentItem());
		// The test sets a duration on the shadow and fires the prepared callback, which starts
		// playback and shows the pause icon.
		player.setDuration(45000);
		player.getOnPreparedListener().onPrepared(null);
		ImageView playpause = (ImageView) w.findViewById(R.id.v_playpause);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.ic_pause, icon(playpause));

		SeekBar seekbar = (SeekBar) w.findViewById(R.id.v_seekbar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// After 100 ms the seek bar max equals the duration. One DPAD_RIGHT step moves it by 45000
		// / 20 = 2250 ms, and the next update shows 00:00:02.
		assertEquals(45000, seekbar.getMax());
		seekbar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(2250, video.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("00:00:02", ((TextView) w.findViewById(R.id.v_time)).getText().toString());

		// Play/pause toggles both playback and the icon, and completion brings back the play icon.
		playpause.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.ic_play, icon(playpause));
		playpause.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.ic_pause, icon(playpause));
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(R.drawable.ic_play, icon(playpause));
	}

	@Test
	public void movingToLeftEdgeSaysNoDockAndResizeCollapsesVideo() {
		Window w = Windows.show(Window_Video.class);
		TextView title = (TextView) w.findViewById(R.id.v_title);
		// Dragging 40 px left from x 100 pins the window at x 0 and shows video_nodock while held;
		// releasing restores the "Video" title.
		touch(w, MotionEvent.ACTION_DOWN, 100, 10);
		touch(w, MotionEvent.ACTION_MOVE, 60, 10);
		assertEquals(0, w.getLayoutParams().x);
		assertEquals(w.getContext().getString(R.string.video_nodock), title.getText().toString());
		touch(w, MotionEvent.ACTION_UP, 70, 10);
		assertEquals("Video", title.getText().toString());

		AppsTest.list(w).performItemClick(null, 0, 0);
		Windows.idle();
		// After a video is chosen, a press near the bottom-right corner starts a resize. The video
		// view's width is 0 during the resize and goes back to MATCH_PARENT on release.
		touch(w, MotionEvent.ACTION_DOWN, w.getWidth() - 5, w.getHeight() - 5);
		assertEquals(0, w.findViewById(R.id.v_videoview).getLayoutParams().width);
		touch(w, MotionEvent.ACTION_UP, w.getWidth() + 20, w.getHeight() + 20);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, w.findViewById(R.id.v_videoview).getLayoutParams().width);
	}

	@Test
	public void optionsReloadAndSecondWindowPlaysBesideTheFirst() {
		Window w = Windows.show(Window_Video.class);
		ListView list = AppsTest.list(w);
		// gamma is added after the first load, so it is listed only after options entry 0 reloads,
		// which brings the count to 3.
		video("gamma", 60000);
		w.findViewById(R.id.v_options).performClick();
		((ViewGroup) Windows.popup().getContentView()).getChildAt(0).performClick();
		Windows.until(() -> list.getCount() == 3);

		Window_Video service = (Window_Video) w.getContext();
		// Sends a second show intent straight to the service with start id 2, which adds a second
		// window.
		service.onStartCommand(StandOutWindow.getShowIntent(service, Window_Video.class, -1), 0, 2);
		Windows.idle();
		assertEquals(2, service.getExistingIds(Window_Video.class).size());
		Window w2 = null;
		// Picks the second window from the views held by the window manager shadow, as the Window
		// that isn't w.
		for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (v instanceof Window && v != w) w2 = (Window) v;
		// The new window sits to the right of the first. Playing beta in it leaves the first
		// window not playing.
		assertTrue(w2.getLayoutParams().x > w.getLayoutParams().x);
		AppsTest.list(w2).performItemClick(null, 1, 0);
		Windows.idle();
		VideoView video2 = (VideoView) w2.findViewById(R.id.v_videoview);
		shadowOf(video2).setDuration(45000);
		shadowOf(video2).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(45000, ((SeekBar) w2.findViewById(R.id.v_seekbar)).getMax());
		assertEquals("/v/beta", shadowOf(video2).getVideoPath());
		assertFalse(((VideoView) w.findViewById(R.id.v_videoview)).isPlaying());
	}

	@Test
	public void errorToastNoPlayWithoutVideoAndResizeOnListPageStaysCollapsed() {
		Window w = Windows.show(Window_Video.class);
		VideoView video = (VideoView) w.findViewById(R.id.v_videoview);
		// With no video chosen, play/pause starts nothing. Touches on the video toggle the
		// controller, hiding it first and showing it again.
		w.findViewById(R.id.v_playpause).performClick();
		assertFalse(video.isPlaying());
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.INVISIBLE, w.findViewById(R.id.v_controller).getVisibility());
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, w.findViewById(R.id.v_controller).getVisibility());
		// The error callback gives the video_error toast.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(w.getContext().getString(R.string.video_error), ShadowToast.getTextOfLatestToast());

		// The window opens on page 1, and a resize there leaves the video width at 0 even after
		// release.
		assertEquals(1, ((ViewPager) w.findViewById(R.id.v_viewpager)).getCurrentItem());
		touch(w, MotionEvent.ACTION_DOWN, w.getWidth() - 5, w.getHeight() - 5);
		touch(w, MotionEvent.ACTION_UP, w.getWidth(), w.getHeight());
		assertEquals(0, video.getLayoutParams().width);
	}
}
