/*
 * Runs a floating file browser window on the StandOut window framework, starting at the external
 * storage root. onShow inflates a single pager page, wires the click, long-click and options
 * handlers, and then calls fill, which lists a folder into a new FileAdapter. Every later
 * navigation, delete, rename or refresh goes back through fill with a path. The path text view is
 * the shared record of the current folder, and the handlers read it back. FileAdapter fills in
 * each row's details on a background thread and posts them to the UI thread, while getMimeType
 * offers three lookups that the open and share handlers try in turn.
 */
package com.zalrivex.airapps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * The class holds no fields of its own; each shown window's views and state live in the listeners
 * that onShow builds around them.
 */
public class Window_Explorer extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.explorer_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_explorer;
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
		// class instead of opening anything.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass() 
	{
		return getClass(); 
	}
	
	@Override
	public void createAndAttachView(int id, FrameLayout frame) 
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The third argument attaches the main layout straight into the window frame, so onShow
		// can later find the pager, indicator and options button through the window.
		inflater.inflate(R.layout.layout_explorer_main, frame, true);
	}
		
	@Override
	public boolean onShow(int id, final Window window)
	{	
		// Close the notification bar so the user can use the explorer properly
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);
	
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View page0 = inflater.inflate(R.layout.layout_explorer_page0, null);
				
		// Viewpager
		List<View> list = Arrays.asList(page0);		 
		// The pager gets one page, holding the path text and the file list, and paging is switched
		// off below.
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
		final CViewPager v_viewpager = (CViewPager) window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator) window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);
		v_viewpager.setCurrentItem(0);
		v_viewpager.setPagingEnabled(false);
		
		final TextView v_pathview = (TextView) page0.findViewById(R.id.v_textview);
		final ListView v_listview = (ListView) page0.findViewById(R.id.v_listview);
	
		v_listview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id) 
			{
				// The entry comes from the current FileAdapter; a null entry is the parent-folder
				// row that fill places at the top.
				File clickedFile = ((File) v_listview.getItemAtPosition(pPosition));
				
				if (clickedFile != null)
				{
					String mimetype = null;
					
					// Get mimetype for all methods available
					for (int i=1;i<=3;i++)
					{
						// The first mode that returns non-null wins and the later modes are
						// skipped: content resolver first, then the extension map on the whole
						// path, then the extension map on the text after the last dot.
						if (mimetype == null)
						{
							mimetype = getMimeType(clickedFile.getPath(), i);
						}
					}
					
					if (clickedFile.isDirectory())
					{
						// Is Directory	
						if (clickedFile.canRead())
						{
							// If we can read this folder, then we go in
							fill(window, v_pathview, v_listview, clickedFile.getPath());
						}
						else
						{
							// We can't read this folder
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.explorer_noread), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						// A file that none of the three lookups can type gets an error toast
						// instead of a VIEW intent.
						if (mimetype == null)
						{
							// Unknown mimetype
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.explorer_openerror), Toast.LENGTH_LONG).show();
						}
						else
						{
							// Open the file, or at least try to, by giving it to the system to figure out which program to use
							Intent i = new Intent();
							// NEW_TASK is required because the activity is started from a service
							// context rather than from an activity.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        		i.setAction(android.content.Intent.ACTION_VIEW);					        		
			        		i.setDataAndType(Uri.fromFile(clickedFile), mimetype);
			        		startActivity(i);
						}						
					}
				}
				else
				{
					// If the user clicked on the "..." entry
					File currentFolder = new File(v_pathview.getText().toString());		
					// The path text holds the folder being shown, so its parent is where the "..."
					// row leads. fill adds that row only when the parent exists and is readable,
					// so getParent is not null here.
					fill(window, v_pathview, v_listview, currentFolder.getParent());
				}
				
			}
		});
		

		v_listview.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> pAdapterView, final View pView, final int pPosition, long id) 
			{
				final File clickedFile = ((File) v_listview.getItemAtPosition(pPosition));
				
				// The parent row gets no popup, but true is still returned below, so the long
				// press is consumed either way.
				if (clickedFile != null)
				{
					LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.layout_explorer_longclickpopup, null);
					
					LinearLayout v_rename = (LinearLayout) popupView.findViewById(R.id.v_rename);
					LinearLayout v_share = (LinearLayout) popupView.findViewById(R.id.v_share);
					LinearLayout v_delete = (LinearLayout) popupView.findViewById(R.id.v_delete);
					
					// Share is offered only for regular files. A directory keeps Delete only when
					// it is readable and empty: a readable non-empty one loses it in the first
					// check and an unreadable one in the second. Regular files keep all three
					// actions.
					if (clickedFile.isDirectory())
					{
						popupView.removeView(v_share);
						
						if (clickedFile.canRead() && clickedFile.list().length != 0)
						{
							popupView.removeView(v_delete);
						}
						
						if (!clickedFile.canRead())
						{
							popupView.removeView(v_delete);
						}
					}
					
					if (clickedFile.isFile())
					{
						
					}
					
					// The popup is sized to its content and focusable, and its background is set
					// just before it is shown under the pressed row.
					final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
					
					v_share.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) 
						{
							popupWindow.dismiss();
							
							String mimetype = null;
							
							// Get mimetype for all methods available
							for (int i=1;i<=3;i++)
							{
								if (mimetype == null)
								{
									mimetype = getMimeType(clickedFile.getPath(), i);
								}
							}
							if (mimetype == null)
							{
								// Falls back to the any-type wildcard so the share chooser still
								// opens when no lookup gives a type.
								mimetype = "*/*";
							}
							
							Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);					        		
			        		shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        	shareintent.setType(mimetype);				        	
				        	shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clickedFile));
				        			        	  
				        	Intent i = Intent.createChooser(shareintent, getResources().getString(R.string.explorer_popup_share));
				        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        	startActivity(i);
						}
					});						
					
					v_delete.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) 
						{
							popupWindow.dismiss();
							
							// File.delete removes only files and empty directories, which matches
							// the cases where Delete is offered; its boolean result picks the
							// toast.
							boolean value = clickedFile.delete();
							
							if (value)
							{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.explorer_deleted), Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.explorer_notdeleted), Toast.LENGTH_SHORT).show();
							}
							
							// Refilling from the path text redraws the current folder, so the list
							// shows the outcome whether the delete worked or not.
							fill(window, v_pathview, v_listview, v_pathview.getText().toString());
						}
					});
					
					
					v_rename.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v) 
						{
							popupWindow.dismiss();
							
							LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
							LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.layout_explorer_rename, null);						
							// The rename popup is focusable, so its EditText can take keyboard
							// input.
							final PopupWindow popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
							
							final EditText v_input = (EditText) view.findViewById(R.id.v_edittext);
							// The field is prefilled with the current name so the user edits it in
							// place.
							v_input.setText(clickedFile.getName());
									
							Button v_button = (Button) view.findViewById(R.id.v_button);
							
							v_button.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									popup.dismiss();
									
									// The new path keeps the same parent folder: for example,
									// "/sdcard/a.txt" with input "b.txt" becomes "/sdcard/b.txt".
									// renameTo reports failure as false, which picks the toast.
									boolean value = clickedFile.renameTo(new File(clickedFile.getParent() + "/" + v_input.getText().toString()));

									if (value)
									{
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.explorer_renamed), Toast.LENGTH_SHORT).show();
									}
									else
									{
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.explorer_notrenamed), Toast.LENGTH_SHORT).show();
									}
									
									// The current folder is relisted afterwards so the row shows
									// the new name or stays unchanged.
									fill(window, v_pathview, v_listview, v_pathview.getText().toString());
								}
							});						
										
							Drawable background = getResources().getDrawable(R.drawable.bg_window);
							popup.setBackgroundDrawable(background);							
							// Like the action popup, the rename popup is anchored under the
							// long-pressed row.
							popup.showAsDropDown(pView, 0, 0);		
						}
					});
									
					Drawable background = getResources().getDrawable(R.drawable.bg_window);
					popupWindow.setBackgroundDrawable(background);							
					popupWindow.showAsDropDown(pView, 0, 0);
				}

				return true;
			}
		});
	
		// The first listing is the external storage root; from then on the path text carries the
		// current folder.
		fill(window, v_pathview, v_listview, Environment.getExternalStorageDirectory().getAbsolutePath());
		
		// Options button
		final ImageView v_options = (ImageView) window.findViewById(R.id.v_options);
		v_options.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Each tap builds a new options popup anchored at the button, passing the pro flag
				// read from preferences.
				final OptionsWindow options = new OptionsWindow(getApplicationContext(), v_options, R.layout.layout_explorer_options, Preferences.APP.isProUser(getApplicationContext()), OptionsWindow.ANIM_ROTATE);
				
				// The first option refreshes the list by refilling the folder named in the path
				// text.
				options.get(0).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						options.dismiss();
						fill(window, v_pathview, v_listview, v_pathview.getText().toString());
					}
				});						
			}
		});
		
		return false;
	}

	/**
	 * An array adapter over the entries that fill builds, where a null element stands for the
	 * parent folder. mItems is an element-by-element copy of the input, while mFiltered is the
	 * very array passed in and is what getView reads by position.
	 */
	public class FileAdapter extends ArrayAdapter<File>
	{
		File mFiltered[];
		File mItems[];
		LayoutInflater mInflater;
		int mLayoutResource;
		String mCurrentFolder;
		
		public FileAdapter(Context context, int layoutResource, File[] pItems, String pCurrentFolder)
		{
			super(context, layoutResource, pItems);
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayoutResource = layoutResource;		
			mCurrentFolder = pCurrentFolder;
			
			mItems = new File[pItems.length];
			for (int i=0;i<pItems.length;i++)
			{
				mItems[i] = pItems[i];
			}
			
			mFiltered = pItems;
		}
		
		@Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
			// Rows are recycled: a null convertView is inflated fresh, and otherwise the old row's
			// views are overwritten below.
			if (convertView == null)
			{
				convertView = mInflater.inflate(mLayoutResource, null);
			}
			// The row keeps the entry it shows now, so details posted late for an earlier entry
			// of a reused row are dropped.
			convertView.setTag(mFiltered[position]);
			final View row = convertView;
			
			// The parent row is drawn at once. Because its tag is now null, any pending detail
			// post for a file that used this row fails its identity check.
			if (mFiltered[position] == null)
			{
				((TextView) convertView.findViewById(R.id.v_text)).setText("...");
				((TextView) convertView.findViewById(R.id.v_secondarytext)).setText("");
				((ImageView) convertView.findViewById(R.id.v_imageview)).setImageResource(R.drawable.ic_undo);
			}
			else
			{
				final TextView v_text = (TextView) convertView.findViewById(R.id.v_text);
				final TextView v_secondarytext = (TextView) convertView.findViewById(R.id.v_secondarytext);
				final ImageView v_imageview = (ImageView) convertView.findViewById(R.id.v_imageview);					
				// The handler is created on the thread calling getView, which is the UI thread for
				// list adapters, so its posts run where views may be touched.
				final Handler handler = new Handler();
	
				// Gather file details off the UI thread, then post them back
				Thread t = new Thread(new Runnable()
				{
					public void run()
					{					
						// The entry is read by position inside the thread; mFiltered is never
						// reassigned, and fill replaces the whole adapter for each listing.
						final File file = mFiltered[position];	
						
						if (file.isFile())
						{													
							// A file's detail line is its modification time and its SI size: for
							// example, a 1500-byte file shows "<date> / 1.5 kB".
							final String about = (new Date(file.lastModified())).toLocaleString() + " / " + humanReadableByteCount(file.length(), true);					
												
							handler.post(new Runnable()
							{
								public void run()
								{				
										if (row.getTag() != file) return;
										v_text.setText(file.getName());
										v_secondarytext.setText(about);
										v_imageview.setImageResource(R.drawable.ic_copy);
								}
							});
						}
						else
						{
							// Folder
							String items = "? items";
							
							// listFiles returns null when the folder can't be listed, which leaves
							// "? items". Otherwise the count covers files and folders alike.
							if (file.listFiles() != null)
							{
								items = file.listFiles().length + " " + "items";
							}
							
							final String about = (new Date (file.lastModified())).toLocaleString() + " / " + items;
							
							handler.post(new Runnable()
							{
								public void run()
								{				
									if (row.getTag() != file) return;
									v_text.setText(file.getName());
									v_secondarytext.setText(about);
									v_imageview.setImageResource(R.drawable.ic_open);
								}
							});
						}
					}
				});
				t.start();
			}
						
			return convertView;
        }
	}
	
	/**
	 * Shows pPath in the path view and gives the list a new FileAdapter for that folder. Folders
	 * come first, then files, each group in lower-cased name order, with a null parent row on top
	 * when the parent is readable. A folder that can't be listed becomes an empty list rather than
	 * an error.
	 */
	public void fill(Window pWindow, TextView pPathview, ListView pListView, String pPath)
	{
		pPathview.setText(pPath);
		
		File dir = new File(pPath);
		
		File[] listed = dir.listFiles();
		if (listed == null)
		{
			listed = new File[0];
		}
		
		ArrayList<File> results = new ArrayList<File>(Arrays.asList(listed));
		
		// This is case-insensitive name order: "apple", "Banana", "cherry" stay in that order
		// instead of the uppercase name coming first.
		Collections.sort(results,
				new Comparator<File>()
				{
					public int compare(File file1, File file2)
					{
						return ((file1.getName().toLowerCase()).compareTo(file2.getName().toLowerCase()));
					}
				});
		
		// Both passes walk the sorted list, so folders and files each keep name order. Entries
		// that are neither a file nor a directory are left out.
		ArrayList<File> folders = new ArrayList<File>();
		for (int i=0;i<results.size();i++)
		{
			if (results.get(i).isDirectory())
			{
				folders.add(results.get(i));
			}
		}
		
		ArrayList<File> files = new ArrayList<File>();
		for (int i=0;i<results.size();i++)
		{
			if (results.get(i).isFile())
			{
				files.add(results.get(i));
			}
		}
		
		results.clear();
		results.addAll(folders);
		results.addAll(files);
					   
		// A null entry at the top stands for the parent folder
		if (dir.getParentFile() != null && dir.getParentFile().canRead() == true)
		{
			results.add(0, null);
		}
		
		File values[] = new File[results.size()];
		
		for (int i=0;i<results.size();i++)
		{
			values[i] = results.get(i);
		}

		FileAdapter adapter = new FileAdapter(getApplicationContext(), R.layout.layout_explorer_listitem, values, pPath);
		pListView.setAdapter(adapter);		
	}
	
	/**
	 * Formats a byte count with one decimal, using powers of 1000 with k, M, G prefixes when si is
	 * set, or powers of 1024 with Ki, Mi, Gi otherwise. Counts below one unit print as plain
	 * bytes. For example, 1500 with si gives exp 1 and "1.5 kB", and 2048 without si gives "2.0
	 * KiB".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) 
	{
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) 
	    {
	    	return bytes + " B";	    
	    }
	    // exp is the floor of the log in base unit. For any long value at or above unit it stays
	    // between 1 and 6, matching the six prefix letters.
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	// Mimetype lookup, one of three methods selected by mode
	public String getMimeType(String url, int mode) 
	{
	    // The result stays null when the chosen lookup finds nothing or when mode is not 1, 2 or
	    // 3.
	    String mime = null;
	    
	    switch (mode)
	    {
	    	case 1:		    	
		    	Uri uri = Uri.fromFile(new File(url));
		    	ContentResolver cR = getApplicationContext().getContentResolver();
		    	mime = cR.getType(uri);
		    	break;
		    	
	    	case 2:	    	
			    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			    if (extension != null) 
			    {
			        MimeTypeMap mime_map = MimeTypeMap.getSingleton();
			        mime = mime_map.getMimeTypeFromExtension(extension);
			    }
	    	    break;
	    	    
	    	case 3:	    		
	    		if (url.lastIndexOf(".") != -1)
	    		{
	    		// Mode 3 passes only the text from the last dot onward: for example,
	    		// "/sdcard/docs/report.pdf" gives ".pdf", and the extension is parsed from that
	    		// tail. A path with no dot yields null.
	    		String dottedExt = url.substring(url.lastIndexOf("."));	    		
				String ext = MimeTypeMap.getFileExtensionFromUrl(dottedExt);
				mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	    		}
	    		break;
	    }
	    
		return mime;
	}
	    
}
