package app.mp3.tools;

/**
 * The host of the merge list cards.
 */
public interface Marker {
    void onItemsUpdated();
}
