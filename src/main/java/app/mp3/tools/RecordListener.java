/*
 * Callbacks for when a recording starts and when it stops.
 */
package app.mp3.tools;

public interface RecordListener {
    void onRecordStarted();

    void onRecordStopped();
}
