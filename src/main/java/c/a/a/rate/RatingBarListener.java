/*
 * Rating-change handler that sets the shared TextCodec.rateText label. The new rating chooses the
 * message. The rating read back from TextCodec.ratingBar chooses the colour: yellow at 4 or more,
 * red above 0, white at 0.
 */
package c.a.a.rate;

import app.ui.TextCodec;

import android.content.Context;
import android.graphics.Color;
import android.widget.RatingBar;

import cydano.fusionmaker.mp3cutter.R;

public final class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
  public final Context context;

  public RatingBarListener(Context context) {
    this.context = context;
  }

  @Override
  public void onRatingChanged(RatingBar ratingBar, float i, boolean fromUser) {
    // The cast truncates, so 3.5 selects case 3; any value outside 0 to 5 leaves the text as it
    // was.
    switch ((int) i) {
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
    // The colour comes from TextCodec.ratingBar rather than the ratingBar argument, so it only
    // matches the text when this listener is attached to that same bar.
    if (TextCodec.ratingBar.getRating() >= 4) {
      TextCodec.rateText.setTextColor(Color.YELLOW);
    } else if (TextCodec.ratingBar.getRating() > 0) {
      TextCodec.rateText.setTextColor(Color.RED);
    } else {
      TextCodec.rateText.setTextColor(Color.WHITE);
    }
  }
}
