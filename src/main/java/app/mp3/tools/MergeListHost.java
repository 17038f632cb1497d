package app.mp3.tools;

/**
 * The host of the merge list cards.
 */
public interface MergeListHost {
    void onItemsUpdated();
}
