/*
 * Click handler for dialog buttons that closes its dialog, whichever button was pressed.
 */
package app.audio.util;

import android.content.DialogInterface;

// Dismisses the dialog
public final class DismissListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
