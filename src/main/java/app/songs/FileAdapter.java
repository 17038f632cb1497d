/*
 * RecyclerView adapter over a plain array of path strings. The entry "..." stands for the parent
 * folder and gets a folder icon and no menu; a directory path also gets the folder icon, and any
 * other path gets the music icon. Selection is a list of positions owned by the caller and only
 * read here to tint rows. Menu taps go to a listener that can be set after construction and is
 * checked for null on each tap.
 */
package app.songs;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import cydano.fusionmaker.mp3cutter.R;

/**
 * Rows of the folder browser: "..." for the parent, then folders and audio files by path.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    public String[] displayedPaths;
    /**
     * Holds positions rather than paths, so a tint follows the row index; a null list turns
     * tinting off.
     */
    public ArrayList<Integer> selectedPositions;
    public FileAdapterListener listener;

    public interface FileAdapterListener {
        void showItemMenu(View row, int position);
    }

    public FileAdapter(String[] displayedPaths, ArrayList<Integer> selectedPositions) {
        this.displayedPaths = displayedPaths;
        this.selectedPositions = selectedPositions;
    }

    @Override
    public int getItemCount() {
        return displayedPaths == null ? 0 : displayedPaths.length;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file, parent, false));
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        String path = displayedPaths[position];
        boolean parentRow = "...".equals(path);
        // A null entry binds as blank text with the music icon instead of failing.
        File file = path == null ? null : new File(path);
        holder.title.setText(parentRow || file == null ? path : file.getName());
        holder.icon.setImageResource(parentRow || (file != null && file.isDirectory()) ? R.drawable.ic_dir_tab : R.drawable.ic_music_tab);
        holder.itemView.setBackgroundColor(selectedPositions != null && selectedPositions.contains(position) ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
        holder.menu.setVisibility(parentRow ? View.INVISIBLE : View.VISIBLE);
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time because the holder may have been rebound
                // or moved since it was bound; while the layout is updating it can be NO_POSITION
                // (-1), and that value is passed on as it is.
                if (listener != null) listener.showItemMenu(holder.itemView, holder.getAdapterPosition());
            }
        });
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final ImageView menu;

        public FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_thumb);
            title = itemView.findViewById(R.id.txt_title);
            menu = itemView.findViewById(R.id.img_menu);
        }
    }
}
