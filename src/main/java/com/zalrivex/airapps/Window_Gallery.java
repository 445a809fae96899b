/*
 * Runs a floating image gallery window on the StandOut window framework, with two pages: a photo
 * grid and a single-photo view. onShow wires the grid so that a tap switches to the second page
 * and loads that photo with its title, type and date. A long press offers attaching the image to
 * another app or sharing it. The options button calls the grid's getPhotos, and page events from
 * the pager are forwarded to the underline indicator by hand.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrivex.airapps.CGridGalleryView.PhotoItem;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Gallery extends StandOutWindow
{
	@Override
	public Class<? extends StandOutWindow> getThisClass() 
    {
		return getClass(); 
	}
    
    @Override
	public String getAppName()
	{
		return getResources().getString(R.string.gallery_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_gallery;
	}	

	@Override
	public String getPersistentNotificationMessage(int id) 
	{
		return getResources().getString(R.string.window_notificationmessage);
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) 
	{
		// Tapping the persistent notification sends the framework's close-all intent for this
		// class.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) 
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The layout is attached straight into the window frame, and onShow then finds the pager,
		// indicator and options button through the window.
		inflater.inflate(R.layout.layout_gallery_main, frame, true);
	}
	
	@Override
	public boolean onShow(int id, final Window window)
	{
		// Close the notification bar so the user can use the gallery properly
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);
		
		final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View page0 = inflater.inflate(R.layout.layout_gallery_page0, null);
		View page1 = inflater.inflate(R.layout.layout_gallery_page1, null);

		// Page 0 is the grid and page 1 is the detail view; the grid's click handler jumps to
		// index 1.
		List<View> list = Arrays.asList(page0, page1);		
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
		final ViewPager v_viewpager = (ViewPager) window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);		
		final UnderlinePageIndicator indicator = (UnderlinePageIndicator) window.findViewById(R.id.v_viewpagerindicator);
		indicator.setViewPager(v_viewpager);
		
		// The listener is set by hand here, so the page events are passed on to the indicator so
		// that its underline keeps moving.
		v_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
		    @Override
			public void onPageScrollStateChanged(int state)
		    {
		        indicator.onPageScrollStateChanged(state);
		    }

		    @Override
			public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels)
		    {
		        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		    }

		    @Override
			public void onPageSelected(int position)
		    {
		        indicator.onPageSelected(position);
		    }
		});
		
		final PhotoView v_imageview = (PhotoView) page1.findViewById(R.id.v_imageview);
		final TextView v_textview = (TextView) page1.findViewById(R.id.v_textview);
		
		final CGridGalleryView v_gridview = (CGridGalleryView) page0.findViewById(R.id.v_gridview);
		
		v_gridview.setOnItemClickListener(new OnItemClickListener() 
		{
	        @Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pValue) 
	        {
	        	// The handler switches to the detail page first and then fills it from the clicked
	        	// PhotoItem, whose data is used as a file path both for the date and for the
	        	// image.
	        	v_viewpager.setCurrentItem(1);
	        	PhotoItem item = (PhotoItem) v_gridview.getItemAtPosition(pPosition);
	        	Date date = new Date(new File(item.data).lastModified());
	        	String lastModified = date.toLocaleString();
	        	// The caption lines are the title, the MIME type, and the file's last-modified
	        	// time in the device locale.
	        	v_textview.setText(item.title + "\n" + item.mimeType + "\n" + lastModified);
	        	  	
	    		ImageLoader.getInstance().displayImage("file://" + item.data, v_imageview, DisplayImageOptions.createSimple());	    	
	    		// This listener is set again on every grid tap, replacing the previous one; a tap
	    		// on the photo toggles the caption between visible and invisible.
	    		v_imageview.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
	    		{
					@Override
					public void onPhotoTap(View view, float x, float y) 
					{
						if (v_textview.getVisibility() == View.VISIBLE)
						{
							v_textview.setVisibility(View.INVISIBLE);					} 					
						else												
						{
							v_textview.setVisibility(View.VISIBLE);
						}
					}
	    		});
	        }
		});
		
		v_gridview.setOnItemLongClickListener(new OnItemLongClickListener()
        { 
		    @Override
			public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pValue) 
		    {
    	
		    	// A new popup is built for each long press, anchored at the pressed cell. Option 0
		    	// attaches the image and option 1 shares it, and each dismisses the popup after
		    	// starting its activity.
		    	final OptionsWindow optionswindow = new OptionsWindow(getApplicationContext(), pView, R.layout.layout_gallery_longclickpopup, false, OptionsWindow.ANIM_ROTATE);
		    	final PhotoItem item = (PhotoItem) v_gridview.getItemAtPosition(pPosition);
		    	final File file = new File(item.data + "");
    		
		    	optionswindow.get(0).setOnClickListener(new OnClickListener()
		    	{  
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			// ATTACH_DATA hands the file URI and its MIME type to whichever app
		    			// accepts it; the same type is also sent as a "mimeType" extra.
		    			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		    			intent.setDataAndType(Uri.fromFile(file), item.mimeType);
		    			intent.putExtra("mimeType", item.mimeType);
		    			// NEW_TASK is needed because the activity starts from a service context,
		    			// not an activity.
		    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startActivity(intent);    		
		    			optionswindow.dismiss();
		    		}
		    	});   
    	
		    	optionswindow.get(1).setOnClickListener(new OnClickListener() 			
		    	{			
		    		@Override
		    		public void onClick(View v) 			
		    		{					
		    			Intent share = new Intent(android.content.Intent.ACTION_SEND);					        		
		    			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			share.setType(item.mimeType);				        	
		    			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + item.data));		    			  
		    			Intent chooser = Intent.createChooser(share, "Share Image");
		    			// The chooser itself also needs NEW_TASK, since it is started from the
		    			// service.
		    			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startActivity(chooser);		 		
		    			optionswindow.dismiss();		
		    		}		
		    	});
		    	
		    	return true;
		    }
        }); 
			
		// Options button
		ImageView v_options = (ImageView) window.findViewById(R.id.v_options);
		v_options.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View pView) 
			{
				// A new options popup is built on each tap, anchored at the tapped button; option
				// 0 calls the grid's getPhotos with the app context and then closes the popup.
				final OptionsWindow options = new OptionsWindow(getApplicationContext(), pView, R.layout.layout_gallery_options, Preferences.APP.isProUser(getApplicationContext()), OptionsWindow.ANIM_ROTATE);

				options.get(0).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						v_gridview.getPhotos(getApplicationContext());
						options.dismiss();
					}
				});
			}
		});
			
		return false;
	}
}
