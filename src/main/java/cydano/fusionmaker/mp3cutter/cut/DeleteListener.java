package cydano.fusionmaker.mp3cutter.cut;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import cydano.fusionmaker.mp3cutter.R;

/**
 * Deletes the confirmed file and reloads the list. On failure the list is left as it was.
 */
public class DeleteListener
   implements DialogInterface.OnClickListener
{
   private final ItemActionDialogListener parent;
   
   public DeleteListener(ItemActionDialogListener paramItemActionDialogListener)
   {
      this.parent = paramItemActionDialogListener;
   }
   
   public void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
      final File localFile = parent.itemListener.activity.audioFiles[parent.position];
      if (localFile.delete())
      {
         // A scan of the now missing path lets the media store drop its entry.
         Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
         localIntent.setData(Uri.fromFile(localFile));
         this.parent.itemListener.activity.sendBroadcast(localIntent);
         // Rescans the folder so positions no longer point at the deleted file.
         parent.itemListener.activity.restartLoading();
      }
      else
      {
         Activity_trimOut localActivity_trimed = parent.itemListener.activity;
         Toast.makeText(localActivity_trimed, localActivity_trimed.getString(R.string.failed), Toast.LENGTH_SHORT).show();
         return;
      }
   }
}
