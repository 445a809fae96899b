/*
 * Shows a floating camera window with a live preview, a capture button and a thumbnail of the last
 * saved photo. One Camera field is shared by all the callbacks. onShow opens the camera if none is
 * held, and the surface callback starts and stops the preview. The capture listener writes each
 * JPEG to external storage and records its path through Preferences.CAMERA. onClose releases the
 * camera. The preview and capture code check the field for null first, so a failed open leaves the
 * window usable without a camera.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Camera extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.camera_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_camera;
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass()
	{
		return getClass();
	}

	@Override
	public String getPersistentNotificationMessage(int id)
	{
		return getResources().getString(R.string.window_notificationmessage);
	}

	@Override
	public Intent getPersistentNotificationIntent(int id)
	{
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame)
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_camera_main, frame, true);
	}

	/**
	 * This field is kept across onShow calls and set to null in onClose. The null check in onShow
	 * relies on that reset, so a window shown after a close opens the camera again.
	 */
	Camera mCamera;

	@Override
	public boolean onShow(int id, Window window)
	{
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_camera_page0, null);
		ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(new ViewPagerAdapter(Arrays.asList(page0)));
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		final ImageView v_imageview = (ImageView)page0.findViewById(R.id.v_imageview);
		// Restores the thumbnail of the previous capture, unless the stored path is still the
		// LAST_PHOTO_NOT_SET marker.
		String lastphoto = Preferences.CAMERA.getLastPhoto(getApplicationContext());
		if (!lastphoto.equals(Preferences.CAMERA.LAST_PHOTO_NOT_SET))
			v_imageview.setImageBitmap(BitmapFactory.decodeFile(lastphoto));

		// A second window of this service shares the camera the first one opened.
		try
		{
			if (mCamera == null)
				mCamera = Camera.open();
		}
		catch (RuntimeException e)
		{
		}
		// open() gives null on a device without a back camera and throws when the camera is in use.
		if (mCamera == null)
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.camera_error), Toast.LENGTH_LONG).show();

		SurfaceView v_surfaceview = (SurfaceView)page0.findViewById(R.id.v_surfaceview);
		// A preview can start only once the surface exists, so the camera is attached in
		// surfaceCreated rather than in onShow.
		v_surfaceview.getHolder().addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder pHolder)
			{
				try
				{
					if (mCamera != null)
					{
						mCamera.setPreviewDisplay(pHolder);
						mCamera.startPreview();
					}
				}
				catch (IOException e)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.camera_error), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight)
			{
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder pHolder)
			{
				// Only the preview stops here; the camera itself stays held until onClose releases
				// it.
				if (mCamera != null)
					mCamera.stopPreview();
			}
		});

		Button v_capture = (Button)page0.findViewById(R.id.v_capture);
		v_capture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (mCamera == null)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.camera_error), Toast.LENGTH_LONG).show();
					return;
				}
				// Only the JPEG callback is given; the shutter and raw callbacks are null.
				mCamera.takePicture(null, null, new Camera.PictureCallback()
				{
					@Override
					public void onPictureTaken(byte[] pData, Camera pCamera)
					{
						// Photos go to AIRAPPS/CAMERA on external storage, each named by its
						// capture time in milliseconds plus ".jpg".
						File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/CAMERA");
						folder.mkdirs();
						File photo = new File(folder, System.currentTimeMillis() + ".jpg");
						try
						{
							FileOutputStream out = new FileOutputStream(photo);
							out.write(pData);
							out.close();
							// The path is stored only after the whole write succeeds, so a failed
							// save keeps the previous thumbnail path.
							Preferences.CAMERA.setLastPhoto(getApplicationContext(), photo.getPath());
							v_imageview.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
						}
						catch (IOException e)
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_saved), Toast.LENGTH_LONG).show();
						}
						// Taking a picture stops the preview.
						pCamera.startPreview();
					}
				});
			}
		});

		return false;
	}

	@Override
	public boolean onClose(int id, Window window)
	{
		// Releasing frees the camera for other apps, and clearing the field lets the next onShow
		// open it again.
		if (mCamera != null)
		{
			mCamera.release();
			mCamera = null;
		}
		return false;
	}
}
