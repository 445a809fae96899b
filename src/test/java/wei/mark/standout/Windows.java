package wei.mark.standout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;

import java.util.function.BooleanSupplier;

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
		// The id -11 is negative, so the stub's show takes the lowest free id.
		StandOutWindow service = Robolectric.buildService(cls, StandOutWindow.getShowIntent(context(), cls, -11))
				.create().startCommand(0, 1).get();
		idle();
		// Keys are ids in ascending order; the last, highest one is taken as the window just
		// shown.
		return service.windows.get(service.windows.keyAt(service.windows.size() - 1));
	}

	/** Waits for a window's background thread to post its result, idling the main looper. */
	public static void until(BooleanSupplier pDone) {
		// This allows at most 250 tries of 20 ms, about 5 s, before the assert fails.
		for (int i = 0; i < 250 && !pDone.getAsBoolean(); i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			idle();
		}
		assertTrue(pDone.getAsBoolean());
	}

	/** The popup that a window showed last. */
	public static PopupWindow popup() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
