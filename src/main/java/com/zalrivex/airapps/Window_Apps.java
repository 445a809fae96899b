/*
 * Runs a floating window that lists every launcher activity sorted by label. A tap starts the app,
 * a long press opens its settings or uninstalls it, and typing narrows the list by name prefix.
 * onShow wires the views and listeners, calls loadListView and stores a package-change receiver in
 * receivers under the window id, which onClose uses to unregister it. loadListView builds all rows
 * on a worker thread and posts an AppAdapter back to the calling thread. The search field drives
 * that adapter's SearchFilter, and each row is a ListItemApps pairing a prebuilt view with the
 * ActivityInfo the click handlers use.
 */
package com.zalrivex.airapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Apps extends StandOutWindow {

	// The package receiver of each open window, by window id
	SparseArray<BroadcastReceiver> receivers = new SparseArray<BroadcastReceiver>();
	 
	@Override
	public String getAppName() {
		return getResources().getString(R.string.apps_appname);
	}
	
 	@Override
	public int getAppIcon() {
		return R.drawable.appicon_apps;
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
		// Tapping the persistent notification sends the close-all intent for this class, closing
		// every one of its windows.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_apps_main, frame, true);
	}
	
	@Override
	public boolean onShow(int id, final Window window){	
		//Closes the system dialogs on the device
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);
		
        //Create ViewPager for the tabs in this window
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View page0 = inflater.inflate(R.layout.layout_apps_page0, null);
    	
    	// The pager holds only page0, which carries the search field, list and loading switcher
    	// looked up below.
    	List<View> views = Arrays.asList(page0);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        ViewPager v_viewpager = (ViewPager) window.findViewById(R.id.v_viewpager);
        v_viewpager.setAdapter(adapter);
            
        //Create the indicator for the viewpager
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) window.findViewById(R.id.v_viewpagerindicator);
        indicator.setViewPager(v_viewpager);
    	
    	final EditText v_appsearchinput	= (EditText) page0.findViewById(R.id.v_searchinput);
    	final ListView v_appslistview = (ListView) page0.findViewById(R.id.v_listview);
    	v_appslistview.setVerticalFadingEdgeEnabled(true);
		final ViewSwitcher v_loadingview = (ViewSwitcher) page0.findViewById(R.id.v_viewswitcher);
		
		loadListView(v_appslistview, v_loadingview);
		
		v_appslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView,	int pPosition, long id) {
				// The adapter's items are ListItemApps, so this cast holds for any row, filtered
				// or not.
				ActivityInfo info = ((ListItemApps) v_appslistview.getItemAtPosition(pPosition)).info;
				if(info != null){
					// Returns null when the package has no launch activity or is no longer
					// installed, which is the case the toast reports.
					Intent i = getPackageManager().getLaunchIntentForPackage(info.packageName);
					if(i != null){
						// Starting an activity from the application context rather than an
						// Activity requires the new-task flag.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(i);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.apps_notinstalled), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		//Reload the list whenever packages change
		BroadcastReceiver receiver = new BroadcastReceiver(){
			public void onReceive(Context pContext, Intent intent) {
				// Each package broadcast rebuilds the whole list.
				loadListView(v_appslistview, v_loadingview);
			}
	    };

		IntentFilter filter = new IntentFilter();
			// Package broadcasts carry a "package:" data URI, so without this scheme the filter
			// would match none of the actions below.
			filter.addDataScheme("package");
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);

		// Registered on the application context for this window; onClose unregisters it.
		getApplicationContext().registerReceiver(receiver, filter);
		// Keyed by window id, so onClose unregisters exactly the receiver of the window being
		// closed.
		receivers.put(id, receiver);
		
		v_appsearchinput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Until the first load finishes the list has no adapter, so anything typed before
				// then is ignored.
				if(v_appslistview.getAdapter() != null){
					((AppAdapter) v_appslistview.getAdapter()).getFilter().filter(s.toString().toLowerCase());
				}
			}
		});
		
		v_appslistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id) {
				  
				LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
				// Read once per long press, so the popup's buttons act on the pressed app even if
				// the list is filtered again while the popup is open.
				final ActivityInfo info = ((ListItemApps) v_appslistview.getItemAtPosition(pPosition)).info;  
                View popupView = layoutInflater.inflate(R.layout.layout_apps_longclickpopup, null, false);
                // The final true makes the popup focusable; with the background set below,
                // touching outside it dismisses it.
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);       

                LinearLayout v_info = (LinearLayout) popupView.findViewById(R.id.v_info);
                v_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleLongClick(info, 1);
							popupWindow.dismiss();
						}
				});
                LinearLayout v_delete =  (LinearLayout) popupView.findViewById(R.id.v_delete);
                v_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleLongClick(info, 2);
							popupWindow.dismiss();
						}
				});
                
                Drawable background = getResources().getDrawable(R.drawable.bg_window);
                popupWindow.setBackgroundDrawable(background);
                // Anchored below the search field rather than the pressed row, so the popup always
                // opens at the top of the list.
                popupWindow.showAsDropDown(v_appsearchinput);
             
                return true;
			}
		});
		
		final ImageView v_options = (ImageView) window.findViewById(R.id.v_options);
		
		v_options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				//Options menu of the window
				final OptionsWindow popup = new OptionsWindow(getApplicationContext(), v_options, R.layout.layout_apps_options, Preferences.APP.isProUser(getApplicationContext()), OptionsWindow.ANIM_ROTATE);
				
				// Only the first entry of the options popup gets a handler here: it rebuilds the
				// list and closes the popup.
				popup.get(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//Reload Listview with the function
						loadListView(v_appslistview, v_loadingview);
						//Close the popup
						popup.dismiss();
					}
				});
			}
		});
			
        return false;
	}

	@Override
	public boolean onClose(int id, Window window) {
		// Expects onShow to have registered a receiver for this id; removing the entry lets a
		// later window with the same id register afresh.
		getApplicationContext().unregisterReceiver(receivers.get(id));
		receivers.remove(id);
		return false;
	}
	
	/**
	 * Mode 1 opens the system app details screen for the package, and mode 2 sends ACTION_DELETE,
	 * which the system shows as an uninstall prompt. Any other mode does nothing. Both add the
	 * new-task flag because they start from a non-Activity context.
	 */
	public void handleLongClick(ActivityInfo pInfo, int pMode){
		if(pMode == 1){
			Intent intent = new Intent();  
	    	intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
	    	Uri uri = Uri.fromParts("package", pInfo.packageName, null);  
	    	intent.setData(uri);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	getApplicationContext().startActivity(intent);
		}else if(pMode == 2){
            Uri packageUri = Uri.parse("package:"+pInfo.packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(uninstallIntent);
		}
	}
	
	public void loadListView(final ListView pListView, final ViewSwitcher pEmptyView){
		// The Handler binds to the calling thread's Looper, so loadListView must be called on a
		// thread that has one, such as the main thread, for the posted adapter to reach the list.
		final Handler handler = new Handler();
		// While the list has no adapter or no items, it shows the switcher instead.
		pListView.setEmptyView(pEmptyView);
		new Thread(new Runnable(){
			@Override
			public void run() {
				final List<ListItemApps> views = new ArrayList<ListItemApps>();
				final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final PackageManager pm = getPackageManager();
				
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				// ACTION_MAIN with CATEGORY_LAUNCHER matches only activities that appear in a
				// launcher, so an app with two such activities shows twice and one with none is
				// left out.
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				List<ResolveInfo> resolveApps = getPackageManager().queryIntentActivities(mainIntent, 0);
				// Labels are lowercased before comparing, so "apple" sorts before "Banana"; plain
				// compareTo would put it after, since 'B' is 66 and 'a' is 97.
				Collections.sort(resolveApps, new Comparator<ResolveInfo>() {  
	                @Override   
	                public int compare(ResolveInfo app1, ResolveInfo app2) {   
	                	String label1 = app1.loadLabel(pm).toString().toLowerCase();
	                	String label2 = app2.loadLabel(pm).toString().toLowerCase();
	                    return label1.compareTo(label2);    
	                }   
				});
	            
				for(int i = 0; i < resolveApps.size(); i++){
	            	final ResolveInfo resolveApp = resolveApps.get(i);
	            	String label = resolveApp.loadLabel(pm).toString();
	            	// Each row is inflated once here and kept in its ListItemApps;
	            	// AppAdapter.getView returns it as is rather than recycling views.
	            	View view = inflater.inflate(R.layout.layout_listitemadvanced, null);
	            	ImageView v_imageview = (ImageView) view.findViewById(R.id.v_imageview);
	            	v_imageview.setImageDrawable(resolveApp.activityInfo.loadIcon(pm));
		            TextView text = (TextView) view.findViewById(R.id.v_textview);
		            text.setText(label);
		            
		            // A clickable or focusable row would take the touch itself, and the ListView's
		            // click and long-click listeners would never fire.
		            view.setClickable(false);
		            view.setFocusable(false);
		            views.add(new ListItemApps(view, resolveApp.activityInfo));
	            }

	            // The adapter is built and attached on the handler's thread, because the list may
	            // only be changed from the thread that owns its views.
	            handler.post(new Runnable() {
					@Override
					public void run() {
						final AppAdapter adapter = new AppAdapter(getApplicationContext(), R.layout.layout_listitemadvanced, views);
						pListView.setAdapter(adapter);
						// The switcher's second child, the empty text, stays after every load.
						pEmptyView.setDisplayedChild(1);
					}
	            });
			}
		}).start();
	}
	
	/**
	 * Serves the prebuilt row views from loadListView and filters them by the label each row
	 * shows.
	 */
	public class AppAdapter extends ArrayAdapter<ListItemApps>{
		
		List<ListItemApps> mViews;
		List<ListItemApps> mFiltered;
		SearchFilter mFilter;

		public AppAdapter(Context pContext, int textViewResourceId, List<ListItemApps> views) {
			super(pContext, textViewResourceId, views);
			// A separate copy of all rows, so clearing and refilling the adapter's own list in
			// publishResults keeps the full set that filtering starts from.
			mViews = new ArrayList<ListItemApps>(views.size());
			for(ListItemApps v : views){mViews.add(v);}
			mFiltered = views;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
	    	// convertView is ignored and the stored row is returned, since each row already
	    	// carries its own icon and label.
	    	return mFiltered.get(position).view;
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
  			String prefix = pChars.toString().toLowerCase();
  			Log.e("PREFIX", prefix);
            FilterResults results = new FilterResults();
  			if(pChars != null && pChars.toString().length() > 0){
  	            ArrayList<ListItemApps> filt = new ArrayList<ListItemApps>();
  	            ArrayList<ListItemApps> lItems = new ArrayList<ListItemApps>();
  	            synchronized (this) {
  	                lItems.addAll(mViews);
  	            }
  	            Log.e("mViews SIZE", mViews.size() + "");
  	            Log.e("lItems SIZE", lItems.size() + "");
  	            for(int i = 0, l = lItems.size(); i < l; i++){
  	                // Matching uses the text shown in the row, that is the loaded label; a row
  	                // without v_textview never matches a non-empty query.
  	                TextView v = (TextView) lItems.get(i).view.findViewById(R.id.v_textview);
  	                if(v != null){
  		                String p = v.getText().toString().toLowerCase();
  		                // Prefix match on lowercased text, so "ca" keeps "Calculator" and "Camera"
  		                // but not "Music Cam".
  		                if (p.startsWith(prefix))
  		                    filt.add(lItems.get(i));
  	                }
  	            }
  	            results.count = filt.size();
                results.values = filt;
  			}else{
  				synchronized (this) {
                      // An empty query hands back mViews itself, which restores every app in
                      // sorted order.
                      results.values = mViews;
                      results.count = mViews.size();
  				}
  			}
              return results;
  		}

  		@Override
  		protected void publishResults(CharSequence pChars, FilterResults pResults) {
  			// The chosen list becomes what getView reads and is copied into the adapter's own
  			// list, so getCount and getView agree on positions.
  			mFiltered = (List<ListItemApps>) pResults.values;
              notifyDataSetChanged();
              clear();
              for(int i = 0, l = mFiltered.size(); i < l; i++)
                  add(mFiltered.get(i));
              notifyDataSetInvalidated();
  		}
  	  }
		
	}
	
	public class ListItemApps {
		
		View view;
		/**
		 * Supplies the package name for launching, opening the settings screen or uninstalling.
		 */
		ActivityInfo info;
		
		public ListItemApps(View pView, ActivityInfo pInfo){
			view = pView;
			info = pInfo;
		}
	}
}
