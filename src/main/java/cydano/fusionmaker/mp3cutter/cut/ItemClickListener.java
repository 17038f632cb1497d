/*
 * Opens the per-file action dialog when a row of the trimmed-files list is tapped. The dialog is
 * titled with the file name and lists the labels passed in.
 */
package cydano.fusionmaker.mp3cutter.cut;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import cydano.fusionmaker.mp3cutter.R;

public class ItemClickListener
   implements AdapterView.OnItemClickListener
{
   public final Activity_trimOut activity;
   public final String[] items;
   
   public ItemClickListener(Activity_trimOut activity, String[] items)
   {
      this.activity = activity;
      this.items = items;
   }
   
   /**
    * Does nothing before a scan has filled audioFiles or when it is empty. index is the row
    * position, which matches audioFiles because the adapter was built from the same array.
    */
   public void onItemClick(AdapterView<?> parent, View ignored, int index, long id)
   {
      if (activity.audioFiles == null)
         return;
      if (activity.audioFiles.length < 1)
         return;
      final File file = activity.audioFiles[index];
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
      builder.setTitle(file.getName());
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
         }
      });
      // The row index is captured in the action listener for use by later dialogs.
      builder.setItems(items, new ItemActionDialogListener(this, index));
      builder.create().show();
   }
}
