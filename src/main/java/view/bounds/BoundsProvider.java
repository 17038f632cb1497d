package view.bounds;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Supplies a rectangle and a center point for some on-screen element.
 */
public interface BoundsProvider {

    Rect getBounds();

    Point getCenter();

}
