/*
 * Tests several small tool windows: stopwatch, network monitor, calendar, calculator and system
 * info. idleMainLooper moves time forward so timed updates run at known moments. Fake traffic
 * counts, a fake calendar provider and a sticky battery broadcast give the windows known input.
 * press() types on the calculator by clicking each key whose label starts with the given
 * character.
 */
package com.zalrivex.airapps;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTrafficStats;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class ToolWindowsTest {

	/**
	 * Casts the view to TextView and returns its text.
	 */
	static String text(View pView) {
		return ((TextView) pView).getText().toString();
	}

	/** The clock ticks only in a visible window; Robolectric marks windows visible with real graphics. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stopwatchShowsElapsedTimeWithoutPausesAndResets() {
		Window w = Windows.show(Window_Stopwatch.class);
		View clock = w.findViewById(R.id.v_chronometer), startstop = w.findViewById(R.id.v_startstop);
		startstop.performClick();
		assertEquals("Stop", text(startstop));
		// The watch runs for 2.5 s and then stands stopped for 4 s. The clock shows 2.4 or 2.5, so
		// stopped time isn't counted, and one more running second shows 3.4 or 3.5.
		idleMainLooper(2500, MILLISECONDS);
		startstop.performClick();
		idleMainLooper(4000, MILLISECONDS);
		// Each tick comes after a frame, so the last one shows up to a tenth less.
		assertTrue(text(clock), text(clock).matches("00:02\\.[45]"));
		assertEquals("Start", text(startstop));
		startstop.performClick();
		idleMainLooper(1000, MILLISECONDS);
		assertTrue(text(clock), text(clock).matches("00:03\\.[45]"));
		// Reset puts the clock back to 00:00.0 and leaves the button reading Start.
		w.findViewById(R.id.v_reset).performClick();
		idleMainLooper(1000, MILLISECONDS);
		assertEquals("00:00.0", text(clock));
		assertEquals("Start", text(startstop));
	}

	@Test
	public void networkMonitorShowsRatesOfRisingCounts() {
		// Received bytes rise by 2000 and sent bytes by 500 within one 500 ms step. The rates
		// double to per second: 4000 B/s shows as 4.0 kB/s and 1000 B/s as 1.0 kB/s.
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(500);
		Window w = Windows.show(Window_Networkmonitor.class);
		idleMainLooper(500, MILLISECONDS);
		ShadowTrafficStats.setTotalRxBytes(3000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		idleMainLooper(500, MILLISECONDS);
		assertEquals("Received: 4.0 kB/s", text(w.findViewById(R.id.v_received)));
		assertEquals("Sent: 1.0 kB/s", text(w.findViewById(R.id.v_sent)));
		// the graph is not drawn yet, so its height is unknown: a small rise must not scale it to 0
		ShadowTrafficStats.setTotalRxBytes(3030);
		// A rise of 30 bytes in 500 ms gives 60 B/s; stopping shows 0 B/s.
		idleMainLooper(500, MILLISECONDS);
		assertEquals("Received: 60 B/s", text(w.findViewById(R.id.v_received)));
		w.findViewById(R.id.v_startstop).performClick();
		assertEquals("Received: 0 B/s", text(w.findViewById(R.id.v_received)));
		// a graph made in code draws as one from a layout does
		new CNetworkGraph(Windows.context()).draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
	}

	/** Two events with no location, one an hour ago and one in an hour, filtered by the start time passed. */
	public static class Events extends ContentProvider {
		@Override
		public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pOrder) {
			// Rows fill the caller's projection by position, so that projection must have exactly
			// five columns in the window's order.
			MatrixCursor cursor = new MatrixCursor(pProjection);
			long now = System.currentTimeMillis();
			for (long start : new long[] { now - 3600000, now + 3600000 }) {
				// Only the selection "dtstart >= ?" returns rows, with the argument read as the
				// lowest start time in milliseconds; any other selection gives an empty cursor.
				if (pSelection.equals("dtstart >= ?") && start >= Long.parseLong(pArgs[0]))
					cursor.addRow(new Object[] { start < now ? "Past" : "Coming", start, null, null, "Talk" });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri pUri) { return null; }
		public Uri insert(Uri pUri, ContentValues pValues) { return null; }
		public int delete(Uri pUri, String pSelection, String[] pArgs) { return 0; }
		public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) { return 0; }
	}

	@Test
	public void calendarListsOnlyComingEvents() {
		Robolectric.setupContentProvider(Events.class, CalendarContract.AUTHORITY);
		Window w = Windows.show(Window_Calendar.class);
		ListAdapter events = ((ListView) w.findViewById(R.id.v_listview)).getAdapter();
		// Only the event an hour ahead is listed, so the window's start argument excludes the one
		// an hour ago. Its null values show as "?" and blank tab-indented lines before the
		// description.
		assertEquals(1, events.getCount());
		assertTrue(events.getItem(0).toString().startsWith("Coming, "));
		assertTrue(events.getItem(0).toString().contains(" - ?\n\t\n\tTalk"));
	}

	/**
	 * For each character, clicks every key whose label begins with it; a character with no
	 * matching key is skipped. Returns the display text afterwards.
	 */
	static String press(Window pWindow, String pKeys) {
		ViewGroup keys = (ViewGroup) pWindow.findViewById(R.id.v_keys);
		for (char key : pKeys.toCharArray()) {
			for (int i = 0; i < keys.getChildCount(); i++) {
				if (text(keys.getChildAt(i)).charAt(0) == key) keys.getChildAt(i).performClick();
			}
		}
		return text(pWindow.findViewById(R.id.v_display));
	}

	@Test
	public void calculatorAppliesOperatorsLeftToRight() {
		// The result 30 is (12 + 3) x 2; operator precedence would give 18.
		assertEquals("30", press(Windows.show(Window_Calculator.class), "12+3x2="));
	}

	@Test
	public void calculatorDividesClearsAndTakesDecimals() {
		Window w = Windows.show(Window_Calculator.class);
		// 7 / 2 gives 3.5, and C after "5+" shows 0. A leading ".5" counts as 0.5, so x3 gives
		// 1.5, and "C-2=" gives -2.
		assertEquals("3.5", press(w, "7/2="));
		assertEquals("0", press(w, "5+C"));
		assertEquals("4", press(w, "4="));
		assertEquals("1.5", press(w, ".5x3="));
		assertEquals("-2", press(w, "C-2="));
	}

	@Test
	public void systemInfoShowsModelAndBatteryLevel() {
		ShadowBuild.setModel("Testphone 7");
		// A level of 21 out of a scale of 50 is 42%.
		Windows.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		String info = text(Windows.show(Window_Systeminfo.class).findViewById(R.id.v_textview));
		assertTrue(info, info.contains("Model: Testphone 7\n") && info.contains("Battery: 42%"));
	}
}
