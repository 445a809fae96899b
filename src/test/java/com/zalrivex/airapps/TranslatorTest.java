/*
 * Tests the translator window. Pressing translate with empty input loads no URL and toasts
 * is_empty. With text typed and the second language chosen, the web view loads a URL that carries
 * tl=de and the percent-encoded text.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

	@Test
	public void loadsEncodedTextAndLanguageNothingWhenEmpty() {
		Window window = Windows.show(Window_Translator.class);
		WebView web = window.findViewById(R.id.v_webview);
		window.findViewById(R.id.v_translate).performClick();
		assertNull(shadowOf(web).getLastLoadedUrl());
		assertEquals(Windows.context().getString(R.string.is_empty), ShadowToast.getTextOfLatestToast());

		((EditText) window.findViewById(R.id.v_input)).setText("hi & bye");
		((Spinner) window.findViewById(R.id.v_spinner)).setSelection(1);
		window.findViewById(R.id.v_translate).performClick();
		String url = shadowOf(web).getLastLoadedUrl();
		// "hi & bye" is encoded with %20 for spaces and %26 for the ampersand, so the & can't
		// split the query.
		assertTrue(url, url.contains("tl=de&") && url.contains("text=hi%20%26%20bye"));
	}
}
