/*
 * Shows the file names of one folder under external storage as list rows, each with the file's
 * last-modified date, and narrows them by a case-insensitive name prefix. The constructor keeps
 * its own copy of every name in mFiles, while getView reads mFiltered. SearchFilter builds a
 * subset from mFiles away from the UI thread. publishResults then swaps that subset into mFiltered
 * and refills the adapter's own list with the same names in the same order.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class StorageListAdapter extends ArrayAdapter<String> {

	String mPath;
	List<String> mFiles;
	List<String> mFiltered;
	SearchFilter mFilter;
	Context context;
	
	/**
	 * mPath is joined between the storage root and "/" plus the name, so it needs a leading slash
	 * and no trailing one: "/AIRAPPS/Notes" and "a.txt" give <root>/AIRAPPS/Notes/a.txt.
	 */
	public StorageListAdapter(Context pContext, ArrayList<String> pFiles, String pPath){
		super(pContext, R.layout.layout_listitem, pFiles);
		context = pContext;
		mPath = pPath;
		// Copied name by name, so clearing and refilling the adapter's list in publishResults
		// never empties the full set that filtering starts from.
		mFiles = new ArrayList<String>(pFiles.size());
		for(int i=0;i<pFiles.size();i++){mFiles.add(pFiles.get(i));}
		mFiltered = pFiles;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		if(convertView == null){
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = inflater.inflate(R.layout.layout_listitem, parent, false);
    	}
    	
    	TextView name = (TextView) convertView.findViewById(R.id.v_name);
		TextView lastedit = (TextView) convertView.findViewById(R.id.v_lastedit);
		
		File file = new File(Environment.getExternalStorageDirectory().getPath() + mPath + "/" + mFiltered.get(position));
		
		// java.sql.Date prints only year-month-day, and a missing file reports 0, which shows as
		// the epoch day.
		Date modified = new Date(file.lastModified());
		lastedit.setText(modified.toString());
    	name.setText(mFiltered.get(position));
    	
    	return convertView;
	}
	
	@Override
  	public Filter getFilter() {
  	    // One filter, so each query cancels the one before and results come in order.
  	    if (mFilter == null) mFilter = new SearchFilter();
  	    return mFilter;
  	}
      
      public class SearchFilter extends Filter {
  		@Override
  		protected FilterResults performFiltering(CharSequence pChars) {
  			String prefix = pChars.toString().toLowerCase();
              FilterResults results = new FilterResults();
  			if(pChars != null && pChars.toString().length() > 0){
  	            ArrayList<String> filt = new ArrayList<String>();
  	            ArrayList<String> lItems = new ArrayList<String>();
  	            synchronized (this) {
  	                lItems.addAll(mFiles);
  	            }
  	            for(int i = 0, l = lItems.size(); i < l; i++){
  	                String p = lItems.get(i).toLowerCase();
  	                // Both sides are lowercased, so "ab" matches "Abc.txt" but not "xab.txt".
  	                if (p.startsWith(prefix))
  	                    filt.add(lItems.get(i));
  	            }
  	            results.count = filt.size();
                results.values = filt;
  			}else{
  				synchronized (this) {
                      results.values = mFiles;
                      results.count = mFiles.size();
  				}
  			}
              return results;
  		}


  		@Override
  		protected void publishResults(CharSequence pChars, FilterResults pResults) {
  			mFiltered = (List<String>) pResults.values;
              notifyDataSetChanged();
              clear();
              for(int i = 0, l = mFiltered.size(); i < l; i++)
                  add(mFiltered.get(i));
              notifyDataSetInvalidated();
  		}
  	}
}
