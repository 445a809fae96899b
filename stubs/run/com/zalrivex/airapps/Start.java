/*
 * The host's runner of the README's start command (Robolectric is the Android host here), not a
 * test: it launches Activity_Main with the external storage mounted, taps the grid cell of the app
 * named by -Dapp (none: it stays on the grid), starts what the app asks the system to start, prints
 * the texts of every window on the screen and writes a PNG of the screen to target/.
 */
package com.zalrivex.airapps;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	final Map<String, Service> services = new HashMap<String, Service>();

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		dispatch();
		String app = System.getProperty("app", "");
		if (!app.isEmpty()) {
			GridView grid = (GridView) main.findViewById(R.id.v_gridview);
			ListAdapter adapter = grid.getAdapter();
			int i = 0;
			View cell = null;
			for (; cell == null && i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, grid);
				if (app.equalsIgnoreCase(((TextView) v.findViewById(R.id.v_textview)).getText().toString())) cell = v;
			}
			if (cell == null) throw new IllegalArgumentException("No app named " + app);
			grid.performItemClick(cell, i - 1, adapter.getItemId(i - 1));
			dispatch();
		}

		WindowManager manager = (WindowManager) main.getSystemService(Activity.WINDOW_SERVICE);
		Bitmap screen = Bitmap.createBitmap(main.getResources().getDisplayMetrics().widthPixels,
				main.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
			System.out.println("== window " + root.getClass().getSimpleName());
			print(root);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
			canvas.save();
			canvas.translate(params.x, params.y);
			root.draw(canvas);
			canvas.restore();
		}
		File png = new File("target", "screen" + (app.isEmpty() ? "" : "-" + app.replace(' ', '_')) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	/** Does the system's part: creates the services and activities that the app asked to start. */
	void dispatch() throws Exception {
		ShadowApplication shadow = Shadow.extract((Application) RuntimeEnvironment.getApplication());
		// Handles starts for at most five rounds; the system has no such cap.
		for (int round = 0; round < 5; round++) {
			ShadowLooper.idleMainLooper();
			Intent intent;
			while ((intent = shadow.getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				Service service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
					services.put(name, service);
				}
				// Every start gets start id 1, whereas Android gives each start a new id.
				service.onStartCommand(intent, 0, 1);
			}
			while ((intent = shadow.getNextStartedActivity()) != null) {
				// An intent without a class asks for a system screen (a picker), which this host lacks.
				if (intent.getComponent() != null) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			}
		}
	}

	void print(View pView) {
		if (pView instanceof TextView && pView.isShown() && ((TextView) pView).getText().length() > 0) {
			System.out.println(((TextView) pView).getText());
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) print(((ViewGroup) pView).getChildAt(i));
		}
	}
}
