/*
 * Runs a paint tool as a floating StandOut window whose four-page pager holds, in order, a save
 * form, drawing options, the canvas and a searchable list of saved files from one folder on
 * external storage. onShow wires every control on those pages to a single paint view, so the pages
 * share drawing state only through it. The pager opens on the canvas, and a popup menu moves
 * between pages or undoes and clears the drawing. Saving, deleting and the first show each rebuild
 * the file list through loadListView, which replaces the list's adapter with the current folder
 * contents.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * The StandOut framework calls these overrides to get the window's name, icon and notification, to
 * build its content and to react when it is shown.
 */
public class Window_Paint extends StandOutWindow
{

	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.paint_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_paint;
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

	/**
	 * Tapping the persistent notification sends the framework's close-all intent for this window
	 * class.
	 */
	@Override
	public Intent getPersistentNotificationIntent(int id)
	{
		return getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the main layout is added straight into the framework's frame,
		// and onShow can later find the pager, indicator and options button through
		// window.findViewById.
		inflater.inflate(R.layout.layout_paint_main, frame, true);
	}

	@Override
	public boolean onShow(int id, final Window window)
	{

		// Broadcasting this intent collapses system dialogs such as the notification shade, so
		// they do not cover the window as it appears.
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/** Layout for saving **/
		View page0 = inflater.inflate(R.layout.layout_paint_page0, null);
		/** Layout for options **/
		View page1 = inflater.inflate(R.layout.layout_paint_page1, null);
		/** Layout for displaying paint **/
		View page2 = inflater.inflate(R.layout.layout_paint_page2, null);
		/** load Saved Files **/
		View page3 = inflater.inflate(R.layout.layout_paint_page3, null);
		/** Collect all views **/
		List<View> list = Arrays.asList(page0, page1, page2, page3);
		/** Load PagerAdapter **/
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);

		/** Find ViewPager **/
		final CViewPager v_viewpager = (CViewPager) window.findViewById(R.id.v_viewpager);
		/** Set Adapter **/
		v_viewpager.setAdapter(pageAdapter);
		// Paging starts locked because the pager opens on the canvas page, and onPageSelected
		// keeps it locked whenever that page is current.
		v_viewpager.setPagingEnabled(false);
		/** Start with Canvas **/
		v_viewpager.setCurrentItem(2);

		/** Find, set Pageindicator **/
		final UnderlinePageIndicator indicator = (UnderlinePageIndicator) window.findViewById(R.id.v_viewpagerindicator);
		indicator.setViewPager(v_viewpager);
		// This listener takes the pager's page-change callbacks after the indicator is attached,
		// so every callback is forwarded to the indicator to keep its underline in step with the
		// page.
		v_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{
				indicator.onPageScrollStateChanged(state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position)
			{
				indicator.onPageSelected(position);
				// Page 2 is the canvas, where drags must draw rather than swipe. Pages 0, 1 and 3
				// allow swiping, but once a swipe lands on page 2 the pager locks again.
				if (position == 2)
				{
					v_viewpager.setPagingEnabled(false);
				} else
				{
					v_viewpager.setPagingEnabled(true);
				}
			}
		});

		/** Find Paintview **/
		final CPaintView v_paintview = (CPaintView) page2.findViewById(R.id.v_paintview);

		/** Options menu **/
		ImageView v_options = (ImageView) window.findViewById(R.id.v_options);
		v_options.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View pView)
			{
				// A new popup is built on every tap, and the pro-user flag is passed on to it. Its
				// items map as follows: 0 opens save (page 0), 1 the saved list (page 3), 2 the
				// canvas, 3 the options (page 1), 4 undoes and 5 clears.
				final OptionsWindow options = new OptionsWindow(getApplicationContext(), pView, R.layout.layout_paint_options, Preferences.APP.isProUser(getApplicationContext()), OptionsWindow.ANIM_ROTATE);
				
				options.get(0).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						v_viewpager.setCurrentItem(0);
						options.dismiss();
					}
				});
				
				options.get(1).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						v_viewpager.setCurrentItem(3);
						options.dismiss();
					}
				});
				
				options.get(2).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						v_viewpager.setCurrentItem(2);
						options.dismiss();
					}
				});
				
				options.get(3).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						v_viewpager.setCurrentItem(1);
						options.dismiss();
					}
				});
				
				options.get(4).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Undo and clear first switch to the canvas so the user sees the change.
						v_viewpager.setCurrentItem(2);
						options.dismiss();
						v_paintview.undo();
					}
				});
				
				options.get(5).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						v_viewpager.setCurrentItem(2);
						options.dismiss();
						v_paintview.clear();
					}
				});

			}
		});

		/** Save **/
		
		/** View for inputting name **/
		final EditText v_saveinput = (EditText) page0.findViewById(R.id.v_saveinput);
		/** Button to save **/
		Button v_save = (Button) page0.findViewById(R.id.v_save);
		/** CheckBox to decide, whether existing files can be overwritten **/
		final CheckBox v_overwrite = (CheckBox) page0.findViewById(R.id.v_overwrite);

		/** Options **/
		
		/** SeekBar for pensize **/
		SeekBar v_thickness = (SeekBar) page1.findViewById(R.id.v_thickness);
		/** SeekBar for transparency **/
		SeekBar v_opacity = (SeekBar) page1.findViewById(R.id.v_transparency);
		/** CheckBox for glow effect **/
		CheckBox v_glow = (CheckBox) page1.findViewById(R.id.v_glow);

		/** Page3 **/
		
		/** Input for searching **/
		EditText v_searchinput = (EditText) page3.findViewById(R.id.v_searchinput);
		/** ListView which contains saved files **/
		final ListView v_listview = (ListView) page3.findViewById(R.id.v_listview);

		v_save.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// If the name is taken and overwrite is checked, the old file is deleted first so
				// that save can write it. Example: the name exists and the box is unchecked, so
				// nothing is deleted; if save then returns false, doesExist is still true and the
				// "does exist" toast shows instead of the generic failure.
				if (v_paintview.doesExist(v_saveinput.getText().toString()))
				{
					if (v_overwrite.isChecked() == true)
						v_paintview.delete(v_saveinput.getText().toString());
				}
				if (v_paintview.save(v_saveinput.getText().toString()) == true)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.paint_success), Toast.LENGTH_SHORT).show();
					// The list is rebuilt so the new file appears in it, and then the pager
					// animates back to the canvas.
					loadListView(v_listview);
					v_viewpager.setCurrentItem(2, true);
				} else if (v_paintview.doesExist(v_saveinput.getText().toString()) == true)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.does_exist), Toast.LENGTH_SHORT).show();
				} else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_saved), Toast.LENGTH_SHORT).show();
				}
			}
		});

		v_thickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar pSeekbar, int pProgress, boolean pValue)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar pSeekbar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar pSeekbar)
			{
				// The offset keeps the width above zero: progress 0 gives width 1 and progress 9
				// gives 10. The value is applied only when the drag ends, not on every step.
				v_paintview.setStrokeWidth(pSeekbar.getProgress() + 1);
			}

		});

		v_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar pSeekbar, int pProgress, boolean pValue)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar pSeekbar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar pSeekbar)
			{
				// Progress is shifted by 25, so the lowest setting sends 25 rather than 0. As with
				// thickness, it is applied only when the drag ends.
				v_paintview.setTransparency(pSeekbar.getProgress() + 25);
			}

		});

		v_glow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean pValue)
			{
				v_paintview.setBlurEnabled(pValue);
			}

		});

		/** Find ColorPicker **/
		ColorPicker v_picker = (ColorPicker) page1.findViewById(R.id.v_picker);
		// Only the new colour is shown in the picker's centre. Every change is pushed to the paint
		// view right away.
		v_picker.setShowOldCenterColor(false);
		v_picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener()
		{

			@Override
			public void onColorChanged(int pColor)
			{
				Log.d("COLOR", "" + pColor);
				v_paintview.setColor(pColor);
			}

		});

		// Copies the picker's starting colour to the canvas, so drawing matches the picker before
		// the user changes anything.
		v_paintview.setColor(v_picker.getColor());

		// Fills the saved-file list once when the window is shown.
		loadListView(v_listview);

		/** Search input functionality **/
		v_searchinput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// The filter text is lowercased before filtering; there is no adapter to filter when
			// loadListView could not list the folder.
			@Override
			public void onTextChanged(CharSequence pInput, int start, int before, int count)
			{
				if (v_listview.getAdapter() != null)
					((StorageListAdapter) v_listview.getAdapter()).getFilter().filter(pInput.toString().toLowerCase());
			}
		});

		/** Handling clicks on item of ListView **/
		v_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			// The path joins the storage root, the same folder that loadListView lists and the
			// item's text (a file name), so the two folders must stay the same.
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id)
			{
				/** Build path **/
				String itempath = Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/PAINT" + "/" + v_listview.getItemAtPosition(pPosition).toString();
				/** Load **/
				v_paintview.load(itempath);
				/** Show Paint **/
				v_viewpager.setCurrentItem(2);
			}
		});

		/** Long click, show popup **/
		v_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long id)
			{
				/** Build path **/
				String filename = Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/PAINT" + "/" + v_listview.getItemAtPosition(pPosition).toString();

				/** File of the item **/
				final File file = new File(filename);

				/** Collect buttons **/
				final OptionsWindow wind = new OptionsWindow(getApplicationContext(), pView, R.layout.layout_paint_longclickpopup, false, OptionsWindow.ANIM_NONE);
				/** Delete File, refresh list **/
				wind.get(0).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						wind.dismiss();
						// The list is rebuilt only when deletion succeeds; on failure the old
						// entries stay and an error toast shows.
						if (file.delete() == true)
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.paint_deleted), Toast.LENGTH_SHORT).show();
							loadListView(v_listview);
						} else
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
						}
					}
				});
				/** Share file **/
				wind.get(1).setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						/** Kill popup **/
						wind.dismiss();

						/** Open Share Intent **/
						Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
						// The window runs from a service, not an activity, so both the send intent
						// and the chooser need FLAG_ACTIVITY_NEW_TASK to start.
						shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						shareintent.setType("image/png");

						shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));

						Intent i = Intent.createChooser(shareintent, getResources().getString(R.string.send));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}

				});

				// Returning true consumes the long press, so the item's normal click, which would
				// load the file, does not fire as well.
				return true;
			}

		});

		// In StandOut a true return from onShow cancels showing, so false lets the window appear.
		return false;
	}

	/**
	 * Creates the folder if it is missing, lists it, sorts the names case-insensitively and sets a
	 * fresh adapter on the list. For example, "b.png" and "A.png" come out as "A.png", "b.png".
	 * The caller passes a View, which is cast to ListView.
	 */
	public void loadListView(View pListView)
	{
		String PATH = "/AIRAPPS/PAINT";
		/** Open folder **/
		File file = new File(Environment.getExternalStorageDirectory().getPath() + PATH);
		/** Create folder if it's not existing **/
		if (file.exists() == false)
			file.mkdirs();

		// listFiles returns null when the path cannot be listed, such as when storage is
		// unavailable. In that case the list keeps whatever adapter it had, or none on the first
		// call, which is why the search watcher checks for a null adapter.
		File[] filelist = file.listFiles();
		/** A simple list which contains all filenames **/
		ArrayList<String> stringFileList = new ArrayList<String>();
		/** Only go through if folder could be listed **/
		if (filelist != null)
		{
			/** Go through folder **/
			for (int i = 0; i < filelist.length; i++)
			{
				/** Get filename **/
				String dateiname = filelist[i].getName();
				// Every entry name is added unfiltered, including any subfolders.
				stringFileList.add(dateiname);
			}
			/** Sort the list **/
			Collections.sort(stringFileList, String.CASE_INSENSITIVE_ORDER);
			/** Load adapter **/
			StorageListAdapter adapter = new StorageListAdapter(getApplicationContext(), stringFileList, PATH);
			((ListView) pListView).setAdapter(adapter);

		}
	}

}
