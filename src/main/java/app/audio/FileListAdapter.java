/*
 * List adapter that shows one row per file, sorted newest first, with each row's title set to the
 * file's absolute path. Rows are reused through the ViewHolder kept in each view's tag. The row
 * whose path equals selectedPath gets selectedColor and every other row gets normalColor.
 */
package app.audio;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import cydano.fusionmaker.mp3cutter.R;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class FileListAdapter extends ArrayAdapter<File> {

	/**
	 * Compared with getAbsolutePath of each file, so it must hold an absolute path in the same
	 * form.
	 */
	public String selectedPath = "";
	public int selectedColor = Color.parseColor("#FF00A9CF");
	public int normalColor = Color.parseColor("#494949");

	public FileListAdapter(Activity activity, File[] listornewdir){
		super(activity, R.layout.row_trimmedaudio, listornewdir);
		// newest files first
		try {
			// Sorts the caller's array in place, so recorddir and the caller share the
			// newest-first order; a failed sort is only logged.
			Arrays.sort(listornewdir, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		this.activity = activity;
		this.recorddir = listornewdir;
	}
	
	public static class ViewHolder{
		public TextView title;

	}
	
	public final Activity activity;
	public final File[] recorddir;

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
	    // A row is inflated only when no recycled view is passed in; a recycled view already
	    // carries its holder in its tag.
	    if (view == null) {
	    	ViewHolder holder = new ViewHolder();
	    	LayoutInflater inflator = activity.getLayoutInflater();
	        view = inflator.inflate(R.layout.row_trimmedaudio, null);
	        holder.title = view.findViewById(R.id.txt_title);
	        view.findViewById(R.id.bg);
	        view.setTag(holder);
	    }
	    
	    ViewHolder holder = (ViewHolder) view.getTag();  
	    String path = recorddir[position].getAbsolutePath();
		holder.title.setText(path);
		recorddir[position].getAbsolutePath();

		// Both branches set a color, so a recycled row never keeps the highlight of the file it
		// showed before.
		if (selectedPath.equals(recorddir[position].getAbsolutePath()))
			holder.title.setTextColor(selectedColor);
		else
			holder.title.setTextColor(normalColor);

		return view;
	  }

}
