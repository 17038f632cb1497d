/*
 * Carries out the action picked in the per-file dialog built by ItemClickListener, for the file at
 * position in the activity's audioFiles. The which index follows the label order set in
 * Activity_trimOut.onCreate: play, send, ringtone, rename, delete and tag editing. Ringtone,
 * rename and delete open a second dialog. Its buttons hand off to SetRingtoneListener,
 * RenameListener and DeleteListener, which read itemListener and position back from this object.
 */
package cydano.fusionmaker.mp3cutter.cut;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.audio.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;

import cydano.fusionmaker.mp3cutter.R;

public class ItemActionDialogListener
   implements DialogInterface.OnClickListener
{
   /**
    * Gives access back to the activity and its audioFiles array.
    */
   public final ItemClickListener itemListener;
   /**
    * Index into audioFiles fixed when the row was tapped. The later listeners use it after their
    * own dialogs are confirmed.
    */
   public final int position;
   
   public ItemActionDialogListener(ItemClickListener itemListener, int position)
   {
      this.itemListener = itemListener;
      this.position = position;
   }
   
   public void onClick(DialogInterface dialogInterface, int which)
   {
      switch (which)
      {
      case 0: //Play
    	  // A content URI from the FileProvider authority is handed to the in-app player activity
    	  // with a generic audio type. That activity is named by this package plus
    	  // .act.PopupPlayer.
    	  Uri uri = FileProvider.getUriForFile(itemListener.activity, "cydano.fusionmaker.mp3cutter.provider", itemListener.activity.audioFiles[position]);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		ComponentName comp = new ComponentName(this.itemListener.
				activity.getPackageName(), this.itemListener.
				activity.getPackageName() + ".act.PopupPlayer");
		intent.setComponent(comp);
		intent.setDataAndType(uri, "audio/*");
		itemListener.activity.startActivity(intent);
    	  
        break;
      case 1: //share
         
    	  // The share helper takes a list of absolute paths, here holding one.
    	  ArrayList<String> list = new ArrayList<String>();
    	  list.add(itemListener.activity.audioFiles[position].getAbsolutePath());
    	  MediaUtils.shareFilePaths(itemListener.activity, list);
         break;
      case 2: //set as ringtone
    	  // Permission is requested as soon as the option is picked, and SetRingtoneListener
    	  // checks it again on OK.
    	  MediaUtils.requestWriteSettingsPermission(itemListener.activity);
          AlertDialog.Builder builder = new AlertDialog.Builder(itemListener.activity, R.style.MyAlertDialogStyle);
          builder.setTitle(itemListener.activity.getString(R.string.setasringtone));
          builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
          {
             public void onClick(DialogInterface dialog, int which)
             {
                dialog.dismiss();
             }
          });
          builder.setPositiveButton(android.R.string.ok, new SetRingtoneListener(this));
             builder.create().show();
            break;
      case 3:
    	  // The rename dialog reuses the new_playlist layout. Its own OK and cancel buttons are
    	  // wired below instead of using dialog buttons.
    	  LayoutInflater inflator = itemListener.activity.getLayoutInflater();
          View content = inflator.inflate(R.layout.new_playlist, null);
          
          builder = new AlertDialog.Builder(itemListener.activity, R.style.MyAlertDialogStyle);
          builder.setTitle(R.string.rename);
          builder.setView(content);
          
         final EditText nameField = content.findViewById(R.id.playlist_name);
         
         final File file = itemListener.activity.audioFiles[position];
         // A missing file returns at once, which also skips the final dismiss of the choice
         // dialog.
         if (!file.exists())
            return;
         try
         {
            nameField.setText(file.getName());
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         // The dialog is created before the buttons get listeners so that RenameListener and the
         // cancel button can dismiss it.
         final AlertDialog dialog = builder.create();
         dialog.show();
         content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
         {
           
			public void onClick(View v)
             {
                dialog.dismiss();
             }
         });
         Button button = content.findViewById(R.id.btn_ok);
         button.setOnClickListener(new RenameListener(this, nameField, file, dialog));
         // Looks up the same view as nameField.
         EditText nameInput = ((EditText)content.findViewById(R.id.playlist_name));
         button.setText(itemListener.activity.getString(R.string.rename));
         // OK starts disabled, and the watcher below enables it only while the field holds text.
         // The prefilled name does not enable it, because setText ran before the watcher was
         // added.
         button.setEnabled(false);
         nameInput.addTextChangedListener(new TextWatcher()
         {
            public void afterTextChanged(Editable s) {}
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               String str = s.toString();
               if ((str != null) && (!str.equals(""))) {
              		button.setEnabled(true);
              		} else {
              			button.setEnabled(false);
              		}
              
            }
         });
         break;
         
      case 4: //delete:
         {
            AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(itemListener.activity, R.style.MyAlertDialogStyle);
            deleteDialogBuilder.setTitle(itemListener.activity.getResources().getString(R.string.delete));
            // The delete_desc string is formatted with the file name.
            deleteDialogBuilder.setMessage(String.format(itemListener.activity.getString(R.string.delete_desc), itemListener.activity.audioFiles[position].getName()));
            deleteDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                  dialog.dismiss();
               }
            });
            // Only the OK button runs DeleteListener; cancel just closes the dialog.
            deleteDialogBuilder.setPositiveButton(itemListener.activity.getResources().getString(android.R.string.ok), new DeleteListener(this));
          deleteDialogBuilder.create().show();
        } break;
           
      case 5:
         try
         {
        	 // The file path is mapped to media ids before the tag editor opens. Any failure there
        	 // is only logged.
        	 MediaUtils.startTagEditor(itemListener.activity, MediaUtils.getIdsForFilePaths(itemListener.activity, new String[] { itemListener.activity.audioFiles[position].getAbsolutePath()}));
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      // Closes the choice dialog after every handled case except a rename on a missing file.
      dialogInterface.dismiss();
   }
   
   
}
