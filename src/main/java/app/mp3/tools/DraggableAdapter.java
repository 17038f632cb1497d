package app.mp3.tools;

/**
 * An adapter whose rows ItemTouchCallback reorders by dragging.
 */
public interface DraggableAdapter {
}
