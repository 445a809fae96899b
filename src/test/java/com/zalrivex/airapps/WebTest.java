/*
 * Robolectric tests of Window_Web, a floating browser window with an address field, a history list
 * on a second ViewPager page and an options popup. Before each test a fresh window is shown, and
 * its WebView, that view's Robolectric shadow and the address field are kept in fields. The go
 * helper types an address and fires the field's action, and option opens the options popup and
 * taps one entry. Assertions read the shadow's last loaded URL, the stored home page, toasts,
 * started intents and the clipboard.
 */
package com.zalrivex.airapps;

import static com.zalrivex.airapps.NoteTest.entry;
import static com.zalrivex.airapps.NoteTest.started;
import static com.zalrivex.airapps.NoteTest.toast;
import static wei.mark.standout.Windows.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	Window w;
	WebView web;
	ShadowWebView shadow;
	EditText url;

	@Before
	public void show() {
		// @Before runs before every test, so each test starts with a new window that has already
		// loaded the home page.
		w = Windows.show(Window_Web.class);
		web = w.findViewById(R.id.v_webview);
		shadow = shadowOf(web);
		url = w.findViewById(R.id.v_urlinput);
	}

	void go(String pText) {
		url.setText(pText);
		// the keyboard's action key sends the field's IME action
		url.onEditorAction(url.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		// Runs the work posted to the main looper so that the load is recorded before the caller
		// asserts.
		Windows.idle();
	}

	void option(int pIndex) {
		w.findViewById(R.id.v_options).performClick();
		// Across these tests, entry 0 loads home, 1 sets the current page as home, 2 sends the
		// address, 3 copies it and 4 opens the history page.
		entry(pIndex).performClick();
	}

	@Test
	public void loadsHomeOnShowAndAddressOnSearchAction() {
		assertEquals("http://www.google.com/", shadow.getLastLoadedUrl());
		go("example.org");
		assertEquals("http://example.org/", shadow.getLastLoadedUrl());
		url.setText("other.org");
		url.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// IME_ACTION_DONE is not the field's action here, so nothing loads and the last URL stays
		// the same.
		assertEquals("http://example.org/", shadow.getLastLoadedUrl());
	}

	@Test
	public void historyNewestFirstSearchTapAndSetHome() throws Exception {
		// From here on the shadow fires the client's page-load callbacks, which is what puts each
		// go into the history list.
		shadow.performSuccessfulPageLoadClientCallbacks();
		go("a.org");
		go("b.org");
		ListView list = w.findViewById(R.id.v_listview);
		assertEquals(2, list.getCount());
		// Newest first, so row 0 is b.org, and entry 0 of its long-press menu makes it home.
		list.getChildAt(0).performLongClick();
		entry(0).performClick();
		toast(R.string.web_homeset);
		assertEquals("http://b.org/", Preferences.WEB.getHome(Windows.context()));
		EditText search = w.findViewById(R.id.v_searchinput);
		search.setText("HTTP://A");
		Windows.until(() -> list.getCount() == 1);
		// a page that loads while the search hides entries keeps them in the history
		go("c.org");
		search.setText("");
		// With c.org added the list reads c, b, a, so position 2 is a.org.
		Windows.until(() -> list.getCount() == 3);
		option(4);
		assertEquals(1, ((ViewPager) w.findViewById(R.id.v_viewpager)).getCurrentItem());
		list.performItemClick(null, 2, 0);
		assertEquals("http://a.org/", shadow.getLastLoadedUrl());
		assertEquals(0, ((ViewPager) w.findViewById(R.id.v_viewpager)).getCurrentItem());
	}

	@Test
	public void optionsHomeSetHomeSendCopy() {
		go("a.org");
		option(1);
		assertEquals("http://a.org/", Preferences.WEB.getHome(Windows.context()));
		Preferences.WEB.setHome(Windows.context(), "www.home.org");
		option(0);
		assertEquals("http://www.home.org/", shadow.getLastLoadedUrl());
		url.setText("http://c.org/");
		option(2);
		assertEquals("http://c.org/", started().getStringExtra(Intent.EXTRA_TEXT));
		option(3);
		toast(R.string.copied);
		assertEquals("http://c.org/", ((ClipboardManager) Windows.context().getSystemService(Windows.context().CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void arrowsFollowHistoryAndClientCallbacksFillAddress() {
		View back = w.findViewById(R.id.v_backward), forward = w.findViewById(R.id.v_forward);
		// With an empty shadow history, neither arrow can go anywhere, so both stay hidden.
		shadow.getWebViewClient().onPageFinished(web, "http://x/");
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals(View.INVISIBLE, forward.getVisibility());
		shadow.pushEntryToHistory("http://1/");
		shadow.pushEntryToHistory("http://2/");
		// With two entries and the second one current, going back is possible.
		shadow.getWebViewClient().onPageFinished(web, "http://2/");
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals("http://1/", web.getUrl());
		forward.performClick();
		assertEquals("http://2/", web.getUrl());
		// After a load error, the address field shows the failing URL instead of the last good
		// one.
		shadow.getWebViewClient().onReceivedError(web, -2, "down", "http://bad/");
		assertEquals("http://bad/", url.getText().toString());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		// At 100 percent progress the bar is hidden.
		assertEquals(View.INVISIBLE, w.findViewById(R.id.v_progressbar).getVisibility());
	}
}
