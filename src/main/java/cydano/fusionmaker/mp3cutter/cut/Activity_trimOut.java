/*
 * Lists the readable audio files in MediaSettings.trimmedDir and shows them in a ListView through
 * FileListAdapter. Loading runs on a FileLoadTask. Its doInBackground calls scanFiles, which
 * stores the filtered array in audioFiles, and its onPostExecute binds that same array to the
 * list. ItemClickListener and the dialog listeners read audioFiles by row position, so the adapter
 * and audioFiles must come from one scan. Deletes and renames reload the list through
 * restartLoading.
 */
package cydano.fusionmaker.mp3cutter.cut;

import app.ui.TextCodec;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.audio.FileListAdapter;
import app.audio.util.MediaSettings;

import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.util.ArrayList;

import cydano.fusionmaker.mp3cutter.AdActivity;
import cydano.fusionmaker.mp3cutter.R;

public class Activity_trimOut
   extends AdActivity
{
   public ListView listView;
   /**
    * Most recently started loader; restartLoading and onDestroy cancel it while its status is not
    * FINISHED.
    */
   public FileLoadTask loadTask;
   /**
    * Shared with the item listeners, which read it by tapped row. It stays null until a scan lists
    * a directory that has entries.
    */
   public File[] audioFiles = null;
   
   public class FileLoadTask
     extends AsyncTask
   {
      private FileLoadTask() {}
      
      public Object doInBackground(Object... params)
      {
         // A cancel that arrives before the thread starts skips the directory scan.
         if (isCancelled())
        	 return null;
         return Activity_trimOut.scanFiles(Activity_trimOut.this);
      }
      
     
      
      public void onPostExecute(Object result)
      {
         super.onPostExecute(result);
         // restartLoading may have replaced this task, and a cancelled task must not overwrite the
         // adapter of the newer load.
         if (isCancelled()) {
             return;
         }
         // scanFiles returns null for a missing or empty directory or after an error. A directory
         // with no audio files gives an empty array and so an empty list instead.
         if (result == null)
         {
            listView.setVisibility(View.INVISIBLE);
            return;
         }
         FileListAdapter adapter = new FileListAdapter(Activity_trimOut.this, (File[])result);
         listView.setAdapter(adapter);
      }
   }
   
   /**
    * Static entry used by RenameListener to reload after a rename.
    */
   public static void refresh(Activity_trimOut activity)
   {
      activity.restartLoading();
   }
   
   
   
   /**
    * Runs on the loader thread. It returns null when listFiles gives null or no entries, or when
    * anything throws. Otherwise it returns the filtered array and also keeps that same array in
    * audioFiles, so row i in the adapter is audioFiles[i]. Example: a directory holding a.mp3 and
    * one subfolder yields a one-element array, provided MediaSettings accepts the name.
    */
   public static File[] scanFiles(Activity_trimOut activity)
   {
      try
      {
         File[] arrayOfFile = MediaSettings.trimmedDir.listFiles();
         boolean bool = arrayOfFile == null;
         File[] result = null;
         if (!bool)
         {
            int i = arrayOfFile.length;
            result = null;
            if (i != 0)
            {
               ArrayList list = new ArrayList();
               int j = arrayOfFile.length;
               int k = 0;
               while (k < j)
               {
                  File f = arrayOfFile[k];
               		// Subfolders, unreadable files and names MediaSettings does not treat as audio
               		// are skipped.
               		if(f.canRead() && !f.isDirectory() && MediaSettings.isAudioFile(f.getName())) {
                     list.add(f);
                  }
                  k++;
               }
               
               
               result = activity.audioFiles = (File[])list.toArray(new File[list.size()]);
            }
         }
         return result;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }
   
   /**
    * Cancels an unfinished load, interrupting it, before starting a new one, so a stale result
    * does not replace a newer one.
    */
   public final void restartLoading()
   {
      if ((loadTask != null) && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
    	  loadTask.cancel(true);
      }
      loadTask = new FileLoadTask();
      loadTask.execute();
   }
   
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      // Reloads the native ad into its container when this activity handles a configuration change
      // itself.
      TextCodec.loadNativeAd(this, (NativeAdLayout)findViewById(R.id.native_banner_ad_container));
   }
   
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_trimed);
      try
      {
         Toolbar toolbar = findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
         // Toolbar errors, such as a missing action bar, are only logged so the list still loads.
         getSupportActionBar().setElevation(0.0F);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      // The order of these labels sets the which index handled by ItemActionDialogListener: 0
      // play, 1 send, 2 ringtone, 3 rename, 4 delete, 5 tag editor.
      String[] arrayOfString1 = new String[6];
      arrayOfString1[0] = getString(R.string.play);
      arrayOfString1[1] = getString(R.string.send);
      arrayOfString1[2] = getString(R.string.ringtone);
      arrayOfString1[3] = getString(R.string.rename);
      arrayOfString1[4] = getString(R.string.delete);
      arrayOfString1[5] = getString(R.string.editag);
      final String[] arrayOfString = arrayOfString1;
      this.listView = ((ListView)findViewById(R.id.Listview_artist));
      
      this.listView.setOnItemClickListener(new ItemClickListener(this, arrayOfString));
      

      restartLoading();
      TextCodec.loadNativeAd(this, (NativeAdLayout)findViewById(R.id.native_banner_ad_container));
   }
   
   public void onDestroy()
   {
      // Cancelling an unfinished task keeps its result from reaching the list of a destroyed
      // activity.
      if ((this.loadTask != null) && (this.loadTask.getStatus() != AsyncTask.Status.FINISHED))
      {
         this.loadTask.cancel(true);
         this.loadTask = null;
      }
      super.onDestroy();
   }
   
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // The toolbar up arrow closes this screen.
      if (item.getItemId() == android.R.id.home)
      {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
