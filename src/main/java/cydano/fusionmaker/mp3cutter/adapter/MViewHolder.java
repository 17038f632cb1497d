/*
 * Holds the title and artist text views and the card of one merge-list row, looked up once when
 * the row view is created.
 */
package cydano.fusionmaker.mp3cutter.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.customclass.MergeItem;

public class MViewHolder extends RecyclerView.ViewHolder
{
    public TextView txt_title, txt_artist;
    public CardView carView;
    /**
     * The constructor never sets this, so it stays null until some other code assigns it.
     */
    public MergeItem mergeItem;

    public MViewHolder(View itemView)
    {
        super(itemView);
        txt_title = itemView.findViewById(R.id.txt_title);
        txt_artist = itemView.findViewById(R.id.txt_artist);
        carView = itemView.findViewById(R.id.carView);
    }
}
