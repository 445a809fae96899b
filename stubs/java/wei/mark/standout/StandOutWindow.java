/*
 * Stand-in for the StandOut floating-window library (package wei.mark.standout), which no
 * package registry serves here. It holds just the members that the app's windows use: a Service
 * that opens, keeps and closes floating windows on the WindowManager when it is sent a show or a
 * close-all intent, and keeps a foreground notification while one is open.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

	public static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	public static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	static final String EXTRA_ID = "id";

	/** The running service of each window class, so that one class can ask for another's windows. */
	static final Map<Class<?>, StandOutWindow> running = new HashMap<Class<?>, StandOutWindow>();

	/** This service's open windows by id. */
	final SparseArray<Window> windows = new SparseArray<Window>();

	public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
	}

	public static Intent getCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
		return new Intent(context, cls).setAction(ACTION_CLOSE_ALL);
	}

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract Class<? extends StandOutWindow> getThisClass();

	public abstract void createAndAttachView(int id, FrameLayout frame);

	public String getPersistentNotificationMessage(int id) {
		return null;
	}

	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	/** Returns true to cancel the show. */
	public boolean onShow(int id, Window window) {
		return false;
	}

	/** Returns true to keep the window open. */
	public boolean onClose(int id, Window window) {
		return false;
	}

	public void onMove(int id, Window window, View view, MotionEvent event) {
	}

	public void onResize(int id, Window window, View view, MotionEvent event) {
	}

	/** The ids of the open windows of the given class. */
	public Set<Integer> getExistingIds(Class<? extends StandOutWindow> cls) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		StandOutWindow service = running.get(cls);
		if (service != null) {
			for (int i = 0; i < service.windows.size(); i++) ids.add(service.windows.keyAt(i));
		}
		return ids;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running.put(getClass(), this);
	}

	@Override
	public void onDestroy() {
		if (running.get(getClass()) == this) running.remove(getClass());
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_SHOW.equals(intent.getAction())) {
			show(intent.getIntExtra(EXTRA_ID, -1));
		} else if (intent != null && ACTION_CLOSE_ALL.equals(intent.getAction())) {
			closeAll();
		}
		return START_NOT_STICKY;
	}

	void show(int id) {
		if (id < 0) {
			id = 0;
			while (windows.get(id) != null) id++;
		}
		if (windows.get(id) != null) return;

		Window window = new Window(this, id);
		createAndAttachView(id, window);
		if (onShow(id, window)) return;

		// This stub sizes every window itself, at 280 by 360 dp, and places each one 40 dp further
		// down and right per id. The StandOut library instead asks the subclass for these values
		// through its abstract getParams method.
		float dp = getResources().getDisplayMetrics().density;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				(int) (280 * dp), (int) (360 * dp),
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = params.y = (int) (40 * dp * (id + 1));
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, params);
		windows.put(id, window);
		startForeground(getClass().getName().hashCode(), buildNotification(id));
	}

	Notification buildNotification(int id) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			String channel = getClass().getName();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(channel, getAppName(), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, channel);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getAppIcon()).setContentTitle(getAppName())
				.setContentText(getPersistentNotificationMessage(id)).setOngoing(true);
		Intent intent = getPersistentNotificationIntent(id);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getService(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	void closeAll() {
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (!onClose(windows.keyAt(i), windows.valueAt(i))) {
				manager.removeView(windows.valueAt(i));
				windows.removeAt(i);
			}
		}
		if (windows.size() == 0) {
			stopForeground(true);
			stopSelf();
		}
	}
}
