package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void captureWritesPhotoAndRecordsItThenCloseReleasesCamera() {
		Windows.mountStorage();
		Window window = Windows.show(Window_Camera.class);
		window.findViewById(R.id.v_capture).performClick();

		File photo = new File(Preferences.CAMERA.getLastPhoto(Windows.context()));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "AIRAPPS/CAMERA"), photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg") && photo.exists());

		Window_Camera service = (Window_Camera) window.getContext();
		Camera camera = service.mCamera;
		service.onStartCommand(StandOutWindow.getCloseAllIntent(service, Window_Camera.class), 0, 2);
		assertTrue(shadowOf(camera).isReleased());
	}
}
