package c.a.a.listener;

import app.media.MediaItem;

public interface RatingListener {

  /**
   * Callback that receives a MediaItem as the rating result.
   */
  void onRatingResult(MediaItem rating);
}
