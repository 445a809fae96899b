/*
 * Tests the notes window. It covers saving typed text as a .txt file under AIRAPPS/NOTES in
 * external storage, refusing empty or clashing names, listing and filtering saved notes, and the
 * long-press menu that sends or deletes a note. It also covers the options popup for save, open,
 * share, copy, paste and, for pro users, transparency. Static helpers create files, read popup
 * entries, check toasts and unwrap the last started activity's intent, and PaintTest imports them
 * too. Storage is mounted before each test.
 */
package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	@Before
	public void mount() {
		Windows.mountStorage();
	}

	// helpers shared by the window tests of this package
	static File file(String pPath, String pText) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), pPath);
		f.getParentFile().mkdirs();
		if (pText != null) try (FileWriter w = new FileWriter(f)) { w.write(pText); } else f.mkdir();
		return f;
	}

	static View entry(int pIndex) {
		// Returns child pIndex of the open popup's content view, that is, the menu entry at that
		// place in layout order.
		return ((ViewGroup) Windows.popup().getContentView()).getChildAt(pIndex);
	}

	static void toast(int pString) {
		// Compares the latest toast with the string resource pString as resolved by the windows'
		// context.
		assertEquals(Windows.context().getString(pString), ShadowToast.getTextOfLatestToast());
	}

	static Intent started() {
		// Takes the next started activity off the queue and returns the intent nested in its
		// EXTRA_INTENT, as a chooser intent carries it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void savesTypedNoteUnderNotesFolder() {
		Window window = Windows.show(Window_Note.class);
		((EditText) window.findViewById(R.id.v_input)).setText("hello");
		((EditText) window.findViewById(R.id.v_saveinput)).setText("first");
		window.findViewById(R.id.v_save).performClick();

		// A length of 5 bytes matches "hello", so the file holds exactly the typed text under the
		// typed name plus ".txt".
		File note = new File(Environment.getExternalStorageDirectory(), "AIRAPPS/NOTES/first.txt");
		assertTrue(note.exists());
		assertEquals(5, note.length());
	}

	@Test
	public void saveRejectsEmptyAndExistingNamesUnlessOverwrite() {
		Window w = Windows.show(Window_Note.class);
		EditText input = w.findViewById(R.id.v_input);
		View save = w.findViewById(R.id.v_save);
		// A save with neither text nor name gives the is_empty toast.
		save.performClick();
		toast(R.string.is_empty);
		((EditText) w.findViewById(R.id.v_saveinput)).setText("a");
		input.setText("one");
		// The first save of "one" creates a.txt, and saving "three" under the same name then gets
		// does_exist.
		save.performClick();
		input.setText("three");
		save.performClick();
		toast(R.string.does_exist);
		((CheckBox) w.findViewById(R.id.v_overwrite)).setChecked(true);
		save.performClick();
		toast(R.string.saved);
		assertEquals(5, new File(Environment.getExternalStorageDirectory(), "AIRAPPS/NOTES/a.txt").length());
		assertEquals(1, ((ListView) w.findViewById(R.id.v_listview)).getCount());
		// Once storage is reported removed, saving under a new name gives not_saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		((EditText) w.findViewById(R.id.v_saveinput)).setText("b");
		save.performClick();
		toast(R.string.not_saved);
	}

	@Test
	public void unlistableFolderLeavesSearchInertAndSaveUnclaimed() throws Exception {
		// A plain file named AIRAPPS sits where the folder should be, so the notes folder can't be
		// listed or made. Typing a search must not fail, and save reports not_saved.
		file("AIRAPPS", "");
		Window w = Windows.show(Window_Note.class);
		((EditText) w.findViewById(R.id.v_searchinput)).setText("a");
		((EditText) w.findViewById(R.id.v_saveinput)).setText("first");
		w.findViewById(R.id.v_save).performClick();
		toast(R.string.not_saved);
	}

	@Test
	public void listsNotesByNameFiltersAndOpensOne() throws Exception {
		File beta = file("AIRAPPS/NOTES/beta.txt", "b");
		// Alpha.txt is listed before beta.txt, and the upper-case search "B" still finds beta.txt.
		file("AIRAPPS/NOTES/Alpha.txt", "a1\na2");
		Window w = Windows.show(Window_Note.class);
		ListView list = w.findViewById(R.id.v_listview);
		assertEquals("Alpha.txt", list.getItemAtPosition(0));
		EditText search = w.findViewById(R.id.v_searchinput);
		search.setText("B");
		// Filtering is not finished when setText returns, so the test waits for the expected
		// count.
		Windows.until(() -> list.getCount() == 1);
		assertEquals("beta.txt", list.getItemAtPosition(0));
		search.setText("");
		Windows.until(() -> list.getCount() == 2);
		((ViewPager) w.findViewById(R.id.v_viewpager)).setCurrentItem(2);
		list.performItemClick(null, 0, 0);
		assertEquals("a1\na2\n", ((EditText) w.findViewById(R.id.v_input)).getText().toString());
		assertEquals(1, ((ViewPager) w.findViewById(R.id.v_viewpager)).getCurrentItem());
		// beta.txt is deleted after it was listed, so its row is stale, and opening it puts
		// "error" in the input.
		beta.delete();
		list.performItemClick(null, 1, 0);
		assertEquals("error", ((EditText) w.findViewById(R.id.v_input)).getText().toString());
	}

	@Test
	public void longPressDeletesOrSendsNote() throws Exception {
		File a = file("AIRAPPS/NOTES/a.txt", "a");
		File b = file("AIRAPPS/NOTES/b.txt", "b");
		Window w = Windows.show(Window_Note.class);
		ListView list = w.findViewById(R.id.v_listview);
		// Idling lets the list lay out its child rows before getChildAt reads them.
		Windows.idle();
		// Long-pressing row 1 (b.txt) opens the menu. Send starts an ACTION_SEND of type
		// text/plain whose stream URI ends in the file name.
		list.getChildAt(1).performLongClick();
		Windows.popup().getContentView().findViewById(R.id.v_send).performClick();
		Intent send = started();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.txt"));
		// Deleting a file that is already gone toasts its name plus not_deleted and leaves the
		// popup open. A delete that succeeds toasts deleted, removes the file, empties the list
		// and closes the popup.
		b.delete();
		list.getChildAt(1).performLongClick();
		Windows.popup().getContentView().findViewById(R.id.v_delete).performClick();
		assertEquals("b.txt " + Windows.context().getString(R.string.not_deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(Windows.popup().isShowing());
		list.getChildAt(0).performLongClick();
		Windows.popup().getContentView().findViewById(R.id.v_delete).performClick();
		toast(R.string.deleted);
		assertFalse(a.exists());
		assertEquals(0, list.getCount());
		assertFalse(Windows.popup().isShowing());
	}

	@Test
	public void optionsSaveOpenShareCopyPaste() {
		Window w = Windows.show(Window_Note.class);
		ViewPager pager = w.findViewById(R.id.v_viewpager);
		EditText input = w.findViewById(R.id.v_input);
		View options = w.findViewById(R.id.v_options);
		options.performClick();
		// The save entry moves to page 0 and the open entry to page 2.
		Windows.popup().getContentView().findViewById(R.id.v_save).performClick();
		assertEquals(0, pager.getCurrentItem());
		options.performClick();
		Windows.popup().getContentView().findViewById(R.id.v_open).performClick();
		assertEquals(2, pager.getCurrentItem());
		input.setText("abc");
		options.performClick();
		Windows.popup().getContentView().findViewById(R.id.v_share).performClick();
		// Share passes the input text as EXTRA_TEXT of the unwrapped intent, and copy puts the
		// same text on the clipboard.
		assertEquals("abc", started().getStringExtra(Intent.EXTRA_TEXT));
		options.performClick();
		Windows.popup().getContentView().findViewById(R.id.v_copy).performClick();
		ClipboardManager clip = (ClipboardManager) Windows.context().getSystemService(Windows.context().CLIPBOARD_SERVICE);
		assertEquals("abc", clip.getText().toString());
		// Pasting "XY" at cursor 1 of "abc" gives "aXYbc" and moves the cursor to 1 + 2 = 3; the
		// popup is closed afterwards.
		clip.setText("XY");
		input.setSelection(1);
		options.performClick();
		Windows.popup().getContentView().findViewById(R.id.v_paste).performClick();
		assertEquals("aXYbc", input.getText().toString());
		assertEquals(3, input.getSelectionStart());
		assertFalse(Windows.popup().isShowing());
	}

	@Test
	public void optionsSeekBarOnlyForProSetsBodyAlpha() {
		Window w = Windows.show(Window_Note.class);
		w.findViewById(R.id.v_options).performClick();
		// For a user who is not pro, the options popup has neither the seek bar nor its divider.
		assertNull(Windows.popup().getContentView().findViewById(R.id.v_seekbar));
		assertNull(Windows.popup().getContentView().findViewById(R.id.v_divider));
		Windows.popup().dismiss();
		Preferences.APP.setIsProUser(Windows.context(), true);
		w.findViewById(R.id.v_options).performClick();
		SeekBar bar = Windows.popup().getContentView().findViewById(R.id.v_seekbar);
		assertNotNull(bar);
		// The bar starts at 155, and the window alpha is (100 + progress) / 255, so 155 gives 255
		// / 255 = 1. One DPAD_LEFT step lowers the progress, which brings alpha below 1.
		assertEquals(155, bar.getProgress());
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals((100 + bar.getProgress()) / 255f, w.getAlpha(), 0.001);
		assertTrue(w.getAlpha() < 1);
	}
}
