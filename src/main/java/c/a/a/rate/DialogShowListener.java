/*
 * Show handler for the rating dialog. It recolours both buttons and replaces their click handlers,
 * so the dialog closes only where dismiss is called explicitly. Both buttons read the shared
 * static TextCodec.ratingBar. On the positive button a rating above 3 opens the store page, 0
 * shows a hint and keeps the dialog open, and any other rating gets a thank-you toast. Every path
 * that dismisses the dialog first calls TextCodec.setDontShowAgain(context, false).
 */
package c.a.a.rate;

import app.ui.TextCodec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Iterator;

import cydano.fusionmaker.mp3cutter.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {

  public final AlertDialog dialog;
  public final Context context;

  public DialogShowListener(AlertDialog dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    // Dialog buttons exist only once the dialog is shown, hence the lookup here.
    final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    positiveButton.setTextColor(context.getResources().getColor(R.color.lightwhite));
    final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    negativeButton.setTextColor(context.getResources().getColor(R.color.lightwhite));

    // Replacing the button's listener bypasses AlertDialog's automatic dismiss, so the dismiss
    // here is needed.
    negativeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextCodec.setDontShowAgain(context, false);
        dialog.dismiss();
      }
    });
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rating is a float, so 3.5 and 4.0 open the store while 3.0 falls to the thank-you
        // branch.
        if (TextCodec.ratingBar.getRating() > 3) {
          try {
            String packageName = context.getPackageName();
            // The intent points to the Play Store web page for this package; a null package name
            // leaves its data null.
            Intent intent = new Intent(
                Intent.ACTION_VIEW,
                packageName == null
                    ? null
                    : Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                        + packageName));
            boolean playStoreInstalled = false;
            // Scans installed apps for com.android.vending. If it is found, the intent is pinned
            // to that app; otherwise any handler of the URL may open it.
            Iterator iterator =
                context
                    .getPackageManager()
                    .getInstalledApplications(0)
                    .iterator();
            do {
              if (!iterator.hasNext()) {
                break;
              }
              if (((ApplicationInfo) iterator.next()).packageName.equals("com.android.vending")) {
                playStoreInstalled = true;
                break;
              }
            } while (true);
            if (playStoreInstalled) {
              intent.setPackage("com.android.vending");
            }
            // A launch failure is only printed; the dialog is still dismissed after the catch.
            context.startActivity(intent);
          } catch (Exception exception) {
            exception.printStackTrace();
          }
          TextCodec.setDontShowAgain(context, false);
          dialog.dismiss();
        } else if (TextCodec.ratingBar.getRating() == 0) {
          Toast.makeText(context, R.string.clickstar, Toast.LENGTH_SHORT)
              .show();
        } else {
          Toast.makeText(
              context, R.string.thanksrating, Toast.LENGTH_SHORT)
              .show();
          TextCodec.setDontShowAgain(context, false);
          dialog.dismiss();
        }
      }
    });
  }
}
