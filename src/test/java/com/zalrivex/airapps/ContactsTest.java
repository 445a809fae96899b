/*
 * Robolectric test for the contacts window, backed by a fake provider registered under the
 * com.android.contacts authority. The provider answers the contact list, phone rows and one photo,
 * and it records the selection it was queried with. The test checks that query filter, name order
 * ignoring case, each row's number, photo widths with and without a stored photo, search
 * filtering, and that a click opens the contact's content URI.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The device's contacts: carol, Alice (with a photo) and bob, each with a number. */
	public static class Contacts extends ContentProvider {
		static String asked;

		@Override
		public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pOrder) {
			// MatrixCursor.addRow needs exactly one value per column. The contact list query is
			// therefore expected to ask for two columns, id then name, and the phone and photo
			// queries for one. With no projection the cursor gets a single data1 column.
			MatrixCursor c = new MatrixCursor(pProjection != null ? pProjection : new String[] { "data1" });
			String path = pUri.getPath();
			if (path.equals("/contacts")) {
				// Selection and arguments are kept in a static field so the test can check the
				// filter the window sent.
				asked = pSelection + Arrays.toString(pArgs);
				c.addRow(new Object[] { 1, "carol" });
				c.addRow(new Object[] { 2, "Alice" });
				c.addRow(new Object[] { 3, "bob" });
			} else if (path.startsWith("/data/phones")) {
				// The number is built from the digits in the selection, assuming the only digits
				// there are the contact id. A query naming contact 2 yields "555-2", which ties
				// each number to its contact.
				c.addRow(new Object[] { "555-" + pSelection.replaceAll("\\D", "") });
			} else if (path.equals("/contacts/2/photo")) {
				// Only contact 2, Alice, has a photo, a 60×60 PNG. Other photo paths get an empty
				// cursor.
				Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, png);
				c.addRow(new Object[] { png.toByteArray() });
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri pUri) { return null; }
		@Override public Uri insert(Uri pUri, ContentValues pValues) { return null; }
		@Override public int delete(Uri pUri, String pSelection, String[] pArgs) { return 0; }
		@Override public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) { return 0; }
	}

	static int photoWidth(ListView pList, int pPos) {
		ImageView v = (ImageView) pList.getAdapter().getView(pPos, null, pList).findViewById(R.id.v_imageview);
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void listsContactsWithNumberAndPhotoFiltersAndOpens() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Window w = Windows.show(Window_Contacts.class);
		ListView list = AppsTest.list(w);
		// The window asks for visible contacts that have a phone number and passes both flags as
		// "1".
		assertEquals("in_visible_group = ? AND has_phone_number = ?[1, 1]", Contacts.asked);
		assertEquals(3, list.getCount());
		// The provider returns carol, Alice, bob, but the list shows Alice, bob, carol: it sorts
		// by name ignoring case.
		assertEquals("Alice", AppsTest.text(list, 0, R.id.v_text));
		assertEquals("555-2", AppsTest.text(list, 0, R.id.v_secondarytext));
		assertEquals("bob", AppsTest.text(list, 1, R.id.v_text));
		// Position 2 is carol, whose id is 1, hence "555-1".
		assertEquals("555-1", AppsTest.text(list, 2, R.id.v_secondarytext));
		// Alice's 60-pixel photo is shown 30 pixels wide. bob, who has no photo, gets a
		// 48-pixel-wide image instead.
		assertEquals(30, photoWidth(list, 0));
		assertEquals(48, photoWidth(list, 1));

		((EditText) w.findViewById(R.id.v_searchinput)).setText("A");
		Windows.idle();
		assertEquals(1, list.getCount());
		assertEquals("Alice", AppsTest.text(list, 0, R.id.v_text));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf((Application) Windows.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The opened URI is the contact's content URI built from its id, 2.
		assertEquals("content://com.android.contacts/contacts/2", open.getDataString());
	}
}
