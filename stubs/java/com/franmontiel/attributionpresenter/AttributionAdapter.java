/* Stand-in for the attribution presenter library (not served): the list adapter of the licences
 * dialog, one row per attribution with its name, copyright, licences and link. */
package com.franmontiel.attributionpresenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.franmontiel.attributionpresenter.entities.Attribution;

import cydano.fusionmaker.mp3cutter.R;

public class AttributionAdapter extends BaseAdapter {
    private final List<Attribution> attributions;
    private final int itemLayout;
    private final int licenseLayout;

    /**
     * The two listener arguments are ignored, so tapping a row or a licence does nothing in this
     * stub, whereas the library's adapter hands such taps to the listeners it is given.
     */
    public AttributionAdapter(Collection<Attribution> attributions, int itemLayout, int licenseLayout, Object itemListener, Object licenseListener) {
        this.attributions = new ArrayList<>(attributions);
        this.itemLayout = itemLayout;
        this.licenseLayout = licenseLayout;
    }

    @Override
    public int getCount() {
        return attributions.size();
    }

    @Override
    public Attribution getItem(int position) {
        return attributions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(itemLayout, parent, false);
        Attribution attribution = getItem(position);
        ((TextView) view.findViewById(R.id.attribution_name)).setText(attribution.name);
        ((TextView) view.findViewById(R.id.attribution_copyright)).setText(android.text.TextUtils.join("\n", attribution.copyrightNotices));
        LinearLayout licenses = view.findViewById(R.id.attribution_licenses);
        for (String license : attribution.licenses) {
            TextView licenseView = (TextView) inflater.inflate(licenseLayout, licenses, false);
            licenseView.setText(license);
            licenses.addView(licenseView);
        }
        ((TextView) view.findViewById(R.id.attribution_website)).setText(attribution.website);
        return view;
    }
}
