/*
 * Touch handler with the same text and colour mapping as RatingBarListener. Both the message and
 * the colour come from the rating TextCodec.ratingBar holds when the touch event arrives.
 */
package c.a.a.rate;

import app.ui.TextCodec;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import cydano.fusionmaker.mp3cutter.R;

public final class RatingTouchListener implements View.OnTouchListener {
  public final Context context;

  public RatingTouchListener(Context context) {
    this.context = context;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The cast truncates the float rating, so 4.5 shows the case 4 text; values outside 0 to 5
    // leave the text unchanged.
    switch ((int) TextCodec.ratingBar.getRating()) {
      case 0: {
        TextCodec.rateText.setText(R.string.rate_us);
        break;
      }
      case 1: {
        TextCodec.rateText.setText(context.getString(R.string.hate) + " !");
        break;
      }
      case 2: {
        TextCodec.rateText.setText(context.getString(R.string.rate_dialog_no) + " !");
        break;
      }
      case 3: {
        TextCodec.rateText.setText(context.getString(R.string.notliked) + " !");
        break;
      }
      case 4: {
        TextCodec.rateText.setText(context.getString(R.string.itsokey) + " !");
        break;
      }
      case 5: {
        TextCodec.rateText.setText(context.getString(R.string.lovedit) + " !");
        break;
      }
    }
    if (TextCodec.ratingBar.getRating() >= 4) {
      TextCodec.rateText.setTextColor(Color.YELLOW);
    } else if (TextCodec.ratingBar.getRating() > 0) {
      TextCodec.rateText.setTextColor(Color.RED);
    } else {
      TextCodec.rateText.setTextColor(Color.WHITE);
    }
    // Returning false leaves the event unconsumed, so the touched view still handles the touch
    // itself.
    return false;
  }
}
