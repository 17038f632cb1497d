package c.a.a.listener;

import app.media.MediaItem;

public interface MergeListener {

  /**
   * Adds the item to the merge list; null reports that the list has been emptied.
   */
  void onMergeItem(MediaItem item);
}
