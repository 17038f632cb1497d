/*
 * Handles the confirm button of the delete dialog. It deletes the chosen trimmed file and reloads
 * the list, or shows a failure toast.
 */
package cydano.fusionmaker.mp3cutter.cut;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import cydano.fusionmaker.mp3cutter.R;

public class DeleteListener
   implements DialogInterface.OnClickListener
{
   private final ItemActionDialogListener parent;
   
   public DeleteListener(ItemActionDialogListener parent)
   {
      this.parent = parent;
   }
   
   public void onClick(DialogInterface dialog, int which)
   {
      // The file is read from audioFiles at the position captured when the row was tapped.
      final File file = parent.itemListener.activity.audioFiles[parent.position];
      if (file.delete())
      {
         // On success, the removed path is announced to the media scanner and then the directory
         // is rescanned.
         Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
         intent.setData(Uri.fromFile(file));
         this.parent.itemListener.activity.sendBroadcast(intent);
         parent.itemListener.activity.restartLoading();
      }
      else
      {
         Activity_trimOut activity = parent.itemListener.activity;
         Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_SHORT).show();
         return;
      }
   }
}
