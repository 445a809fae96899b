package com.zalrivex.airapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import wei.mark.standout.Windows;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	@Before
	public void mount() {
		Windows.mountStorage();
	}

	@Test
	public void savesTypedNoteUnderNotesFolder() {
		Window window = Windows.show(Window_Note.class);
		((EditText) window.findViewById(R.id.v_input)).setText("hello");
		((EditText) window.findViewById(R.id.v_saveinput)).setText("first");
		window.findViewById(R.id.v_save).performClick();

		File note = new File(Environment.getExternalStorageDirectory(), "AIRAPPS/NOTES/first.txt");
		assertTrue(note.exists());
		assertEquals(5, note.length());
	}
}
