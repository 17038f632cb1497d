/*
 * Holds the settings and shared state for one recording; loading the class loads the native
 * mp3lame library.
 */
package app.mp3.tools;

import android.os.Handler;

import java.io.File;
import java.security.InvalidParameterException;

public class RecordConfig {
    static {
        System.loadLibrary("mp3lame");
    }

    public String outputPath;
    public int sampleRate;
    /**
     * Volatile, so the recording thread and the UI see each other's changes.
     */
    public volatile boolean recording = false;
    public volatile boolean paused = false;
    public Handler handler;

    public RecordConfig(String deviceStorage, String outputFileName, int sampleRate) {
        if (sampleRate <= 0) {
            throw new InvalidParameterException(
                    "Invalid sample rate specified.");
        }
        // outputPath is the name as given; deviceStorage is only created, not joined to it.
        this.outputPath = outputFileName;
        if (!new File(deviceStorage).exists()) {
            new File(deviceStorage).mkdirs();
        }
        this.sampleRate = sampleRate;
    }
}
