/*
 * Supplies ItemTouchHelper with the drag rules for a card list. A long-press drag moves items up
 * and down in a list, and in all four directions when the layout is a grid. onMove reorders the
 * backing list and notifies the adapter, and the holder is told through ItemTouchHolder when a
 * drag starts and ends. The swipe direction flags are zero, so no item can be swiped away.
 */
package app.mp3.tools;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import app.filebrowser.DragCardAdapter;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public final DraggableAdapter adapter;

    public ItemTouchCallback(DraggableAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The second argument is the swipe flags; zero there turns swiping off whatever
        // isItemViewSwipeEnabled returns.
        return this.isGrid(recyclerView) ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) :
                makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never trade places, so a card can't be dropped onto
        // another kind of row.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The adapter must be a DragCardAdapter, otherwise this cast throws. The item is taken out
        // and put in again, as notifyItemMoved says, also for a grid's move across a row.
        DragCardAdapter dragCardAdapter = (DragCardAdapter) this.adapter;
        dragCardAdapter.items.add(toPosition, dragCardAdapter.items.remove(fromPosition));
        dragCardAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, drag or swipe, tells the holder it was picked up.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHolder) {
                ItemTouchHolder itemViewHolder = (ItemTouchHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores full opacity in case onChildDraw faded the view during a swipe.
        viewHolder.itemView.setAlpha(1.0f);
        // Rebinds the moved cards, so their delete buttons hold their new positions.
        recyclerView.getAdapter().notifyDataSetChanged();

        if (viewHolder instanceof ItemTouchHolder) {
            ItemTouchHolder itemViewHolder = (ItemTouchHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // while swiping, fade the item out as it moves sideways
        if (actionState == 1) {
            // Opacity drops linearly with distance: a dX of 100 on a 400-pixel-wide view gives 1 -
            // 0.25 = 0.75, and it reaches 0 at a full width.
            float alpha = 1.0F - Math.abs(dX) / (float)viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Other states use the helper's default drawing, which moves the dragged view.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    private boolean isGrid(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() instanceof GridLayoutManager;
    }
}
