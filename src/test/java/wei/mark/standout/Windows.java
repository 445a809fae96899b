package wei.mark.standout;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import wei.mark.standout.ui.Window;

/** Test helper: shows a window as the app does, through its show intent, and idles the main looper. */
public class Windows {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static Window show(Class<? extends StandOutWindow> cls) {
		StandOutWindow service = Robolectric.buildService(cls, StandOutWindow.getShowIntent(context(), cls, -11))
				.create().startCommand(0, 1).get();
		idle();
		return service.windows.get(service.windows.keyAt(service.windows.size() - 1));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
