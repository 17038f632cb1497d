/*
 * RecyclerView adapter over a cursor of songs that fills each row with title, subtitle, formatted
 * duration and album art. Rows whose cursor position is in selectedPositions are highlighted, and
 * each row's menu and add buttons are wired to actions. The buttons ignore the cursor passed to
 * onBindViewHolder. On click they ask listener for the row at the holder's current adapter
 * position, so listener must be set, and be a TrackListFragment, before any click.
 */
package app.songs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.audio.util.MediaUtils;
import app.filebrowser.SongMenuClickListener;
import app.filebrowser.TrackListFragment;
import app.media.MediaItem;

import cydano.fusionmaker.mp3cutter.R;

public class SongListAdapter extends CursorRecyclerAdapter<SongListAdapter.SongViewHolder> {

    /**
     * List shared with the caller; it is read only at bind time, so changes show after a row is
     * rebound.
     */
    public final ArrayList<Integer> selectedPositions;
    public ItemListener listener;
    public final Context context;
    public int highlightColor = Color.parseColor("#1DA8D1");

    public SongListAdapter(Context context, Cursor cursor, ArrayList<Integer> selectedPositions) {
        super(context, null);
        this.context = context;
        this.selectedPositions = selectedPositions;
    }

    public interface ItemListener {
        Cursor getCursorAt(int position);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_song, viewGroup, false);
        SongViewHolder holder = new SongViewHolder(itemView);
        return holder;
    }

    /**
     * Binds the row of MediaUtils.PROJECTION the cursor points at.
     */
    @Override
    public void onBindViewHolder(final SongViewHolder holder, Cursor cursor) {
        // Columns by index: 1 title, 2 subtitle, 3 the id appended to the album art URI, 4
        // duration in ms; the click handlers also read 0 as a long and 5 as a string.
        holder.title.setText(cursor.getString(1));
        holder.subtitle.setText(cursor.getString(2));
        holder.duration.setText(MediaUtils.formatDurationMs(context, cursor.getLong(4)));
        // The placeholder is set first so a recycled row does not keep the previous song's art
        // while the loader fetches the new one.
        holder.thumb.setImageResource(R.drawable.ic_music_tab);
        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + cursor.getLong(3), holder.thumb);
        // Example: with selectedPositions [0, 3], rows at cursor positions 0 and 3 get
        // highlightColor and all others turn transparent, which also clears a highlight left on a
        // recycled view.
        holder.itemView.setBackgroundColor(selectedPositions.contains(cursor.getPosition()) ? highlightColor : Color.TRANSPARENT);
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so the action targets the row shown now even
                // if items moved after binding; a null cursor ends the click.
                Cursor row = listener.getCursorAt(holder.getAdapterPosition());
                if (row == null) return;
                PopupMenu popupMenu = new PopupMenu(context, holder.menu);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu_songs, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new SongMenuClickListener((TrackListFragment) listener, row.getLong(0), row.getString(5)));
                popupMenu.show();
            }
        });
        holder.addToMerger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the menu button; the MediaItem is built from columns 1, 2 and 5
                // of that row.
                Cursor row = listener.getCursorAt(holder.getAdapterPosition());
                if (row == null) return;
                ((TrackListFragment) listener).callback.onMergeItem(new MediaItem(row.getString(1), row.getString(2), row.getString(5)));
            }
        });
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {

        public SongViewHolder(View v) {
            super(v);
        }

        /**
         * Field initializers run after super(v) has set itemView, so each view is looked up once
         * per holder.
         */
        public final ImageView thumbBackground = itemView.findViewById(R.id.img_thumb_bg);
        public final TextView title = itemView.findViewById(R.id.txt_title);
        public final TextView subtitle = itemView.findViewById(R.id.txt_subtitle);
        public final TextView duration = itemView.findViewById(R.id.txt_dur);
        public final ImageView thumb = itemView.findViewById(R.id.img_thumb);
        public final ImageView menu = itemView.findViewById(R.id.img_menu);
        public final ImageView addToMerger = itemView.findViewById(R.id.img_add_merger);
    }
}
