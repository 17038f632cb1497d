/*
 * Adapts a list of MergeItem objects into rows that show each item's title and artist and have a
 * delete image. It inflates a row layout only when no recycled view is given, then keeps the
 * looked-up views in an ItemViewHolder tag. Each later bind reuses those views and attaches a
 * fresh click listener for that row's position.
 */
package cydano.fusionmaker.mp3cutter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.customclass.MergeItem;

public class MergeListAdapter extends ArrayAdapter<MergeItem>
{

    // ArrayList from MergeItem
    public MergeListAdapter(Context context, int textViewResourceId, ArrayList<MergeItem> objects)
    {
        // The resource ID goes to ArrayAdapter, but rows here come from getView below, which
        // inflates R.layout.mergeitem instead.
        super(context, textViewResourceId, objects);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        View v = convertView;

        if (v == null)
        {
            // Inflating Layout
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the row is inflated detached, so layout parameters from the list
            // are not applied to its root.
            v = inflater.inflate(R.layout.mergeitem, null);

            // Storing the holder in the view tag means findViewById runs once per inflated row,
            // not on every scroll.
            ItemViewHolder viewHolder = new ItemViewHolder();

            // Assigning the views in view holder
            viewHolder.artist = (TextView) v.findViewById(R.id.txt_artist);
            viewHolder.title = (TextView) v.findViewById(R.id.txt_title);
            viewHolder.image = (ImageView) v.findViewById(R.id.imageDel);

            // Set the view holder for reuse
            v.setTag(viewHolder);
        }

        // Get the view holder
        final ItemViewHolder holder = (ItemViewHolder) v.getTag();

        holder.title.setText(getItem(position).getStr_Title());
        holder.artist.setText(getItem(position).getStr_Artist());
        // Assigning button click performer and the respective position
        holder.image.setOnClickListener(new ItemClickListener(this, position));

        return v;
    }

}
