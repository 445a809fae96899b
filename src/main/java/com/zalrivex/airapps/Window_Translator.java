/*
 * Opens a floating window that sends typed text to a translation web page and shows the result
 * inside the window. onShow builds the single pager page and fills the language spinner from the
 * translator_languages array. It also sets up a WebView with JavaScript turned on. The translate
 * button fills the translator_url format string with the chosen language and the URI-encoded
 * input, then loads the result into that WebView. Empty input gets a toast instead of a request.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Arrays;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Translator extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.translator_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_translator;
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
		inflater.inflate(R.layout.layout_translator_main, frame, true);
	}

	@Override
	public boolean onShow(int id, Window window)
	{
		// Sends the broadcast that closes the notification shade and similar system dialogs, so
		// they do not cover the new window.
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_translator_page0, null);
		ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(new ViewPagerAdapter(Arrays.asList(page0)));
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		final EditText v_input = (EditText)page0.findViewById(R.id.v_input);
		final Spinner v_spinner = (Spinner)page0.findViewById(R.id.v_spinner);
		// Spinner entries come from a string-array resource. The selected entry's text is placed
		// into the URL exactly as it appears.
		ArrayAdapter<CharSequence> languages = ArrayAdapter.createFromResource(getApplicationContext(), R.array.translator_languages, android.R.layout.simple_spinner_item);
		languages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		v_spinner.setAdapter(languages);

		final WebView v_webview = (WebView)page0.findViewById(R.id.v_webview);
		// JavaScript is turned on for pages loaded into the embedded view.
		v_webview.getSettings().setJavaScriptEnabled(true);
		// Keeps the pages in this window instead of handing them to a browser.
		v_webview.setWebViewClient(new WebViewClient());

		Button v_translate = (Button)page0.findViewById(R.id.v_translate);
		v_translate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				String text = v_input.getText().toString();
				// Only an empty string is refused; text made only of spaces passes this check and
				// is sent.
				if (text.length() == 0)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.is_empty), Toast.LENGTH_LONG).show();
					return;
				}
				// Uri.encode escapes the text, so "a b&c" becomes "a%20b%26c" and spaces or
				// ampersands cannot break the query. The language entry is inserted without
				// encoding.
				v_webview.loadUrl(getResources().getString(R.string.translator_url, v_spinner.getSelectedItem().toString(), Uri.encode(text)));
			}
		});

		return false;
	}
}
