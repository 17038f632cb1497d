package cydano.fusionmaker.mp3cutter.cut;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import app.audio.util.MediaUtils;

import java.io.File;

import cydano.fusionmaker.mp3cutter.R;

/**
 * Sets the chosen file as the default phone ringtone after the user confirms.
 */
public class SetRingtoneListener
   implements DialogInterface.OnClickListener
{
   private final ItemActionDialogListener parent;
   
   public SetRingtoneListener(ItemActionDialogListener paramItemActionDialogListener)
   {
      this.parent = paramItemActionDialogListener;
   }
   
   public void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
	  
      // Without the permission nothing happens. The user must press OK again after granting it.
      if(!MediaUtils.requestWriteSettingsPermission(parent.itemListener.activity)) {
    	  
    	  return;
      }
      
      final File localFile = parent.itemListener.activity.audioFiles[parent.position];
      if (!localFile.exists())
      {
         paramDialogInterface.dismiss();
         return;
      }
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("_data", localFile.getAbsolutePath());
      // Every ringtone set here gets the title "ring".
      localContentValues.put("title", "ring");
      localContentValues.put("mime_type", "audio/mp3");
      localContentValues.put("_size", Long.valueOf(localFile.length()));
      localContentValues.put("artist", parent.itemListener.activity.getString(R.string.app_name));
      localContentValues.put("is_ringtone", true);
      localContentValues.put("is_notification", false);
      localContentValues.put("is_alarm", false);
      localContentValues.put("is_music", false);
      Uri localUri1 = MediaStore.Audio.Media.getContentUriForPath(localFile.getAbsolutePath());
      // Removes any earlier media row for the same path, so the insert below does not add a
      // duplicate entry.
      parent.itemListener.activity.getContentResolver().delete(localUri1, "_data=?", new String[] { localFile.getAbsolutePath() });
      Uri localUri2 = parent.itemListener.activity.getContentResolver().insert(localUri1, localContentValues);
      try
      {
         // Type 1 is RingtoneManager.TYPE_RINGTONE. A null URI from the insert or a failure here
         // shows the failed toast instead.
         if (localUri2 == null) throw new IllegalStateException(localFile.getPath());
         RingtoneManager.setActualDefaultRingtoneUri(parent.itemListener.activity, 1, localUri2);
         Toast.makeText(parent.itemListener.activity, String.format(parent.itemListener.activity.getResources().getString(R.string.ringtone_set), localFile.getName()), Toast.LENGTH_LONG).show();
      }
      catch (Throwable localThrowable) {
         Toast.makeText(parent.itemListener.activity, R.string.failed, Toast.LENGTH_LONG).show();
      }
   }
}
