/*
 * Reports a View's rectangle and center point in window coordinates.
 */
package view.bounds;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewBoundsProvider implements BoundsProvider {
    public final View view;

    public ViewBoundsProvider(View view) {
        this.view = view;
    }

    @Override
    public Rect getBounds() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Uses the measured size, e.g. a view at (100, 200) measured 50 by 30 gives Rect(100, 200,
        // 150, 230).
        return new Rect(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    @Override
    public Point getCenter() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Uses the laid-out width and height, e.g. a view at (100, 200) sized 50 by 30 gives
        // Point(125, 215).
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
