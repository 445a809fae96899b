/*
 * Robolectric tests of the launcher, covering the main activity's grid and the settings screen
 * that picks notification shortcuts. Each picked entry either starts the notes window service or
 * opens the widgets activity. The shared ShadowApplication keeps queues of started and stopped
 * services and activities, and each read takes the next entry. So every test must read those
 * intents in the order the app issued them. notesShown takes the next started service, runs it as
 * a real service and counts the note windows it holds.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import wei.mark.standout.Windows;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Shadow of the application, taken again in each setup; the tests read its queues of started
	 * services and activities from it.
	 */
	ShadowApplication app;

	@Before
	public void mount() {
		// Storage is prepared before any activity, window or file code runs.
		Windows.mountStorage();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Runs the show intent that the app started, as the system would, and returns the notes windows open. */
	int notesShown() {
		// Takes one entry off the started-service queue, so call it only right after the click
		// that started the notes window service; the assertion checks that it was that service.
		Intent show = app.getNextStartedService();
		assertEquals(Window_Note.class.getName(), show.getComponent().getClassName());
		// startCommand(0, 1) delivers the show intent with start id 1, as the system would; the
		// idle call then lets queued work finish before the windows are counted.
		Window_Note service = Robolectric.buildService(Window_Note.class, show).create().startCommand(0, 1).get();
		Windows.idle();
		return service.getExistingIds(Window_Note.class).size();
	}

	@Test
	public void gridCellShowsItsWindow() {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// Setting up the main activity also starts the notification service. That entry is taken
		// off the queue here, so the next started service is the one the grid click starts.
		assertEquals(Service_Notification.class.getName(), app.getNextStartedService().getComponent().getClassName());
		GridView grid = main.findViewById(R.id.v_gridview);
		// The grid has 18 cells and cell 8 is labelled Widgets; the settings selector below offers
		// the same 18 entries.
		assertEquals(18, grid.getCount());
		View widgets = grid.getAdapter().getView(8, null, grid);
		assertEquals("Widgets", ((TextView) widgets.findViewById(R.id.v_textview)).getText().toString());

		// Cell 0 starts the notes window service, which ends up holding one window, while cell 8
		// opens an activity instead of a window.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(1, notesShown());
		grid.performItemClick(widgets, 8, 8);
		assertEquals(Activity_Widgets.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenAppsBecomeNotificationShortcuts() {
		Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
		MultiSelectListPreference selector = (MultiSelectListPreference) settings.findPreference("shortcuts_selector");
		assertEquals(18, selector.getEntries().length);
		// Clicking the first preference row opens the multi-select dialog. Ticking rows 0 and 8
		// and pressing the positive button stores the Notes and Widgets entries.
		settings.getListView().performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getListView().performItemClick(null, 8, 8);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Windows.idle();
		assertEquals(new HashSet<String>(Arrays.asList("Notes", "Widgets")), selector.getValues());
		// Saving the choice stops the notification service. The next started-service intent is
		// then used to create it, so it builds its notification from the new choice.
		assertEquals(Service_Notification.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		Robolectric.buildService(Service_Notification.class, app.getNextStartedService()).create();
		NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the shortcut row as RemoteViews. Applying it inflates real
		// views, one child per chosen entry in list order: Notes first, then Widgets.
		ViewGroup shortcuts = (ViewGroup) shadowOf(manager).getNotification(1).contentView.apply(settings, null);
		assertEquals(2, shortcuts.getChildCount());
		// The first shortcut starts the notes window service and the second opens the widgets
		// activity, the same two results a grid tap gives.
		shortcuts.getChildAt(0).performClick();
		shortcuts.getChildAt(1).performClick();
		assertEquals(1, notesShown());
		assertEquals(Activity_Widgets.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}
}
