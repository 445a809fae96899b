/*
 * Robolectric test for the camera window on mounted fake storage. Capture must write a .jpg into
 * AIRAPPS/CAMERA under external storage, store its path in Preferences and show the saved toast.
 * Closing the window must release the camera. Reopening must load the last recorded photo into the
 * image view. Native graphics mode lets real bitmaps be encoded here and decoded by the window.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void captureWritesPhotoAndRecordsItThenCloseReleasesCameraAndReopenShowsIt() throws Exception {
		Windows.mountStorage();
		Window window = Windows.show(Window_Camera.class);
		window.findViewById(R.id.v_capture).performClick();

		File photo = new File(Preferences.CAMERA.getLastPhoto(Windows.context()));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "AIRAPPS/CAMERA"), photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg") && photo.exists());
		NoteTest.toast(R.string.saved);

		Window_Camera service = (Window_Camera) window.getContext();
		// The camera is kept in a local before the window closes, so its shadow can be asked
		// afterwards whether it was released.
		Camera camera = service.mCamera;
		service.onStartCommand(StandOutWindow.getCloseAllIntent(service, Window_Camera.class), 0, 2);
		assertTrue(shadowOf(camera).isReleased());
		// The host's camera hands over no bytes; a real picture in the file shows when the window opens again.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 3×2 JPEG is written over the captured file. A bitmap width of 3 in the reopened
			// window therefore proves it loaded this exact file.
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageView shown = Windows.show(Window_Camera.class).findViewById(R.id.v_imageview);
		assertEquals(3, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}
}
