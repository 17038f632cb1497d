/*
 * Routes taps and long presses on RecyclerView items to listener interfaces, along with the item's
 * adapter position. One instance is stored as a tag on the RecyclerView, so get returns it rather
 * than making another. The constructor stores itself there and registers an attach listener that
 * gives each newly attached child the shared click and long-click listeners. Listeners must be set
 * before children attach, because views already attached are only wired again when they are
 * reattached.
 */
package app.mp3.tools;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cydano.fusionmaker.mp3cutter.R;

public class ItemClickSupport {
    public final RecyclerView recyclerView;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int i, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int i, View view);
    }

    public static ItemClickSupport get(RecyclerView recyclerView) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        return itemClickSupport == null ? new ItemClickSupport(recyclerView) : itemClickSupport;
    }

    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // The position comes from the view's holder at click time and can be
                // RecyclerView.NO_POSITION while the adapter is updating.
                onItemClickListener.onItemClicked(recyclerView, recyclerView.getChildViewHolder(view).getAdapterPosition(), view);
            }
        }
    };
    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                return onItemLongClickListener.onItemLongClicked(recyclerView, recyclerView.getChildViewHolder(view).getAdapterPosition(), view);
            }
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        }
    };
    public final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        public void onChildViewAttachedToWindow(View view) {
            if (onItemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (onItemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        public void onChildViewDetachedFromWindow(View view) {
        }
    };
}
