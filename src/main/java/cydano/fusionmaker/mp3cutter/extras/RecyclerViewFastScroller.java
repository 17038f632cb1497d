/*
 * Shows a drag handle and a position bubble beside a RecyclerView and keeps them in step with the
 * list in both directions. setViews inflates the layout and finds the bubble and the handle.
 * setRecyclerView hooks a scroll listener that moves the handle to the list's scroll fraction. A
 * touch on or right of the handle selects it, moves it to the finger and jumps the list to the
 * matching row, whose 1-based number the bubble shows. Both paths share the handle's selected
 * state, so list scrolling does not move the handle while the user drags it.
 */
package cydano.fusionmaker.mp3cutter.extras;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle beside a RecyclerView that follows its scrolling and scrolls it when dragged, with a
 * bubble showing the row reached.
 */
public class RecyclerViewFastScroller extends LinearLayout {
    public TextView bubble;
    public View handle;
    public RecyclerView recyclerView;
    public int viewHeight;

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clipping is off so the children may draw outside their own bounds.
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Must run before touches or scrolls matter; until then handle is null and both paths do
     * nothing.
     */
    public void setViews(int layoutId, int bubbleId, int handleId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        bubble = findViewById(bubbleId);
        handle = findViewById(handleId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Skipped while the user drags the handle, so the scrolls caused by scrollTo do
                // not pull it away from the finger.
                if (handle == null || handle.isSelected()) return;
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                // Fraction of the scroll done. Offset 750 of range 2000-500=1500 gives 0.5, which
                // centres the handle at half the height; a list that cannot scroll gives 0.
                float proportion = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
                setPosition(viewHeight * proportion);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height used to map between the handle's position and the list's position.
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null || recyclerView == null) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press left of the handle is not taken, so it reaches the views below.
                if (event.getX() < handle.getX()) return false;
                handle.setSelected(true);
                // No break: the press falls through to the move case, so the handle and the list
                // jump to the finger at once.
                bubble.setVisibility(VISIBLE);
            case MotionEvent.ACTION_MOVE:
                setPosition(event.getY());
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void scrollTo(float y) {
        int itemCount = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (itemCount == 0 || viewHeight == 0) return;
        // Maps the finger's height to a row. In a 1000-pixel view over 50 items, y 500 gives row
        // 25, shown as 26; y 1000 gives 50, which is clamped to 49.
        int target = Math.max(0, Math.min(itemCount - 1, (int) (y / viewHeight * itemCount)));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
        bubble.setText(String.valueOf(target + 1));
    }

    public void setPosition(float y) {
        if (handle == null) return;
        // Centres the handle on y, kept inside the view. With height 1000 and a 100-pixel handle,
        // y 30 gives 0 and y 980 gives 900.
        float handleY = Math.max(0, Math.min(viewHeight - handle.getHeight(), y - handle.getHeight() / 2f));
        handle.setY(handleY);
        // The bubble's top follows the handle's top, clamped so the bubble stays inside the view.
        bubble.setY(Math.max(0, Math.min(viewHeight - bubble.getHeight(), handleY)));
    }
}
