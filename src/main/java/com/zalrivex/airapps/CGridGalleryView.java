/*
 * Shows the device's external images in a grid. The one- and two-argument constructors call
 * getPhotos, which reads image rows from MediaStore on a worker thread into PhotoItem objects. It
 * then posts back to the constructing thread to install a CGridViewAdapter. For each cell the
 * adapter asks the Universal Image Loader singleton to load the image file at the row's stored
 * path. The three-argument constructor only turns on the fading edge and loads no photos.
 */
package com.zalrivex.airapps;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class CGridGalleryView extends GridView {
	public CGridGalleryView(Context pContext) {
		super(pContext);
        getPhotos(pContext);
        this.setVerticalFadingEdgeEnabled(true);
	}

	public CGridGalleryView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		getPhotos(pContext);
        this.setVerticalFadingEdgeEnabled(true);
	}

    public CGridGalleryView(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
        this.setVerticalFadingEdgeEnabled(true);
	}
    
	/**
	 * The Handler is created on the calling thread, so the posted setAdapter runs on that thread's
	 * looper. The list is filled only by the worker and is handed to the adapter after the cursor
	 * is closed.
	 */
	public void getPhotos(final Context context) {
		final ArrayList<PhotoItem> items = new ArrayList<PhotoItem> ();
		final Handler handler = new Handler();
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ContentResolver cr = context.getContentResolver();
				// Column order sets the indexes read below: 0 id, 1 title, 2 file path, 3 MIME
				// type, 4 size, which is read as a string.
				String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE };
				final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
				
				while (cursor.moveToNext())
				{					
					items.add(new PhotoItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
				}
				cursor.close();
				// Adapter creation happens after the whole query, so the grid appears all at once;
				// an empty query still installs an empty adapter.
				handler.post(new Runnable() {		
					@Override
					public void run() {
						setAdapter(new CGridViewAdapter(context, R.layout.griditem, items));
					}
				});
			}
		});t.start();
	}
	
	public class PhotoItem
	{
		int id;
		String title;
		String data;
		String mimeType;
		String size;
		
		public PhotoItem(int pId, String pTitle, String pData, String pMimeType, String pSize) {
			id = pId;
			title = pTitle;
			data = pData;
			mimeType = pMimeType;
			size = pSize;
		}
	}
 	public class CGridViewAdapter extends ArrayAdapter<PhotoItem> {
		
        Context mContext;
        int mResourceId;
        
        ArrayList<PhotoItem> mValues = new ArrayList<PhotoItem>();

		/**
		 * Cells show a crop icon while loading, a help icon for an empty URI and an alert icon on
		 * failure. Images are cached in memory and on disk, rotated by EXIF and decoded as
		 * RGB_565, two bytes per pixel.
		 */
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(android.R.drawable.ic_menu_crop) // resource or drawable
		        .showImageForEmptyUri(android.R.drawable.ic_menu_help) // resource or drawable
		        .showImageOnFail(android.R.drawable.ic_dialog_alert) // resource or drawable
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .considerExifParams(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
        
		ImageLoader imageLoader = ImageLoader.getInstance();
		
        public CGridViewAdapter(Context context, int layoutResourceId,
                ArrayList<PhotoItem> data) {
            super(context, layoutResourceId, data);
            mResourceId = layoutResourceId;
            mContext = context;
            mValues = data;
    		imageLoader.init(ImageLoaderConfiguration.createDefault(context));           
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // A new row is inflated and tagged with a holder only when no recycled view is given.
            // The image view is looked up again on every call, and the path always comes from
            // mValues at the current position, so recycled rows show the right image.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mResourceId, null);
                holder = new ViewHolder();
                holder.content = mValues.get(position);
                holder.imageview = (ImageView) row.findViewById(R.id.v_imageview);
                holder.position = position;
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            
            imageLoader.displayImage("file://" + mValues.get(position).data, (ImageView)row.findViewById(R.id.v_imageview), options);

            return row;
        }

        class ViewHolder {
        	PhotoItem content;
            ImageView imageview;
            int position;
        }
    }
}
