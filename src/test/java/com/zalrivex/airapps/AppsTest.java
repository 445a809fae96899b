/*
 * Robolectric tests for the Apps window, run against fake apps registered in the shadow package
 * manager. app() registers one activity per package with a label and a launcher or info filter.
 * list() waits for the window to set its adapter, and text() reads a row built through the
 * adapter. The first test checks label order, search filtering and launching. The second covers
 * the long-press popup's info and uninstall actions, reload from options and after a package-added
 * broadcast, the toast for an app that vanished, and that closing the window drops its receiver.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	static String text(ListView pList, int pPos, int pId) {
		// Builds a fresh row from the adapter with no view to recycle, so any position can be
		// read, whether or not it is on screen.
		return ((TextView) pList.getAdapter().getView(pPos, null, pList).findViewById(pId)).getText().toString();
	}

	static ListView list(Window pWindow) {
		ListView list = (ListView) pWindow.findViewById(R.id.v_listview);
		// The window sets the adapter only after loading, so this blocks until it is present.
		Windows.until(() -> list.getAdapter() != null);
		return list;
	}

	static void app(String pPackage, String pLabel, boolean pLauncher) {
		ShadowPackageManager pm = shadowOf(Windows.context().getPackageManager());
		// Each fake app has one activity named <package>.Main. Its label is the text the list
		// shows and sorts by.
		ComponentName c = new ComponentName(pPackage, pPackage + ".Main");
		pm.addActivityIfNotPresent(c).nonLocalizedLabel = pLabel;
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		// Choosing the info category still answers ACTION_MAIN but does not make the activity a
		// launcher entry.
		f.addCategory(pLauncher ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_INFO);
		pm.addIntentFilterForActivity(c, f);
	}

	/** Leaves this app's own launcher entry out, so that only the test's apps are listed. */
	@Before
	public void hideOwnLauncher() {
		shadowOf(Windows.context().getPackageManager()).clearIntentFilterForActivity(new ComponentName(Windows.context(), Activity_Main.class));
	}

	@Test
	public void listsByLabelFiltersAndLaunches() {
		app("org.zoo", "Zebra", true);
		app("org.apple", "apple", true);
		Window w = Windows.show(Window_Apps.class);
		ListView list = list(w);
		assertEquals(2, list.getCount());
		// Order ignores case: "apple" comes before "Zebra", although plain string order puts 'Z'
		// before 'a'.
		assertEquals("apple", text(list, 0, R.id.v_textview));
		assertEquals("Zebra", text(list, 1, R.id.v_textview));
		// The switcher shows its second child once loading has finished.
		assertEquals(1, ((ViewSwitcher) w.findViewById(R.id.v_viewswitcher)).getDisplayedChild());

		((EditText) w.findViewById(R.id.v_searchinput)).setText("A");
		Windows.idle();
		assertEquals(1, list.getCount());
		assertEquals("apple", text(list, 0, R.id.v_textview));
		((EditText) w.findViewById(R.id.v_searchinput)).setText("");
		Windows.idle();
		assertEquals(2, list.getCount());

		// Position 1 is "Zebra" after sorting, so the started activity belongs to org.zoo.
		list.performItemClick(null, 1, 0);
		Intent started = shadowOf((Application) Windows.context()).getNextStartedActivity();
		assertEquals("org.zoo", started.getComponent().getPackageName());
	}

	@Test
	public void longPressInfoAndUninstallReloadAndGoneApp() {
		app("org.apple", "apple", true);
		Window w = Windows.show(Window_Apps.class);
		ListView list = list(w);
		Application app = (Application) Windows.context();
		// The long-click listener is called directly with a null view; the popup it opens is
		// reached through Windows.popup().
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Windows.popup().getContentView().findViewById(R.id.v_info).performClick();
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
		assertEquals("package:org.apple", info.getDataString());
		// The info action closes the popup after starting the settings screen; the popup is opened
		// again for the delete action.
		assertFalse(Windows.popup().isShowing());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Windows.popup().getContentView().findViewById(R.id.v_delete).performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:org.apple", delete.getDataString());

		app("org.kiwi", "kiwi", true);
		w.findViewById(R.id.v_options).performClick();
		((android.view.ViewGroup) Windows.popup().getContentView()).getChildAt(0).performClick();
		Windows.until(() -> list.getCount() == 2);
		app("org.fig", "fig", true);
		// fig is picked up from the PACKAGE_ADDED broadcast alone, without pressing reload. It
		// sorts between apple and kiwi, at position 1.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:org.fig")));
		Windows.until(() -> list.getCount() == 3);
		assertEquals("fig", text(list, 1, R.id.v_textview));

		// apple stays in the list but no longer resolves as an activity. Clicking it therefore
		// starts nothing and shows the apps_notinstalled toast.
		shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("org.apple", "org.apple.Main"));
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.apps_notinstalled), ShadowToast.getTextOfLatestToast());

		// closing the window stops its reloads
		Window_Apps service = (Window_Apps) w.getContext();
		// Sends the close-all intent straight to the service, as the notification would.
		// Afterwards nothing is registered for PACKAGE_ADDED.
		service.onStartCommand(StandOutWindow.getCloseAllIntent(service, Window_Apps.class), 0, 2);
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:org.fig"))));
	}
}
