/*
 * Saves, checks, deletes and reads plain-text notes kept as "<name>.txt" files under an AIRAPPS
 * folder on external storage, with one subfolder per app name. speicher and doesExist build the
 * same path from the name and app name. delete, load and append instead take a path the caller has
 * already built. load and append put what they read straight into an EditText.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TextSaver {
	
	// Returns true when no file with this name existed yet and the text was written
	public boolean speicher(Context c, String name, String input, String appname){
		boolean saved = false;
		// Nothing is written unless external storage is mounted; otherwise the result stays false.
		String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	File spath = new File(Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/" + appname);
	    	// Both branches write the same way; this one first creates the folder chain, such as
	    	// AIRAPPS/Notes, on the first save.
	    	if (!spath.exists()) {
	    		spath.mkdirs();
	    		final File targetpath = new File(spath.getPath() + "/" + name + ".txt");
	    		
	    	// An existing file is never overwritten, so saving under a name already taken returns
	    	// false.
	    	if (!targetpath.exists()) {
				try (FileWriter fw = new FileWriter(targetpath.getAbsolutePath() )) {
					fw.write(input);
					fw.flush();
					fw.close();
					saved = true;
				} catch (IOException e1) {
				}
			}
	    	}else{
	    		final File targetpath = new File(spath.getPath() + "/" + name + ".txt");
				
	    	if (!targetpath.exists()) {
	    			try (FileWriter fw = new FileWriter(targetpath.getAbsolutePath())) {
						fw.write(input);
						fw.flush();
						fw.close();
						saved = true;
					} catch (IOException e1) {
					}
			}
			}
	    }
	    return saved;
	}
	
	public void delete(Context c, String filepath){
		// The caller passes the path without its extension, because ".txt" is added here; the
		// result of the delete is not checked.
		File delete = new File(filepath + ".txt");
		delete.delete();
	}
	
	public boolean doesExist(String filename, String pAppname){
			File check = new File(Environment.getExternalStorageDirectory().getPath() + "/AIRAPPS/" + pAppname + "/" + filename + ".txt");
			return check.exists();
	}
	
	public void load(String pFilepath, EditText pTextfeld){
		File load = new File(pFilepath);
		try {
			  StringBuilder text = new StringBuilder();
			  BufferedReader br = new BufferedReader(new FileReader(load));
			  String line;
			  while ((line = br.readLine()) != null) {
			      // A '\n' is added back after every line, so the loaded text always ends with a
			      // newline even when the file did not.
			      text.append(line);
			      text.append('\n');
			  }
			  br.close();
			  String stringToLoad = text.toString();
			  pTextfeld.setText(stringToLoad);
		} catch (IOException e) {
		  pTextfeld.setText("error");
		}
	}

	public void append(String pFilepath, EditText pTextfeld) {
		File load = new File(pFilepath);
		try {
			  StringBuilder text = new StringBuilder();
			  BufferedReader br = new BufferedReader(new FileReader(load));
			  String line;
			  while ((line = br.readLine()) != null) {
			      text.append(line);
			      text.append('\n');
			  }
			  br.close();
			  String stringToLoad = text.toString();
			  // The field's current text is kept and the file's contents are added after it.
			  pTextfeld.setText(pTextfeld.getText().toString() + stringToLoad);
		} catch (IOException e) {
			// On failure this message replaces everything the field held, not just the appended
			// part.
			pTextfeld.setText("Failed to open this file. Did you delete it?");
		}
	}
}
