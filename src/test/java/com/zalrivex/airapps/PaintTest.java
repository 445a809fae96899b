/*
 * Tests the paint window. It covers drawing strokes on the paint view, saving PNGs under
 * AIRAPPS/PAINT, undo and clear, and the pen page that sets thickness, transparency, glow and
 * colour. It also covers the saved-pictures list with search, load, share and delete. Call show()
 * first in each test, since it sets w and pv, which the other helpers use. option(n) opens the
 * options popup and clicks entry n through NoteTest's helpers. Tests that read pixels run with
 * native graphics.
 */
package com.zalrivex.airapps;

import static com.zalrivex.airapps.NoteTest.entry;
import static wei.mark.standout.Windows.popup;
import static com.zalrivex.airapps.NoteTest.started;
import static com.zalrivex.airapps.NoteTest.toast;
import static wei.mark.standout.Windows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class PaintTest {

	/**
	 * Both fields are set by show() and stay null until it runs.
	 */
	Window w;
	CPaintView pv;

	@Before
	public void mount() {
		Windows.mountStorage();
	}

	void show() {
		w = Windows.show(Window_Paint.class);
		pv = w.findViewById(R.id.v_paintview);
	}

	/**
	 * Reads pXY as x,y pairs and sends the first as DOWN, the last as UP and any between as MOVE.
	 * For example 10,10,60,60,100,100 gives DOWN at (10,10), MOVE at (60,60) and UP at (100,100).
	 * With two pairs there are no moves.
	 */
	static void touch(View pView, float... pXY) {
		for (int i = 0; i < pXY.length; i += 2) {
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == pXY.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pView.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, pXY[i], pXY[i + 1], 0));
		}
	}

	/**
	 * Opens the options popup and clicks entry pIndex. The tests use 0 for the save page, 3 for
	 * the pen page, 4 to drop one snapshot and 5 to clear.
	 */
	void option(int pIndex) {
		w.findViewById(R.id.v_options).performClick();
		entry(pIndex).performClick();
	}

	int page() {
		return ((CViewPager) w.findViewById(R.id.v_viewpager)).getCurrentItem();
	}

	File png(String pName) {
		return new File(Environment.getExternalStorageDirectory(), "AIRAPPS/PAINT/" + pName);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsStrokeAndSavesItAsPng() throws Exception {
		show();
		((ColorPicker) w.findViewById(R.id.v_picker)).setColor(Color.RED);
		touch(pv, 10, 10, 60, 60, 100, 100);
		option(0);
		((EditText) w.findViewById(R.id.v_saveinput)).setText("pic");
		w.findViewById(R.id.v_save).performClick();
		toast(R.string.paint_success);
		// The red stroke passes through (60,60), while (60,5) lies off it and stays black. After
		// saving, the pager is on page 2.
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(png("pic.png")));
		assertEquals(Color.RED, saved.getPixel(60, 60));
		assertEquals(Color.BLACK, saved.getPixel(60, 5));
		assertEquals(2, page());
	}

	@Test
	public void unlistableFolderLeavesSearchInert() throws Exception {
		// A plain file named AIRAPPS blocks the folder; the test passes as long as typing a search
		// throws nothing.
		NoteTest.file("AIRAPPS", "");
		show();
		((EditText) w.findViewById(R.id.v_searchinput)).setText("a");
	}

	@Test
	public void saveRejectsExistingNameUnlessOverwrite() {
		show();
		option(0);
		EditText name = w.findViewById(R.id.v_saveinput);
		name.setText("a");
		View save = w.findViewById(R.id.v_save);
		save.performClick();
		// The save page is opened again before the second save of "a". Without overwrite that save
		// gets does_exist, and with overwrite the list still holds one picture.
		option(0);
		save.performClick();
		toast(R.string.does_exist);
		((CheckBox) w.findViewById(R.id.v_overwrite)).setChecked(true);
		save.performClick();
		toast(R.string.paint_success);
		assertEquals(1, ((ListView) w.findViewById(R.id.v_listview)).getCount());
	}

	@Test
	public void undoKeepsFirstSnapshotAndClearEmpties() {
		show();
		// After six strokes the list holds 5 snapshots. Entry 4 drops one, and four more undo
		// calls leave 1, not 0, so undo keeps the first snapshot. Entries 1 then 5 empty the list
		// and leave page 2.
		for (int i = 0; i < 6; i++) touch(pv, i, i, 50, 50);
		assertEquals(5, pv.mBitmapList.size());
		option(4);
		assertEquals(4, pv.mBitmapList.size());
		for (int i = 0; i < 4; i++) pv.undo();
		assertEquals(1, pv.mBitmapList.size());
		option(1);
		option(5);
		assertEquals(0, pv.mBitmapList.size());
		assertEquals(2, page());
	}

	@Test
	public void penOptionsSetThicknessTransparencyGlowAndColour() {
		show();
		option(3);
		assertEquals(1, page());
		SeekBar thickness = w.findViewById(R.id.v_thickness);
		SeekBar transparency = w.findViewById(R.id.v_transparency);
		// Transparency progress is alpha minus 25. So the left end gives alpha 25 and the right
		// end gives 255, and the thickness bar's right end gives stroke width 51.
		assertEquals(pv.mAlpha, transparency.getProgress() + 25);
		// A touch at the bar's full width with y 1 moves its thumb to the right end.
		touch(thickness, thickness.getWidth(), 1, thickness.getWidth(), 1);
		touch(transparency, transparency.getWidth(), 1, transparency.getWidth(), 1);
		assertEquals(51, pv.mStrokeWidth);
		assertEquals(255, pv.mAlpha);
		touch(transparency, 0, 1, 0, 1);
		assertEquals(25, pv.mAlpha);
		w.findViewById(R.id.v_glow).performClick();
		assertTrue(pv.mBlurIsEnabled);
		((ColorPicker) w.findViewById(R.id.v_picker)).setColor(Color.BLUE);
		assertEquals(Color.BLUE, pv.mColor);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savedListSearchesLoadsDeletesAndShares() throws Exception {
		// Creates the paint folder and writes two 4x4 PNGs named b.png and Apic.png.
		png("x").getParentFile().mkdirs();
		for (String n : new String[] { "b.png", "Apic.png" }) {
			try (FileOutputStream out = new FileOutputStream(png(n))) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		show();
		// Entries 1 then 2 lead to page 2, and entry 1 again leads to page 3.
		option(1);
		option(2);
		assertEquals(2, page());
		option(1);
		assertEquals(3, page());
		// The stroke is drawn before loading. The loaded 4-pixel-wide picture then becomes the
		// first snapshot, and the pager returns to page 2.
		touch(pv, 1, 1, 5, 5);
		ListView list = w.findViewById(R.id.v_listview);
		((EditText) w.findViewById(R.id.v_searchinput)).setText("B");
		Windows.until(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(4, pv.mBitmapList.get(0).getWidth());
		assertEquals(2, page());
		((EditText) w.findViewById(R.id.v_searchinput)).setText("");
		Windows.until(() -> list.getCount() == 2);
		assertEquals("Apic.png", list.getItemAtPosition(0));
		// In the long-press menu, entry 1 shares the picture as image/png and entry 0 deletes it.
		// Deleting a vanished file toasts error, while a real delete toasts paint_deleted, empties
		// the list and closes the popup.
		list.getChildAt(1).performLongClick();
		entry(1).performClick();
		Intent share = started();
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.png"));
		assertEquals("image/png", share.getType());
		png("b.png").delete();
		list.getChildAt(1).performLongClick();
		entry(0).performClick();
		toast(R.string.error);
		list.getChildAt(0).performLongClick();
		entry(0).performClick();
		toast(R.string.paint_deleted);
		assertFalse(png("Apic.png").exists());
		assertEquals(0, list.getCount());
		assertFalse(popup().isShowing());
	}
}
