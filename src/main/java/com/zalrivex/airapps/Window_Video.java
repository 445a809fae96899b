/*
 * A floating video player window built on StandOutWindow. Each shown window gets a two-page pager:
 * page 1 lists device videos from MediaStore, and page 0 holds a VideoView with play/pause, a seek
 * bar and an elapsed-time label. onShow wires every listener as a closure over that window's own
 * views. Picking a list item loads its path, flips to page 0 and starts playback once prepared. A
 * per-window Runnable, stored in updaters at the window id, reposts itself every 100 ms while
 * playing. loadListView queries on a background thread and hands the adapter back through a
 * Handler, and VideoAdapter filters rows by title prefix.
 */
package com.zalrivex.airapps;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.provider.MediaStore.Video;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.PageTransformer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Video extends StandOutWindow {
	/**
	 * Progress updaters indexed by window id. ArrayList.add(index, ...) needs the id to be at most
	 * the current size, so the slot for an id can only be appended once all lower ids have one.
	 */
	ArrayList<Runnable> updaters = new ArrayList<Runnable>();
	@Override
	public String getAppName() {
		return getResources().getString(R.string.video_appname);
	}

	@Override
	public int getAppIcon() {
		return R.drawable.appicon_video;
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass() {
		return getClass();
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return getResources().getString(R.string.window_notificationmessage);
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification closes every window of this class.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}
	
	/**
	 * attachToRoot is true, so the inflated layout is added straight into the frame.
	 */
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		((LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_video_main, frame, true);
	}
	
	@Override
	public boolean onShow(int id, Window window){
		// Closes system dialogs such as the notification shade so the newly shown window is not
		// covered.
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);
		// Final copy of the id so the anonymous listeners below can look up this window's updater.
		final int vid = id;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	    View page0 = inflater.inflate(R.layout.layout_video_page0, null);
	    View page1 = inflater.inflate(R.layout.layout_video_page1, null);
	    List<View> list = Arrays.asList(page0,page1);
	    ViewPagerAdapter pageAdapter=new ViewPagerAdapter(list);
	    final ViewPager v_viewpager = (ViewPager) window.findViewById(R.id.v_viewpager);
	    v_viewpager.setAdapter(pageAdapter);
	    UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator) window.findViewById(R.id.v_viewpagerindicator);
	    v_viewpagerindicator.setViewPager(v_viewpager);
	    // Opens on the list page; the player page is index 0.
	    v_viewpager.setCurrentItem(1);
	    final VideoView v_videoview = (VideoView) page0.findViewById(R.id.v_videoview);
	    // VideoView is a SurfaceView, and drawing it on top puts the video above the window
	    // content. That is why the page transformer and onResize shrink it to 0x0 whenever it must
	    // not cover other views.
	    v_videoview.setZOrderOnTop(true);
	    v_videoview.setZOrderMediaOverlay(true);
	    v_videoview.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_error), Toast.LENGTH_LONG).show();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}

	    });
	    final LinearLayout v_controller = (LinearLayout) page0.findViewById(R.id.v_controller);
	    final ImageView v_playpause = (ImageView) page0.findViewById(R.id.v_playpause);
	    final SeekBar v_seekbar = (SeekBar) page0.findViewById(R.id.v_seekbar);
	    final TextView v_textview = (TextView) page0.findViewById(R.id.v_time);
	    final ListView v_listview = (ListView) page1.findViewById(R.id.v_listview);
	    // Progress bar as a placeholder until loadListView replaces the empty view with the
	    // switcher.
	    v_listview.setEmptyView(page1.findViewById(R.id.v_progressbar));
	    v_listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
				ListItemVideo item = (ListItemVideo) v_listview.getItemAtPosition(pPosition);
				v_videoview.setVideoPath(item.mData);
				v_viewpager.setCurrentItem(0);
				// Preparation is asynchronous, so start and the first updater post wait for
				// onPrepared. The updater is read from updaters at prepare time, so the one last
				// stored for this id is used.
				v_videoview.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer pMediaplayer) {
					    v_videoview.start();
						v_videoview.postDelayed(updaters.get(vid), 100);
					    v_playpause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

					}
				});
			}
    	});
	    final ViewSwitcher v_viewswitcher = (ViewSwitcher) page1.findViewById(R.id.v_viewswitcher);
	    loadListView(v_listview, v_viewswitcher);
	    // Original layout params from the XML, kept so the full-size video can be restored after
	    // being collapsed.
	    final RelativeLayout.LayoutParams rootparams = (RelativeLayout.LayoutParams) v_videoview.getLayoutParams();
	    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
	    v_viewpager.setPageTransformer(true, new PageTransformer() {
			
			@Override
			public void transformPage(View pPage, float offset) {
	            // Pages with positive offset are ignored. The video keeps its size only when a
	            // page rests exactly centred and the pager is not on the list page. During any
	            // swipe, for example page 0 moving from offset 0 toward -1, it is set to 0x0 so
	            // the on-top surface does not paint over the list.
	            if (offset <= 0)
	              if (offset == 0 && v_viewpager.getCurrentItem() != 1) {
	            	  v_videoview.setLayoutParams(rootparams);
	              } else {
	            	  v_videoview.setLayoutParams(params);
	              }
			}
	    });
	    window.findViewById(R.id.v_options).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View pView) {
				// The first entry of the options popup reloads the video list and closes the
				// popup.
				final OptionsWindow popup = new OptionsWindow(getApplicationContext(), pView, R.layout.layout_video_options, Preferences.APP.isProUser(getApplicationContext()), OptionsWindow.ANIM_ROTATE);
				popup.get(0).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadListView(v_listview, v_viewswitcher);
						popup.dismiss();
					}
				});
			}
		});
	    // Refreshes the seek bar and time label and reschedules itself only while playing. After a
	    // pause or completion the chain stops until play or onPrepared posts it again. The max is
	    // reset on each tick because the duration is only known after preparation.
	    Runnable updater = new Runnable() {
            @Override
            public void run() {
                    if(v_videoview.isPlaying()){
                    	v_videoview.postDelayed(updaters.get(vid), 100);
                        v_seekbar.setMax(v_videoview.getDuration());
                        v_seekbar.setProgress(v_videoview.getCurrentPosition());
                        v_textview.setText(getTime(v_videoview.getCurrentPosition()));
                    }
            }
	     };
	     // If a slot for this id already exists, inserting at id shifts the old updater to id + 1,
	     // and removing it there replaces it. For example, with size 3 and id 1, the new updater
	     // lands at 1 and the old one is removed from 2. Otherwise the updater is appended at id.
	     if(updaters.size() - 1 >= id) {
	    	 updaters.add(id, updater);
	    	 updaters.remove(id + 1);
	     } else {
	    	 updaters.add(id, updater);
	     }
	    v_videoview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View pView, MotionEvent pEvent) {
				// Each touch-down toggles the controls. Returning false leaves the event
				// unconsumed.
				if(pEvent.getAction() == MotionEvent.ACTION_DOWN){
					if(v_controller.getVisibility() == View.VISIBLE) {
						v_controller.setVisibility(View.INVISIBLE);
					} else {
						v_controller.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
	    v_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar pSeekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar pSeekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
				// Only user drags seek. The updater's own setProgress calls arrive with pFromUser
				// false and must not seek.
				if(pFromUser) {
					v_videoview.seekTo(pProgress);
				}
			}
		});
	    v_playpause.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View pView) {
				if(v_videoview.isPlaying()){
					v_videoview.pause();
					v_playpause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
				} else {
					// No duration (-1 before preparation) means no video is loaded yet, so play
					// does nothing until an item is picked.
					if(v_videoview.getDuration() > 0){
					    v_videoview.start();
					    v_playpause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
						v_videoview.postDelayed(updaters.get(vid), 100);
					}
				}
			}
		});
	    // Only the icon is reset here; the updater stops by itself because isPlaying is now false.
	    v_videoview.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer pMediaplayer) {
			    v_playpause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
			}
		});
	    // The query is lower-cased here and again in performFiltering, so matching ignores case.
	    EditText v_searchinput = (EditText) page1.findViewById(R.id.v_searchinput);
	    v_searchinput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence pChars, int pStart, int pBefore, int pCount) {
				// The list may still be loading, with no adapter yet.
				if (v_listview.getAdapter() != null)
					((VideoAdapter) v_listview.getAdapter()).getFilter().filter(pChars.toString().toLowerCase());
			}
			
			@Override
			public void beforeTextChanged(CharSequence pChars, int pStart, int pCount, int pAfter) {}
			
			@Override
			public void afterTextChanged(Editable pEditable) {}
	    });
		return false;
	}
	
	@Override
	public boolean onClose(int id, Window pWindow) {
		// Diagnostic logging only; updaters entries are left in place when a window closes.
		Log.d("UPDATERSSIZE", "" + updaters.size());
		Log.d("WINDOWS", "" + getExistingIds(getThisClass()).size());
		return false;
	}

	@Override
	public void onMove(int id, Window window, View view, MotionEvent event) {
        // Runs on every move event: a window pushed to x 0, the left screen edge, shows the
        // no-dock text as its title, and any other position restores the app name.
        if (window.getLayoutParams().x == 0) {
        	Log.d("X", "0");
            TextView title = (TextView) window.findViewById(R.id.v_title);
            title.setText(getResources().getString(R.string.video_nodock));
        } else {
            TextView title = (TextView) window.findViewById(R.id.v_title);
            title.setText(getAppName());
        }
	}
	
	@Override
    public void onResize(int id, Window window, View view, MotionEvent event) {
        // While resizing, the video surface is collapsed to 0x0. On release it is restored to fill
        // the parent, aligned to all four edges, but only if the player page is showing.
        switch (event.getAction()){
        	case MotionEvent.ACTION_DOWN:
        		window.findViewById(R.id.v_videoview).setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        		break;
        	case MotionEvent.ACTION_UP:
        		ViewPager vp = (ViewPager) window.findViewById(R.id.v_viewpager);
        		if(vp.getCurrentItem() == 0) {
        			window.findViewById(R.id.v_videoview).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        			((RelativeLayout.LayoutParams) window.findViewById(R.id.v_videoview).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        			((RelativeLayout.LayoutParams) window.findViewById(R.id.v_videoview).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        			((RelativeLayout.LayoutParams) window.findViewById(R.id.v_videoview).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        			((RelativeLayout.LayoutParams) window.findViewById(R.id.v_videoview).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        		}
        		break;
        }
    }
	
	/**
	 * Formats milliseconds as HH:MM:SS by subtracting the whole units already counted. For
	 * example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so
	 * "01:02:05".
	 */
	public String getTime(long duration){
		return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration), //Hours
			    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)), //Minutes
			    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))); //Seconds
	}
	/**
	 * If the switcher is showing its TextView child, it flips to the other child before loading,
	 * and flips again once the adapter is set. Because the switcher becomes the list's empty view,
	 * it is visible only while the list has no rows.
	 */
	public void loadListView(final ListView pListView, final ViewSwitcher pViewSwitcher){
		final Handler handler = new Handler();
		View currentview = pViewSwitcher.getCurrentView();
		if(currentview instanceof TextView) {
			pViewSwitcher.showNext();
		}
		pListView.setEmptyView(pViewSwitcher);
		// The MediaStore query and inflation of each row view run off the UI thread. Only the
		// adapter hand-off goes back through the handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	    	    String[] projection = { Video.VideoColumns.DATA, Video.VideoColumns.DURATION, Video.VideoColumns.TITLE, Video.VideoColumns.RESOLUTION };
	    	    // Keeps only clips longer than 30000 ms (30 s).
	    	    String selection = Video.VideoColumns.DURATION + " > 30000";
	    	    ContentResolver resolver = getContentResolver();
	    	    // Rows are sorted by title ascending.
	    	    Cursor cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, Video.VideoColumns.TITLE + " ASC");
	    	    final List<ListItemVideo> items = new ArrayList<ListItemVideo>();
	    	    View view;
	    	    TextView textview;
	    	    TextView textview2;
	    	    String data;
	    	    long duration;
	    	    String title;
	    	    String resolution;
	    	    while ( cursor.moveToNext() ) {
	    	    	view = inflater.inflate(R.layout.layout_listitem, null);
	    	    	textview = (TextView) view.findViewById(R.id.v_name);
	    	    	textview2 = (TextView) view.findViewById(R.id.v_lastedit);
	    	        data = cursor.getString(0);
	    	        duration = cursor.getLong(1);
	    	        title = cursor.getString(2);
	    	        resolution = cursor.getString(3);
	    	        textview.setText(title);
	    	        // Second row line reads like "00:01:40 / resolution"; the resolution is shown
	    	        // as MediaStore returns it.
	    	        textview2.setText(getTime(duration) + " / " + resolution);
	    	        // Each row view is built once here and kept in its item, so getView never
	    	        // inflates.
	    	        items.add(new ListItemVideo(view, data, duration, title));
	    	    }
	    	    cursor.close();
	    	    // The Handler was created on the thread that called loadListView, so the adapter
	    	    // is set and the switcher flipped on that thread.
	    	    handler.post(new Runnable() {
					
					@Override
					public void run() {
			    	    pListView.setAdapter(new VideoAdapter(getApplicationContext(), items));
			    	    pViewSwitcher.showNext();						
					}
				});
			}
		});
		thread.start();
	}
    /**
     * mItems is a private copy of all rows and the source for every filter pass. mFiltered is what
     * getView reads. ArrayAdapter's own list is cleared and refilled in publishResults so that
     * getCount matches mFiltered.
     */
    public class VideoAdapter extends ArrayAdapter<ListItemVideo> {
    	List<ListItemVideo> mItems;
    	List<ListItemVideo> mFiltered;
    	SearchFilter mFilter;
		public VideoAdapter(Context pContext, List<ListItemVideo> pItems) {
			super(pContext, R.layout.layout_listitem, pItems);
			mItems = new ArrayList<Window_Video.ListItemVideo>(pItems.size());
			 for (int i=0;i<pItems.size();i++){
				 mItems.add(pItems.get(i));
			 }
			mFiltered = pItems;
		}
		/**
		 * Returns the prebuilt row view and ignores pConvertView, because every row owns its own
		 * view.
		 */
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
				return mFiltered.get(pPosition).mView;
		}
		
		@Override
		public Filter getFilter() {
			// One filter, so each query cancels the one before and results come in order.
			if (mFilter == null) mFilter = new SearchFilter();
			return mFilter;
		}
		
		public class SearchFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence pChars) {
				// Prefix match on the lower-cased title: "cat" matches "Cats" but not "My cat". An
				// empty query returns all of mItems.
				String prefix = pChars.toString().toLowerCase();
				Log.e("PREFIX", prefix);
				FilterResults results = new FilterResults();
	            if (pChars != null && pChars.toString().length() > 0) {
	            	ArrayList<ListItemVideo> filt = new ArrayList<ListItemVideo>();
	            	ArrayList<ListItemVideo> lItems = new ArrayList<ListItemVideo>();
	                // Filtering works on a snapshot copied under the filter's lock, and the loop
	                // runs over that copy.
	                synchronized (this) {
	                    lItems.addAll(mItems);
	                }
	                Log.e("mViews SIZE", "" +mItems.size());
	                Log.e("lItems SIZE", "" + lItems.size());
	                for (int i = 0; i < lItems.size(); i++) {
	                    String p = lItems.get(i).mTitle.toLowerCase();
	                    if (p.startsWith(prefix)) {
	                    	filt.add(lItems.get(i));
	                    }
	                }
	                results.count = filt.size();
	                results.values = filt;
	            } else {
	                synchronized (this) {
	                    results.values = mItems;
	                    results.count = mItems.size();
	                }
	            }
	            return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence pChars, FilterResults pResults) {
	            // Filter calls this on the UI thread after performFiltering finishes on a worker
	            // thread. The adapter list is rebuilt from the results so the row count and the
	            // views returned by getView stay in step.
	            mFiltered = (List<ListItemVideo>) pResults.values;
				notifyDataSetChanged();
				clear();
	            for (int i = 0; i < mFiltered.size(); i++)
	                add(mFiltered.get(i));
	            notifyDataSetInvalidated();
			}
		}
    }
    /**
     * One list row: its prebuilt view, the file path passed to setVideoPath, the duration in
     * milliseconds and the title used for filtering.
     */
    public class ListItemVideo {
        View mView;
        public String mData;
        public long mDuration;
        public String mTitle;
        public ListItemVideo(View pView, String pData, long pDuration, String pTitle){
        	mView = pView;
        	mData = pData;
        	mDuration = pDuration;
        	mTitle = pTitle;
        }
    }
}
