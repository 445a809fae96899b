/*
 * Robolectric tests for the file explorer window. They run on mounted fake external storage
 * holding folder b, folder A with one file "in", and files a.txt and C.qqq. show() rebuilds this
 * tree and opens the window before every test, filling the shared fields. names() lists the shown
 * entries, with the null parent entry printed as "...". longPress() scrolls a row into view before
 * long-pressing it, and path() reads the current-folder label. Tests cover order and navigation,
 * opening by MIME type, the long-press rename, share and delete popup, and reload from options.
 */
package com.zalrivex.airapps;

import static com.zalrivex.airapps.NoteTest.entry;
import static com.zalrivex.airapps.NoteTest.file;
import static wei.mark.standout.Windows.popup;
import static com.zalrivex.airapps.NoteTest.started;
import static com.zalrivex.airapps.NoteTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

	String root;
	File full, txt;
	Window w;
	ListView list;

	@Before
	public void show() throws Exception {
		Windows.mountStorage();
		root = Environment.getExternalStorageDirectory().getAbsolutePath();
		file("b", null);
		full = file("A/in", "x").getParentFile();
		txt = file("a.txt", "t");
		file("C.qqq", "?");
		w = Windows.show(Window_Explorer.class);
		list = w.findViewById(R.id.v_listview);
	}

	String names() {
		String s = "";
		for (int i = 0; i < list.getCount(); i++) {
			File f = (File) list.getItemAtPosition(i);
			s += (f == null ? "..." : f.getName()) + " ";
		}
		return s;
	}

	void longPress(int pPosition) {
		list.setSelection(pPosition);
		Windows.idle();
		// Children are indexed from the first visible row, so the position is shifted by
		// getFirstVisiblePosition.
		list.getChildAt(pPosition - list.getFirstVisiblePosition()).performLongClick();
	}

	TextView path() {
		return w.findViewById(R.id.v_textview);
	}

	@Test
	public void listsFoldersFirstEntersFoldersAndGoesUp() throws Exception {
		assertEquals(root, path().getText().toString());
		// "..." is the parent entry at position 0. Folders A and b come next, then the files a.txt
		// and C.qqq, each group ordered ignoring case.
		assertEquals("... A b a.txt C.qqq ", names());
		// a row reused for the parent entry keeps "..." when the details of its earlier entry come late
		View row = list.getAdapter().getView(3, null, list);
		list.getAdapter().getView(0, row, list);
		Thread.sleep(500);
		// The sleep and idle let the detail loading for the row's earlier entry, a.txt, finish
		// before the text is checked.
		Windows.idle();
		assertEquals("...", ((TextView) row.findViewById(R.id.v_text)).getText().toString());
		// Position 1 is folder A; inside it the list holds the parent entry and the single file.
		list.performItemClick(null, 1, 0);
		assertEquals(full.getPath(), path().getText().toString());
		assertEquals("... in ", names());
		// Position 0, "...", goes back to the root and shows the original listing.
		list.performItemClick(null, 0, 0);
		assertEquals("... A b a.txt C.qqq ", names());
		// root reads every folder, so the unreadable one is a File that says so
		list.setAdapter(new ArrayAdapter<File>(Windows.context(), 0, new File[] { new File(root, "b") {
			public boolean canRead() {
				return false;
			}
		} }));
		list.performItemClick(null, 0, 0);
		toast(R.string.explorer_noread);
	}

	@Test
	public void opensFileByMimeTypeOrShowsError() {
		// Position 3 is a.txt, whose extension maps to text/plain; it is opened by its file URI.
		list.performItemClick(null, 3, 0);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(txt), view.getData());
		// Position 4 is C.qqq, whose .qqq extension gives no type, so the window shows the open
		// error instead of starting anything.
		list.performItemClick(null, 4, 0);
		toast(R.string.explorer_openerror);
	}

	@Test
	public void longPressRenamesSharesAndDeletes() {
		// In a file's popup, entry 1 shares the file as a stream with its MIME type, and entry 0
		// opens the rename form.
		longPress(3);
		entry(1).performClick();
		Intent share = started();
		assertEquals("text/plain", share.getType());
		assertEquals(Uri.fromFile(txt), share.getParcelableExtra(Intent.EXTRA_STREAM));
		longPress(3);
		entry(0).performClick();
		((EditText) popup().getContentView().findViewById(R.id.v_edittext)).setText("z.txt");
		popup().getContentView().findViewById(R.id.v_button).performClick();
		toast(R.string.explorer_renamed);
		// The new name z.txt moves the file to the end of the file group.
		assertEquals("... A b C.qqq z.txt ", names());
		longPress(3);
		entry(0).performClick();
		((EditText) popup().getContentView().findViewById(R.id.v_edittext)).setText("");
		popup().getContentView().findViewById(R.id.v_button).performClick();
		// An empty name is refused with the notrenamed toast.
		toast(R.string.explorer_notrenamed);
		longPress(3);
		// C.qqq is removed outside the window before its popup's delete is pressed, so deletion
		// reports failure. The list no longer shows it afterwards.
		new File(root, "C.qqq").delete();
		popup().getContentView().findViewById(R.id.v_delete).performClick();
		toast(R.string.explorer_notdeleted);
		assertEquals("... A b z.txt ", names());
		longPress(1);
		// Folder A, which holds a file, gets a popup with neither a delete nor a share entry.
		assertNull(popup().getContentView().findViewById(R.id.v_delete));
		assertNull(popup().getContentView().findViewById(R.id.v_share));
		longPress(2);
		popup().getContentView().findViewById(R.id.v_delete).performClick();
		// The empty folder b at position 2 is deleted; folder A is left in place.
		toast(R.string.explorer_deleted);
		assertFalse(new File(root, "b").exists());
		assertTrue(full.exists());
	}

	@Test
	public void optionsReloadShowsNewFiles() throws Exception {
		// Created after the first load, the new folder appears only after the options popup's
		// first entry reloads the list. It sorts among the folders, and the popup closes.
		file("new", null);
		w.findViewById(R.id.v_options).performClick();
		entry(0).performClick();
		assertEquals("... A b new a.txt C.qqq ", names());
		assertFalse(popup().isShowing());
	}
}
