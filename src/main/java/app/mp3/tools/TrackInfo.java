/*
 * Holds one audio track's tag text, file, duration, bitrate, sample rate and path, all fixed in
 * the constructor.
 */
package app.mp3.tools;

import java.io.File;

public class TrackInfo {

    public final String title;
    public final String artist;
    public final String album;
    public final File file;
    public final String genre;
    public final long duration;
    public final int bitrate;
    public final int sampleRate;

    /**
     * Kept apart from file; the constructor does not check that the two agree.
     */
    public final String path;

    public TrackInfo(String title, String artist, String album, File file, String genre, long duration, int bitrate, int sampleRate, String path) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.file = file;
        this.genre = genre;
        this.duration = duration;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.path = path;
    }
}
