package app.mp3.tools;

/**
 * Declares no members.
 */
public interface Marker {
}
