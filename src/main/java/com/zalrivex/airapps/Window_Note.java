/*
 * Runs a floating note editor as a StandOut window with three swipeable pages: a save form, the
 * text editor and a searchable list of saved notes in the AIRAPPS/NOTES folder on external
 * storage. onShow wires every listener once the window is shown; they share the editor field, the
 * pager and the list, so opening, saving or pasting all act on the same text. loadListView
 * rebuilds the list adapter from the folder and is called again after each save or delete. A
 * long-press popup, LongClickWindow, offers delete and send for one stored file.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * Each call to the window's lifecycle hooks below works on the views inflated into that window's
 * frame.
 */
public class Window_Note extends StandOutWindow {

	@Override
	public String getAppName() {
		return getResources().getString(R.string.note_appname);
	}
	
	@Override
	public int getAppIcon() {
		return R.drawable.appicon_note;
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
		// Uses the library's close-all intent for this window class as the notification's action.
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	
	
	@Override
  	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to the frame (third argument true) puts the main layout, including the pager,
		// indicator and options icon, inside the window before onShow looks them up by id.
		inflater.inflate(R.layout.layout_note_main, frame, true);
	}
	
	

	@Override
	public boolean onShow(int id, Window window) {

		// Collapse open system dialogs (e.g. the notification shade) so the window is visible
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    sendBroadcast(it);
		
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Pages are inflated without a parent because the pager adapter adds them itself; their
		// order sets the indices used below: 0 is the save form, 1 the editor and 2 the note list.
		View page0 = inflater.inflate(R.layout.layout_notes_page0, null);
        View page1 = inflater.inflate(R.layout.layout_notes_page1, null);
        View page2 = inflater.inflate(R.layout.layout_notes_page2, null);
		
		List<View> pages = Arrays.asList(new View[] { page0, page1, page2 });
		final ViewPagerAdapter pageAdapter = new ViewPagerAdapter(pages);
		final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);
		// Starts on the editor page rather than the save form.
		v_viewpager.setCurrentItem(1);
		
		
		final EditText v_input = (EditText)page1.findViewById(R.id.v_input);
		
		final ListView v_listview = (ListView)page2.findViewById(R.id.v_listview);
		
		v_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id) {
				// The clicked row's text is a bare file name, so the full path is rebuilt from the
				// external storage root; TextSaver fills the editor with that file, then the pager
				// jumps back to the editor.
				String itempath = Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/NOTES/" + v_listview.getItemAtPosition(pPosition).toString();
				TextSaver textsaver = new TextSaver();
				textsaver.load(itempath, v_input);
				v_viewpager.setCurrentItem(1);
			}
		});
		
		
		v_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id) {
            	String itempath = Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/NOTES/" + v_listview.getItemAtPosition(pPosition).toString();
            	// Consuming the long press by returning true keeps a normal item click from also
            	// firing and loading the note.
            	new LongClickWindow(getApplicationContext(), itempath, pView, R.layout.layout_notes_longclickpopup, false);
               	return true;
            }
        });
		
		
		loadListView(v_listview);
		
		EditText v_searchinput = (EditText)page2.findViewById(R.id.v_searchinput);
		
		v_searchinput.addTextChangedListener(new TextWatcher() {
			@Override
    		public void afterTextChanged(Editable arg0) {
        
			}
        
    	@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    		}
    		
    	@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
        	// The search box filters the adapter set by loadListView, if the folder could be listed;
        	// the query is lowercased before filtering, so lookup does not depend on the case typed.
        	StorageListAdapter adapter = ((StorageListAdapter) v_listview.getAdapter());
        	if (adapter != null)
        		adapter.getFilter().filter(s.toString().toLowerCase());    
    		}
		});
	
		
		// These save-form views are final because the save listener below reads them when clicked.
		final CheckBox v_overwrite = (CheckBox)page0.findViewById(R.id.v_overwrite);
		final EditText v_saveinput = (EditText)page0.findViewById(R.id.v_saveinput);
		
		Button v_save = (Button)page0.findViewById(R.id.v_save);
		v_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

                TextSaver textsaver = new TextSaver();
				
				// An empty name is rejected before any file work, so nothing is deleted or
				// written.
				if (v_saveinput.getText().toString().length() == 0) {
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.is_empty), Toast.LENGTH_LONG).show();		
					
				} else {
						
					
					// With overwrite checked, an existing note of the same name is deleted first
					// so the following save can write it fresh.
					if (v_overwrite.isChecked() && textsaver.doesExist(v_saveinput.getText().toString(), "NOTES")) {
						
						String itempath = Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/NOTES/" + v_saveinput.getText().toString();
						textsaver.delete(getApplicationContext(), itempath);
						
					}
					
					
					// On success the list is reloaded so the new note appears; on failure, if a
					// file of that name exists the does-exist message is shown, otherwise the
					// generic not-saved message.
					if (textsaver.speicher(getApplicationContext(), v_saveinput.getText().toString(), v_input.getText().toString(), "NOTES")) {
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();		
					loadListView(v_listview);
				
					} else if (textsaver.doesExist(v_saveinput.getText().toString(), "NOTES")){
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.does_exist), Toast.LENGTH_LONG).show();		
					
					} else {
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_saved), Toast.LENGTH_LONG).show();		
					
					}
				}
		    }
		});
		
		
		ImageView v_options = (ImageView)window.findViewById(R.id.v_options);
		v_options.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pView) {
				
				// A new options popup is built on each tap of the options icon; the pro flag and
				// rotate animation are passed through to OptionsWindow.
				final OptionsWindow options = new OptionsWindow(getApplicationContext(), pView, R.layout.layout_notes_options, Preferences.APP.isProUser(getApplicationContext()), OptionsWindow.ANIM_ROTATE);
				
				final LinearLayout v_save = (LinearLayout)options.content.findViewById(R.id.v_save);
				final LinearLayout v_open = (LinearLayout)options.content.findViewById(R.id.v_open);
				final LinearLayout v_share = (LinearLayout)options.content.findViewById(R.id.v_share);
				final LinearLayout v_copy = (LinearLayout)options.content.findViewById(R.id.v_copy);
				final LinearLayout v_paste = (LinearLayout)options.content.findViewById(R.id.v_paste);
				
				// One listener serves all five menu rows and picks the action by comparing the
				// clicked view with each row; this v_save is the menu row, not the save button on
				// page 0.
				View.OnClickListener listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View pView) {
						if (pView == v_save) {
							v_viewpager.setCurrentItem(0);
							options.dismiss();
						} else if (pView == v_open) {
							v_viewpager.setCurrentItem(2);
							options.dismiss();
						} else if (pView == v_share) {
							options.dismiss();
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
					    	// The window runs in a service, not an activity, so both the send
					    	// intent and its chooser need FLAG_ACTIVITY_NEW_TASK to start from
					    	// this context.
					    	shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        shareIntent.setType("text/plain");
					        shareIntent.putExtra(Intent.EXTRA_TEXT, v_input.getText().toString());
					        Intent i = Intent.createChooser(shareIntent, getResources().getString(R.string.note_share));
					        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        startActivity(i);
						} else if (pView == v_copy) {
							options.dismiss();
					    	ClipboardManager clipboard = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the whole editor text, not just a selection.
							clipboard.setText(v_input.getText().toString());
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_copied), Toast.LENGTH_LONG).show();		
					    } else if (pView == v_paste) {
					    	options.dismiss();
							ClipboardManager clipboard = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
							if (clipboard.hasText()) {
							String text = clipboard.getText().toString();
								
							// Insert the clipboard text at the cursor and place the cursor after it
							int cursor = v_input.getSelectionStart() + text.length();
							// Splices at the selection start, so a selected range is kept and the
							// clipboard text goes before it; for example text "abcd" with the
							// cursor at 2 and clipboard "XY" becomes "abXYcd" with the cursor
							// moved to 4.
							v_input.setText(v_input.getText().toString().substring(0, v_input.getSelectionStart()) + text + v_input.getText().toString().substring(v_input.getSelectionStart(), v_input.getText().toString().length()));
							v_input.setSelection(cursor);
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_pasted), Toast.LENGTH_LONG).show();		
								
							}
						}
					}
				};
				
				v_open.setOnClickListener(listener);
            	v_save.setOnClickListener(listener);
            	v_share.setOnClickListener(listener);
            	v_copy.setOnClickListener(listener);
            	v_paste.setOnClickListener(listener);
				
			}
		});
		
		
		return false;
	}


	/**
	 * Takes a plain View because LongClickWindow passes a row's parent; the view must really be a
	 * ListView or the cast below fails.
	 */
	public void loadListView(View pListView) {
		
		// This path is relative to the external storage root and is also handed to the adapter.
		String PATH = "/AIRAPPS/NOTES";
		
		File file = new File(Environment.getExternalStorageDirectory().getPath() + PATH);
	
		if (!file.exists()) {
			// Creates the whole folder chain on first use so the listing below can return an empty
			// array rather than failing.
			file.mkdirs();
		}
	
		File[] filelist = file.listFiles();
	
	
		ArrayList<String> stringFileList = new ArrayList<String>();		
	
		// listFiles can return null when the folder is unreadable or could not be created; in that
		// case the list keeps its previous adapter, or none, which the search listener above allows.
		if (filelist != null) {
		
			for (int i=0; i<filelist.length; i++){
		
			String dateiname = filelist[i].getName();	
			stringFileList.add(dateiname);
			}
		
			// Case-insensitive sorting keeps names like "b", "A", "c" in the order "A", "b", "c"
			// instead of putting all capitals first.
			Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);
		
			// A fresh adapter replaces the old one on every reload, so any search filter typed
			// earlier is not applied to the new list.
			StorageListAdapter adapter = new StorageListAdapter(getApplicationContext(), stringFileList, PATH);
		
			((ListView) pListView).setAdapter(adapter);
			
		}
	}
	
	
	/**
	 * Popup shown on a long press of a saved note, holding the target file for its delete and send
	 * rows.
	 */
	public class LongClickWindow extends OptionsWindow {

		File file;
		String itempath;
		
		/**
		 * The anchor is the pressed list row; it is final because the delete handler later reaches
		 * the list through its parent.
		 */
		public LongClickWindow(Context pContext, String pItempath, final View pAnchor, int pLayout, boolean pSeekbar) {
			
			// Passes no animation to OptionsWindow, unlike the options menu, which rotates.
			super(pContext, pAnchor, pLayout, pSeekbar, ANIM_NONE);
			
			file = new File(pItempath);
			itempath = pItempath;
			
			
			LinearLayout v_delete = (LinearLayout)content.findViewById(R.id.v_delete);				
			v_delete.setOnClickListener(new View.OnClickListener() {
                
				@Override
				public void onClick(View view) {
					// The popup stays open when deletion fails, and the message then names the
					// file that could not be removed.
					if (file.delete()) {
						dismiss();
						Toast.makeText(context, Window_Note.this.getResources().getString(R.string.deleted), Toast.LENGTH_LONG).show();		
						// The row's parent is the ListView itself, so reloading it drops the
						// deleted name.
						loadListView((View)pAnchor.getParent());		
					} else {
						Toast.makeText(context, file.getName() + " " + Window_Note.this.getResources().getString(R.string.not_deleted), Toast.LENGTH_LONG).show();
					}
				}
			});
			
				
			LinearLayout v_send = (LinearLayout)content.findViewById(R.id.v_send);				
			v_send.setOnClickListener(new View.OnClickListener() {
                
				@Override
				public void onClick(View view) {
					dismiss();
						
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
			
					Intent i = Intent.createChooser(sendIntent, Window_Note.this.getResources().getString(R.string.send));
			        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Window_Note.this.startActivity(i);
					
				}
			});	
		}
		
	}
	
	
	
}
