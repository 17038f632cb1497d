package app.songs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cydano.fusionmaker.mp3cutter.R;

public class SongListAdapter extends CursorRecyclerAdapter {

    public final ArrayList<Integer> selectedPositions;
    public ItemListener listener;
    public final Context context;
    /**
     * Parsed once per adapter; parseColor throws IllegalArgumentException on a malformed string.
     */
    public int highlightColor = Color.parseColor("#1DA8D1");

    /**
     * The cursor argument is not passed on; the adapter starts with no cursor. selectedPositions
     * is stored as given, so the caller's list and this adapter share it.
     */
    public SongListAdapter(Context context, Cursor cursor, ArrayList<Integer> selectedPositions) {
        super(context, null);
        this.context = context;
        this.selectedPositions = selectedPositions;
    }

    public interface ItemListener { }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_song, viewGroup, false);
        RecyclerView.ViewHolder holder = new SongViewHolder(itemView);
        return holder;
    }

    /**
     * Holds the row's child views so binding does not repeat findViewById.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {

        public SongViewHolder(View v) {
            super(v);
        }

        /**
         * Field initializers run after super(v), so itemView is already set when these lookups
         * run.
         */
        public final ImageView thumbBackground = (ImageView) itemView.findViewById(R.id.img_thumb_bg);
        public final TextView title = (TextView) itemView.findViewById(R.id.txt_title);
        public final TextView subtitle = (TextView) itemView.findViewById(R.id.txt_subtitle);
        public final TextView duration = (TextView) itemView.findViewById(R.id.txt_dur);
        public final ImageView thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
        public final ImageView menu = (ImageView) itemView.findViewById(R.id.img_menu);
        public final ImageView addToMerger = (ImageView) itemView.findViewById(R.id.img_add_merger);
    }
}
