/*
 * Renames a trimmed audio file using the rename dialog's text field, keeping it in
 * MediaSettings.trimmedDir. It then registers the new path with the media store and reloads the
 * list.
 */
package cydano.fusionmaker.mp3cutter.cut;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.audio.util.MediaSettings;

import helpers.text.builder.util.TextHelper;

import java.io.File;

import cydano.fusionmaker.mp3cutter.R;

public class RenameListener
   implements View.OnClickListener
{
   private final ItemActionDialogListener parent;
   private final EditText nameField;
   private final File file;
   private final AlertDialog dialog;
   
   public RenameListener(ItemActionDialogListener parent, EditText nameField, File file, AlertDialog dialog)
   {
      this.parent = parent;
      this.nameField = nameField;
      this.file = file;
      this.dialog = dialog;
   }
   
   public void onClick(View v)
   {
      // The length test is on the untrimmed text, so a whitespace-only entry passes it.
      if (nameField.getText().toString().length() > 0)
      {
         String fileName = nameField.getText().toString().trim();
         // Names not ending in .mp3, in any letter case, get .mp3 joined on. For example, "clip"
         // becomes "clip.mp3" while "Song.MP3" is kept.
         if (!fileName.toUpperCase().endsWith(".MP3")) {
            fileName = TextHelper.concat(fileName, ".mp3");
         }
         File newFile = new File(MediaSettings.trimmedDir, fileName);
         // A file with that name is never overwritten; that case shows the failure toast.
         if (!newFile.exists()) {
        	 
        	 
             // A failed rename shows no message, and the dialog is still closed below.
             if (file.renameTo(newFile))
             {
                Toast.makeText(parent.itemListener.activity, android.R.string.ok, Toast.LENGTH_SHORT).show();
                Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(newFile);
                in.setData(uri);
                long length = newFile.length();
                ContentValues values = new ContentValues();
                values.put("_data", newFile.getAbsolutePath());
                // The title is the typed text, without the added extension.
                values.put("title", nameField.getText().toString().trim());
                values.put("_size", length);
                values.put("mime_type", "audio/mpeg");
                values.put("artist", "MP3 Cutter");
                uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
                uri = parent.itemListener.activity.getContentResolver().insert(uri, values);
                // The new media store URI is set as this activity's result.
                parent.itemListener.activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
                parent.itemListener.activity.sendBroadcast(in);
				Activity_trimOut.refresh(parent.itemListener.activity);
                 
                dialog.dismiss();
             }
          

         }
         else
         {
            Toast.makeText(parent.itemListener.activity, R.string.failed, Toast.LENGTH_SHORT).show();
         }
      }
      // Runs on every path, so the dialog closes whether or not the rename happened.
      dialog.dismiss();
   }
}
