/*
 * RecyclerView adapter over a File array that reuses SongListAdapter's row holder and layout. The
 * selection is a caller-owned list of positions that both tints rows and decides what
 * getSelectedPaths returns. Each row has two buttons that report to one listener: the add button
 * as onItemClick and the menu as onItemLongClick.
 */
package app.songs;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import cydano.fusionmaker.mp3cutter.R;

/**
 * Rows of the scanned output files; the add button and the row menu go to the click listener.
 */
public class FileListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {
    public File[] files;
    /**
     * This list must not be null, because onBindViewHolder and getSelectedPaths read it without a
     * check.
     */
    public final ArrayList<Integer> selectedPositions;
    public ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(View row, int position);

        void onItemLongClick(View row, int position);
    }

    public FileListAdapter(File[] files, ArrayList<Integer> selectedPositions) {
        this.files = files;
        this.selectedPositions = selectedPositions;
    }

    public File getItem(int position) {
        // Returns null when the array is null or the position falls outside 0..length-1; for
        // example, position 5 in a five-file array gives null.
        return files == null || position < 0 || position >= files.length ? null : files[position];
    }

    public String[] getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int position : selectedPositions) {
            // Positions past the end of the array are skipped instead of throwing; paths keep the
            // list's order, and a position listed twice gives its path twice.
            if (getItem(position) != null) paths.add(files[position].getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.length;
    }

    @Override
    public SongListAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongListAdapter.SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongListAdapter.SongViewHolder holder, int position) {
        holder.title.setText(files[position].getName());
        holder.thumb.setImageResource(R.drawable.ic_music_tab);
        holder.itemView.setBackgroundColor(selectedPositions.contains(position) ? Color.parseColor("#1DA8D1") : Color.TRANSPARENT);
        holder.addToMerger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        });
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button reports through onItemLongClick even though it is a plain tap.
                if (clickListener != null) clickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
            }
        });
    }
}
