/*
 * Handles a tap on a card's delete button by removing the item at its bound position from the
 * adapter's list and notifying the RecyclerView. Once the list is empty, it reports null to the
 * adapter's MergeListener.
 */
package app.filebrowser;

import android.view.View;

public class DeleteClickListener implements View.OnClickListener {
	public final DragCardAdapter adapter;
	public final int position;

	public DeleteClickListener(DragCardAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		try
			{
				adapter.items.remove(position);
				adapter.notifyItemRemoved(position);
				adapter.notifyItemRangeChanged(position, adapter.items.size());
			} catch (Exception e) {
			e.printStackTrace();
		}
		if(adapter.items.size()==0)
			adapter.listener.onMergeItem(null);
	}
}
