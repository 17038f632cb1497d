/*
 * Records in PlaybackState.lastCompletionTime the wall-clock time, in milliseconds, at which a
 * MediaPlayer finishes playing.
 */
package app.audio;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements
        MediaPlayer.OnCompletionListener {

    @Override
    public synchronized void onCompletion(MediaPlayer player) {
        PlaybackState.lastCompletionTime = System.currentTimeMillis();
    }
}
