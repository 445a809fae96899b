/*
 * Shows a floating browser window with two swipeable pages: the first holds the address field, the
 * back and forward arrows, a progress bar and a WebView; the second holds a searchable list of
 * visited pages. Each finished page load adds an entry at the front of one shared list and
 * rebuilds the history adapter from it. Typing in the history search runs the adapter's filter,
 * which matches titles by prefix. An options popup loads or sets the home page, shares or copies
 * the address text, and switches to the history page. Tapping a history entry loads it and swipes
 * back to the browser page.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Web extends StandOutWindow
{
  @Override
  public String getAppName()
  {
    return getResources().getString(R.string.web_appname);
  }

  @Override
  public int getAppIcon()
  {
    return R.drawable.appicon_web;
  }

  @Override
  public String getPersistentNotificationMessage(int id)
  {
    return getResources().getString(R.string.window_notificationmessage);
  }

  @Override
  public Intent getPersistentNotificationIntent(int id)
  {
    // The notification's intent closes every window of this class, not just the window with this
    // id.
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
    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing true for attachToRoot makes the inflated layout a child of the frame that
    // StandOutWindow supplies for the window.
    inflater.inflate(R.layout.layout_web_main, frame, true);
  }
  
  @Override
  public boolean onShow(int id, Window window)
  {
    // ACTION_CLOSE_SYSTEM_DIALOGS dismisses system dialogs such as the notification shade, so the
    // new window is not hidden behind them.
    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    sendBroadcast(it);
    
    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // The pages are inflated without a parent, and their order in the list fixes the pager
    // indexes: 0 is the browser and 1 is the history, as the setCurrentItem calls below expect.
    View page0 = inflater.inflate(R.layout.layout_web_page0, null);
    View page1 = inflater.inflate(R.layout.layout_web_page1, null);
    List<View> list = Arrays.asList(page0, page1);
    ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
    
    final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
    v_viewpager.setAdapter(pageAdapter);
    UnderlinePageIndicator indicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
    indicator.setViewPager(v_viewpager);
    v_viewpager.setCurrentItem(0);
    
    final EditText v_urlinput = (EditText)page0.findViewById(R.id.v_urlinput);
    final ProgressBar v_progressbar = (ProgressBar)page0.findViewById(R.id.v_progressbar);
    if (v_progressbar == null)
      Toast.makeText(getApplicationContext(), "FAILED", Toast.LENGTH_LONG).show();
    final WebView v_webview = (WebView)page0.findViewById(R.id.v_webview);
    
    final ImageView v_back = (ImageView)page0.findViewById(R.id.v_backward);
    v_back.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The guard makes a tap at the start of the history do nothing.
        if (v_webview.canGoBack())
          v_webview.goBack();
      }
    });
    final ImageView v_forward = (ImageView)page0.findViewById(R.id.v_forward);
    v_forward.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (v_webview.canGoForward())
          v_webview.goForward();
      }
    });

    final ListView v_history = (ListView)page1.findViewById(R.id.v_listview);
    // This one list is captured by onPageFinished and handed to each new adapter. Entries are
    // inserted at index 0, so the newest page comes first.
    final ArrayList<UrlListItem> urllist = new ArrayList<UrlListItem>();
    HistoryListAdapter adapter = new HistoryListAdapter(getApplicationContext(), urllist);
    v_history.setAdapter(adapter);
    v_history.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId)
      {
        // getItemAtPosition reads through the adapter, so the position refers to the filtered list
        // currently shown, not to urllist.
        v_webview.loadUrl(((UrlListItem)v_history.getItemAtPosition(pPosition)).mUrl);
        v_viewpager.setCurrentItem(0, true);
      }
    });
    v_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId)
      {
        // Only item 0 of the long-click layout is wired; pPosition is captured so the click can
        // resolve the entry later.
        final OptionsWindow wind = new OptionsWindow(getApplicationContext(), pView, R.layout.layout_web_longclick, false, OptionsWindow.ANIM_NONE);
        View v_sethome = wind.get(0);
        v_sethome.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View pView)
          {
            Preferences.WEB.setHome(getApplicationContext(), ((UrlListItem)v_history.getItemAtPosition(pPosition)).mUrl);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.web_homeset), Toast.LENGTH_SHORT).show();
            wind.dismiss();
          }
        });

        return true;
      }
    });
    final EditText v_historysearch = (EditText)page1.findViewById(R.id.v_searchinput);
    v_historysearch.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable s)
      {
        
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      // Every keystroke filters again. performFiltering lowercases the text itself as well, so
      // this lowercasing changes nothing.
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        ((HistoryListAdapter)v_history.getAdapter()).getFilter().filter(s.toString().toLowerCase());
      }
    });
    v_urlinput.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
      {
        // Only the keyboard's search action loads a page. guessUrl completes text without a scheme
        // into a full URL. The keyboard is hidden for any action, and returning false leaves the
        // default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
          v_webview.loadUrl(URLUtil.guessUrl(v_urlinput.getText().toString()));

        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        return false;
      }
    });

    // The home URL comes from preferences and goes through guessUrl, as typed input does.
    v_webview.loadUrl(URLUtil.guessUrl(Preferences.WEB.getHome(getApplicationContext())));

    WebSettings websettings = v_webview.getSettings();
    websettings.setPluginState(WebSettings.PluginState.ON);
    websettings.setJavaScriptCanOpenWindowsAutomatically(true);
    websettings.setBuiltInZoomControls(true);
    websettings.setLoadWithOverviewMode(true);
    websettings.setUseWideViewPort(true);
    
    websettings.setJavaScriptEnabled(true);
    websettings.setSavePassword(false);

    // File URLs may be loaded. From API 16, however, scripts in such pages may not read other file
    // URLs or content from other origins.
    websettings.setAllowFileAccess(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      websettings.setAllowFileAccessFromFileURLs(false);
      websettings.setAllowUniversalAccessFromFileURLs(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      // Available from API 11: pinch zoom stays on while the on-screen zoom buttons are hidden.
      websettings.setDisplayZoomControls(false);
    }
    
    v_webview.setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        // The address field shows the URL as soon as loading starts, and onReceivedError replaces
        // it with the failing URL.
        v_urlinput.setText(url);
      }
      
      @Override
      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
      {
        
      }
      
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        v_urlinput.setText(failingUrl);
      }
      
      @Override
      public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
      {
        
      }
      
      @Override
      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);

        // Every finished load, reloads included, adds a new entry, so the same URL can appear more
        // than once. The title is whatever the WebView reports at this moment. Each entry inflates
        // its own row view, which getView returns. The new adapter starts unfiltered, so earlier
        // search text no longer applies until it changes again.
        urllist.add(0, new UrlListItem(url, v_webview.getTitle(), inflater.inflate(R.layout.layout_listitem, null)));
        HistoryListAdapter adapter = new HistoryListAdapter(getApplicationContext(), urllist);
        v_history.setAdapter(adapter);

        v_urlinput.setText(url);
        
        // An arrow is visible only while there is history in its direction. Checking the current
        // visibility first skips calls that would change nothing.
        if (v_webview.canGoBack())
        {
          if (v_back.getVisibility() == View.INVISIBLE)
            v_back.setVisibility(View.VISIBLE);
        }
        else
        {
          if (v_back.getVisibility() == View.VISIBLE)
            v_back.setVisibility(View.INVISIBLE);
        }
        if (v_webview.canGoForward())
        {
          if (v_forward.getVisibility() == View.INVISIBLE)
            v_forward.setVisibility(View.VISIBLE);
        }
        else
        {
          if (v_forward.getVisibility() == View.VISIBLE)
            v_forward.setVisibility(View.INVISIBLE);
        }

        // true also removes the disk cache, so nothing cached outlives the page that was just
        // shown.
        view.clearCache(true);
      }
    });
    v_webview.setWebChromeClient(new WebChromeClient()
    {
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        view.loadUrl(url);
        v_urlinput.setText(url);
        return false;
      }
      
      @Override
      public void onProgressChanged(WebView view, int progress)
      {
        // The bar is shown on every update and hidden once progress reaches 100.
        v_progressbar.setVisibility(View.VISIBLE);
        v_progressbar.setProgress(progress);
        if (progress == 100)
          v_progressbar.setVisibility(View.INVISIBLE);
      }
    });

    v_webview.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
    {
      @Override
      public void onViewAttachedToWindow(View v)
      {
        
      }

      @Override
      public void onViewDetachedFromWindow(View v)
      {
        // Loading a blank page when the view leaves the window stops the current page, including
        // any media or scripts it is running.
        v_webview.loadUrl("about:blank");
      }
    });

    ImageView v_options = (ImageView)window.findViewById(R.id.v_options);
    v_options.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Items are fetched by index, 0 to 4, so the child order in layout_web_options must match
        // home, set home, send, copy and history. The pro flag is passed on to the popup.
        final OptionsWindow wind = new OptionsWindow(getApplicationContext(), v_options, R.layout.layout_web_options, Preferences.APP.isProUser(getApplicationContext()), OptionsWindow.ANIM_ROTATE);
        View v_home = wind.get(0);
        v_home.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // As at startup, guessUrl turns a bare host (the default home) into a full URL.
            v_webview.loadUrl(URLUtil.guessUrl(Preferences.WEB.getHome(getApplicationContext())));
            wind.dismiss();
          }
        });
        View v_sethome = wind.get(1);
        v_sethome.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // This saves the URL the WebView has loaded, which can differ from edited text in the
            // address field.
            Preferences.WEB.setHome(getApplicationContext(), v_webview.getUrl());
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.web_homeset), Toast.LENGTH_SHORT).show();
            wind.dismiss();
          }
        });
        View v_send = wind.get(2);
        v_send.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // This shares the address field's text, which may be text the user typed rather than
            // the loaded URL.
            String shareBody = v_urlinput.getText().toString();
            
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            
            Intent i = Intent.createChooser(sharingIntent, getResources().getString(R.string.send));
            // The activity is started from a service context, which has no task of its own, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            wind.dismiss();
          }
        });
        View v_copy = wind.get(3);
        v_copy.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // The older android.text ClipboardManager stores plain text only.
            ClipboardManager clipboard = (ClipboardManager)getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(v_urlinput.getText().toString());
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
            wind.dismiss();
          }
        });
        View v_historyb = wind.get(4);
        v_historyb.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            v_viewpager.setCurrentItem(1, true);
            wind.dismiss();
          }
        });
      }
    });
    return false;
  }
  
  /**
   * Holds one visited page together with a row view made ahead of time. The constructor writes the
   * title into v_name and the URL into v_lastedit, so the row never has to be rebound.
   */
  class UrlListItem
  {
    String mUrl;
    String mTitle;
    View mView;

    public UrlListItem(String pUrl, String pTitle, View pView)
    {
      mUrl = pUrl;
      mTitle = pTitle;
      mView = pView;

      ((TextView)pView.findViewById(R.id.v_name)).setText(mTitle);
      ((TextView)pView.findViewById(R.id.v_lastedit)).setText(mUrl);
    }
  }

  class HistoryListAdapter extends ArrayAdapter<UrlListItem>
  {
    /**
     * mItems is the full set of entries when the adapter was built. mFiltered is the list getView
     * reads: it starts as the caller's list itself and is then swapped for the filter's results.
     */
    List<UrlListItem> mItems;
    List<UrlListItem> mFiltered;
    SearchFilter mFilter;

    public HistoryListAdapter(Context pContext, List<UrlListItem> pItems)
    {
      // The base list is a copy, so clear() and add() in publishResults leave pItems, which is
      // urllist, whole.
      super(pContext, R.layout.layout_listitem, new ArrayList<UrlListItem>(pItems));

      // A copy of all entries, whatever publishResults does to the lists.
      mItems = new ArrayList<UrlListItem>(pItems.size());
      for (int i = 0; i < pItems.size(); i++)
        mItems.add(pItems.get(i));
      mFiltered = pItems;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent)
    {
      // The stored row is returned and pConvertView is ignored, so each entry keeps its own view.
      // The position indexes mFiltered.
      return mFiltered.get(pPosition).mView;
    }

    @Override
    public Filter getFilter()
    {
      // One filter, so each query cancels the one before and results come in order.
      if (mFilter == null)
        mFilter = new SearchFilter();
      return mFilter;
    }

    public class SearchFilter extends Filter
    {
      @Override
      protected FilterResults performFiltering(CharSequence pChars)
      {
        String prefix = pChars.toString().toLowerCase();
        FilterResults results = new FilterResults();
        // An empty query returns every entry in mItems.
        if ((pChars != null) && (pChars.toString().length() > 0))
        {
          ArrayList<UrlListItem> filt = new ArrayList<UrlListItem>();
          ArrayList<UrlListItem> lItems = new ArrayList<UrlListItem>();
          synchronized (this)
          {
            lItems.addAll(mItems);
          }
          for (int i = 0; i < lItems.size(); i++)
          {
            // Matching is a case-insensitive prefix test on the title. For example, the query "ne"
            // matches "News" but not "Top News".
            String p = lItems.get(i).mTitle.toLowerCase();
            if (p.startsWith(prefix))
              filt.add(lItems.get(i));
          }
          results.count = filt.size();
          results.values = filt;
        }
        else
        {
          synchronized (this)
          {
            results.values = mItems;
            results.count = mItems.size();
          }
        }
        return results;
      }

      @Override
      protected void publishResults(CharSequence pChars, FilterResults pResults)
      {
        // For an empty query this makes mFiltered the mItems list itself.
        mFiltered = (List<UrlListItem>)pResults.values;
        HistoryListAdapter.this.notifyDataSetChanged();
        // clear() and add() each notify and refill the base list, the adapter's own copy, with the
        // entries found.
        clear();
        for (int i = 0; i < mFiltered.size(); i++)
          add(mFiltered.get(i));
        HistoryListAdapter.this.notifyDataSetInvalidated();
      }
    }
  }

}
