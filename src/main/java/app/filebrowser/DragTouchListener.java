/*
 * Starts a drag of its card as soon as a finger goes down on the drag handle, through the
 * touchHelper of the host, which must be an ActivityHome. It returns false, so the touch event is
 * not consumed.
 */
package app.filebrowser;

import android.view.MotionEvent;
import android.view.View;

import cydano.fusionmaker.mp3cutter.ActivityHome;

public class DragTouchListener implements View.OnTouchListener {

	public final DragCardAdapter adapter;
	public final DragCardAdapter.CardViewHolder holder;

	public DragTouchListener(DragCardAdapter dragCardAdapter, DragCardAdapter.CardViewHolder holder){
		this.adapter = dragCardAdapter;
		this.holder = holder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				((ActivityHome)adapter.host).touchHelper.startDrag(holder);
				break;
		}
		return false;
	}
}
