package app.songs;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView.Adapter to encapsulate a Cursor that hold's onto the last cursor provided and allows us to change it on easily.
 *
 * @param <VH> The ViewHolder of the RecyclerView.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{

    public DataSetObserver dataSetObserver;
    private Context mContext;
    public Cursor cursor;
    /**
     * Set true whenever a non-null cursor is taken in and false when it is null; item count and
     * ids fall back to 0 while it is false.
     */
    public boolean dataValid;
    public int rowIdColumn;

    public CursorRecyclerAdapter(Context context, Cursor cursor)
    {
        mContext = context;
        this.cursor = cursor;
        dataValid = (this.cursor != null);
        // Here a cursor without an _id column gives -1, while swapCursor throws for the same case.
        rowIdColumn = (dataValid ? this.cursor.getColumnIndex("_id") : -1);
        // The observer is created even with no cursor so that swapCursor can register it on a
        // later cursor.
        dataSetObserver = new CursorChangeObserver(this, (byte) 0);
        if (this.cursor != null)
            this.cursor.registerDataSetObserver(dataSetObserver);
    }

    /*
    * Replace current cursor with new cursor that was changed.
    *
    * @param cursor the cursor to exchange.
    */
    public void changeCursor(Cursor cursor)
    {
        // swapCursor returns null for the same instance, so passing the current cursor again never
        // closes it.
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null)
        {
            oldCursor.close();
        }
    }


    /**
     * Returns the current set cursor.
     *
     * @return the current cursor
     */
    public Cursor getCursor()
    {
        return cursor;
    }

    @Override
    public int getItemCount()
    {
        if (dataValid && cursor != null)
        {
            return cursor.getCount();
        }
        else
            return 0;
    }

    /*
    * Get's the current Item ID at a specific position in the underlying data set.
    *
    * @param position to get the ID.
    * @return the ID associated with the item at the specified position
    */
    @Override
    public long getItemId(int position)
    {
        // moveToPosition is false for an out-of-range position, which gives id 0 instead of an
        // exception.
        if (dataValid && cursor != null && cursor.moveToPosition(position))
        {
            return cursor.getLong(rowIdColumn);
        }
        else
            return 0;
    }

    /**
     * Moves the cursor to the given position and binds the holder to it.
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        if (!dataValid)
            throw new IllegalStateException("this should only be called when the cursor is valid");

        // The subclass bind reads from the cursor's current row, so the cursor must be moved there
        // first.
        if (!cursor.moveToPosition(position))
        {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        onBindViewHolder(holder, cursor);
    }


    /**
     * Binds the holder to the row the cursor currently points at.
     *
     * @param holder
     * @param cursor
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    /**
     * Always enables stable ids; the argument is ignored.
     *
     * @param hasStableIds
     */
    @Override
    public void setHasStableIds(boolean hasStableIds)
    {
        // Ids come from the _id column, so stable ids are turned on whatever the caller passes.
        super.setHasStableIds(true);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     *
     * @return Returns the previously set Cursor, or null if there was not one. If the given new Cursor is the same instance is the previously set Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor)
    {
        if (newCursor == cursor)
        {
            return null;
        }
        Cursor oldCursor = cursor;
        // Unregister first so that changes on the old cursor no longer reach this adapter.
        if (oldCursor != null && dataSetObserver != null)
            oldCursor.unregisterDataSetObserver(dataSetObserver);
        cursor = newCursor;
        if (cursor != null)
        {
            if (dataSetObserver != null)
                cursor.registerDataSetObserver(dataSetObserver);
            // Throws IllegalArgumentException if the new cursor lacks _id; cursor has already
            // been replaced and observed at that point.
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        }
        else
        {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;

    }
}
