package app.audio;

/**
 * The editor's playback state shared with PlaybackCompletionListener.
 */
public class PlaybackState {
    // Wall-clock time of the last playback completion, 0 before any.
    public static long lastCompletionTime;
}
