/*
 * Shows the device's contacts in a floating window: only visible contacts that have a phone
 * number, sorted by name, with a search box that filters by name prefix. onShow builds a one-page
 * pager, wires the list, search box and options button, then calls loadListView, which queries the
 * contacts provider on a new thread and posts the finished ContactsAdapter back through a Handler.
 * The adapter keeps a full copy of the items in mViews and the current subset in mFiltered, and
 * SearchFilter swaps between them. Search only takes effect once that posted adapter is set, since
 * the listener checks for a missing adapter.
 */
package com.zalrivex.airapps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Contacts extends StandOutWindow
{
    @Override
    public String getAppName()
    {
        return getResources().getString(R.string.contacts_appname);
    }

    @Override
    public int getAppIcon()
    {
        return  R.drawable.appicon_contacts;
    }

    @Override
    public String getPersistentNotificationMessage(int id)
    {
        return getResources().getString(R.string.window_notificationmessage);
    }

    @Override
    public Intent getPersistentNotificationIntent(int id)
    {
        // Builds the StandOut close-all intent for this window class, used as the persistent
        // notification's intent.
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
		// inflate the main contacts layout into the window frame
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_contacts_main, frame, true);
    }

    @Override
    public boolean onShow(final int id, Window window)
    {
        // Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS dismisses open system dialogs, such as the
        // notification shade, so the new window is not hidden behind them.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.sendBroadcast(it);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the pager adapter attaches the page itself.
        View page0 = inflater.inflate(R.layout.layout_contacts_page0, null);

        List<View> pageViews = Arrays.asList(page0);
        final ViewPagerAdapter pageAdapter = new ViewPagerAdapter(pageViews);

        final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
        v_viewpager.setAdapter(pageAdapter);

        final UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
        v_viewpagerindicator.setViewPager(v_viewpager);

        final ViewSwitcher v_viewswitcher = (ViewSwitcher)page0.findViewById(R.id.v_viewswitcher);
        final ListView v_listview = (ListView)page0.findViewById(R.id.v_listview);
        // The switcher serves as the list's empty view, so it shows while the list has no adapter
        // or no rows; loadListView later advances it with showNext.
        v_listview.setEmptyView(page0.findViewById(R.id.v_viewswitcher));

        loadListView(v_listview, v_viewswitcher);

        final EditText v_searchinput = (EditText)page0.findViewById(R.id.v_searchinput);

        v_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                CContactsItem contact = (CContactsItem)v_listview.getItemAtPosition(position);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The window runs outside an Activity context, so starting an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.contactId));
                intent.setData(uri);
                startActivity(intent);
            }
        });

        v_searchinput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The adapter is set only after the background load posts it, so text typed before
                // then is ignored rather than filtered.
                if (v_listview.getAdapter() != null)
                {
                    ((ContactsAdapter) v_listview.getAdapter()).getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        final ImageView v_options = (ImageView)window.findViewById(R.id.v_options);
        v_options.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pro users get the options2 layout with a true flag; everyone else gets options1
                // with false.
                if (Preferences.APP.isProUser(getApplicationContext()))
                {
                    new OptionsWindow(getApplicationContext(), v_options, R.layout.layout_contacts_options2, true, OptionsWindow.ANIM_ROTATE);
                }
                else
                {
                    new OptionsWindow(getApplicationContext(), v_options, R.layout.layout_contacts_options1, false, OptionsWindow.ANIM_ROTATE);
                }

            }
        });

        return false;
    }

    public void loadListView(final ListView listView, final ViewSwitcher viewSwitcher)
    {
        // Created on the calling thread, so the adapter setup posted below runs on that thread's
        // looper (the UI thread when called from onShow) rather than on the worker thread.
        final Handler handler = new Handler();

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                final LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final List<CContactsItem> views = new ArrayList<CContactsItem>();

                ContentResolver contentresolver = getContentResolver();
                String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
                // Both placeholders are bound to "1", so only contacts in a visible group that
                // also have at least one phone number are returned.
                String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = ? AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?";
                String[] selectionArgs = new String[] { "1", "1" };
                Cursor cursor = contentresolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);

                while (cursor.moveToNext())
                {
                    // Column indices follow the projection order: 0 is _ID and 1 is DISPLAY_NAME.
                    long id = cursor.getLong(0);
                    String label = cursor.getString(1);
                    // Each row view is inflated once here and kept on its item; getView returns
                    // these stored views instead of recycling.
                    View view = inflater.inflate(R.layout.layout_contacts_listitem, null);

                    views.add(new CContactsItem(getApplicationContext(), view, id, label, true));
                }
                cursor.close();

                // The query passes no sort order, so sorting happens here, case-insensitively by
                // lowercasing: "bob" and "Alice" become "alice" < "bob", so Alice comes first.
                Collections.sort(views, new Comparator<CContactsItem>()
                {
                    public int compare(CContactsItem object1, CContactsItem object2)
                    {
                        String a = object1.name.toLowerCase();
                        String b = object2.name.toLowerCase();
                        return a.compareTo(b);
                    }
                });

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ContactsAdapter adapter = new ContactsAdapter(getApplicationContext(), R.layout.layout_listitemadvanced, views);
                        listView.setAdapter(adapter);
                        // Advances the empty-view switcher to its next child once loading is done,
                        // so the list or that child replaces the first child.
                        viewSwitcher.showNext();
                    }
                });
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Serves the prebuilt row views; mViews is a separate copy of the full list because clear() in
     * publishResults empties the list passed to super.
     */
    class ContactsAdapter extends ArrayAdapter<CContactsItem>
    {
        List<CContactsItem> mViews;
        List<CContactsItem> mFiltered;
        SearchFilter mFilter;

        public ContactsAdapter(Context context, int textViewResourceId, List<CContactsItem> views)
        {
            super(context, textViewResourceId, views);

            mViews = new ArrayList<CContactsItem>(views.size());
            for (CContactsItem v : views)
            {
                mViews.add(v);
            }

            // Starts as the same list the ArrayAdapter holds, so positions from getCount line up
            // with mFiltered until the first filter result replaces it.
            mFiltered = views;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is ignored; each position returns its item's own stored view.
            return mFiltered.get(position).view;
        }

        public Filter getFilter()
        {
            // One filter, so each query cancels the one before and results come in order.
            if (mFilter == null)
                mFilter = new SearchFilter();
            return mFilter;
        }

        class SearchFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence chars)
            {
                // Lowercased so matching is case-insensitive, e.g. "Jo" becomes "jo".
                String prefix = chars.toString().toLowerCase();

                Log.e("PREFIX", prefix);

                //initially no value is filtered
                FilterResults results = new FilterResults();

                // if text is empty add whole original list to filtered list
                if (chars != null && chars.toString().length() > 0)
                {
                    ArrayList<CContactsItem> filt = new ArrayList<CContactsItem>();
                    ArrayList<CContactsItem> lItems = new ArrayList<CContactsItem>();

                    synchronized (this)
                    {
                        // Copies mViews under the filter's lock and then scans the copy, not the
                        // live list.
                        lItems.addAll(mViews);
                    }

                    Log.e("mViews SIZE", "" + mViews.size());
                    Log.e("lItems SIZE", "" + lItems.size());

                    for(int i = 0; i<lItems.size(); i++)
                    {
                        TextView v = (TextView)lItems.get(i).view.findViewById(R.id.v_text);
                        if (v != null)
                        {
                            String itemText = v.getText().toString().toLowerCase();
                            // Prefix match against the row's displayed text: "jo" matches "john
                            // smith" but not "mary jones", since startsWith checks only the start.
                            if (itemText.startsWith(prefix))
                            {
                                filt.add(lItems.get(i));
                            }
                        }
                    }

                    results.count = filt.size();
                    results.values = filt;
                }
                else
                {
                    synchronized (this)
                    {
                        // if no text is entered put original items back
                        results.values = mViews;
                        results.count = mViews.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence chars, FilterResults results)
            {
                // Runs on the UI thread after performFiltering; it sets mFiltered first so getView
                // reads the new subset.
                mFiltered = (List<CContactsItem>) results.values;
                notifyDataSetChanged();
                // Empties the adapter's own list and refills it from mFiltered, so getCount
                // matches the number of results before the invalidate below redraws the list.
                clear();

                for (int i = 0; i<mFiltered.size();i++ )
                    add(mFiltered.get(i));

                notifyDataSetInvalidated();
            }
        }
    }
}
