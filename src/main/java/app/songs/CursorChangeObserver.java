package app.songs;

import android.database.DataSetObserver;

/**
 * Keeps a CursorRecyclerAdapter in step with its cursor: a change redraws the rows, an
 * invalidated cursor leaves the adapter with no rows.
 */
public class CursorChangeObserver extends DataSetObserver {
    public final CursorRecyclerAdapter adapter;

    public CursorChangeObserver(CursorRecyclerAdapter adapter, byte unused) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.dataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.dataValid = false;
        adapter.notifyDataSetChanged();
    }
}
