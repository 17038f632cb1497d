/*
 * Adapter for a reorderable list of MediaItem cards, each showing a name and a label. Binding
 * gives each card a DragTouchListener on its handle and a DeleteClickListener for its position.
 * Both listeners reach back into this adapter's public fields: items for removal, host for
 * starting a drag, and listener for the empty-list report. The list is held as the reference
 * passed in, so removals change the caller's list object.
 */
package app.filebrowser;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.media.MediaItem;
import app.mp3.tools.DraggableAdapter;
import app.mp3.tools.ItemTouchHolder;
import app.mp3.tools.MergeListHost;
import c.a.a.listener.MergeListener;
import cydano.fusionmaker.mp3cutter.R;

public class DragCardAdapter extends RecyclerView.Adapter implements DraggableAdapter {
	public final MergeListHost host;
	public List<MediaItem> items;
	public MergeListener listener;
	
	public DragCardAdapter(Context context, MergeListHost host,List<MediaItem> items) {
		this.host = host;
		this.items = items;
		try {
			// The context must implement MergeListener, or construction throws
			// ClassCastException. It receives null once the last card is deleted.
			this.listener = (MergeListener) context;
        	} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement TextClicked");
			}
    		}

	@Override
	public int getItemCount() {
		return items.size();
		}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {	
		CardViewHolder h= (CardViewHolder) holder;
		h.titleView.setText(items.get(pos).name);
		h.artistView.setText(items.get(pos).label);
		h.dragHandle.setOnTouchListener(new DragTouchListener(this,h));
		// The position is captured at bind time. After a removal, notifyItemRangeChanged in
		// DeleteClickListener rebinds the shifted rows so they get listeners with their new
		// positions.
		h.deleteButton.setOnClickListener(new DeleteClickListener(this,pos));
		}

	@Override
    	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.drag_card_item,parent, false);
		return new CardViewHolder(view);
    	}

	public static class CardViewHolder extends RecyclerView.ViewHolder implements ItemTouchHolder {

		public final TextView titleView;
		public final ImageView dragHandle;
		public final TextView artistView;
		public final ImageView deleteButton;

		public CardViewHolder(View itemView) {
			super(itemView);
			this.titleView = itemView.findViewById(R.id.txt_title);
			this.dragHandle = itemView.findViewById(R.id.drag_handle);
			this.artistView = itemView.findViewById(R.id.txt_artist);
			this.deleteButton = itemView.findViewById(R.id.img_delete);
			}

		/**
		 * Called through ItemTouchHolder to highlight the card in light gray. onItemClear sets the
		 * background color back to 0, which is fully transparent.
		 */
		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
			}

		@Override
		public void onItemClear() { itemView.setBackgroundColor(0); }
		}
	}
