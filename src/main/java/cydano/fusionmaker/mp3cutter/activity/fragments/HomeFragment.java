/*
 * Hosts a three-page ViewPager (all tracks, trimmed, merged) with a matching row of tab buttons,
 * plus a sliding layer that holds a drag-sortable list of items queued for merging. onCreateView
 * builds the pages, creates the output folders and wires every listener. Search text and resets go
 * to whichever child page is visible, chosen by the static currentTab. previewSlider opens the
 * layer and appends to mergeItems, the list the merge adapter shows. writeMergeList turns a list
 * into a text file of quoted paths, and appendTimestamp builds time-stamped names.
 */
package cydano.fusionmaker.mp3cutter.activity.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mobeta.android.dslv.DragSortListView;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import mp3.cutter.ringtone.maker.trimmer.GlobelData;

import cydano.fusionmaker.mp3cutter.adapter.MergeListAdapter;
import cydano.fusionmaker.mp3cutter.customclass.MergeItem;

public class HomeFragment
        extends Fragment {
    /**
     * Static, so every instance shares it. The values 0, 1 and 2 match the page order tracks,
     * trimmed, merged that onCreateView sets up.
     */
    static int currentTab = 0;
    /**
     * The same list backs mergeAdapter: items added here appear in the drag list once the adapter
     * is notified.
     */
    ArrayList<MergeItem> mergeItems;
    HomePagerAdapter pagerAdapter;
    SlidingLayer slidingLayer;
    MergeListAdapter mergeAdapter;
    /**
     * Set by writeMergeList to the list file's path, or null when the last write failed.
     */
    String mergeListPath;
    private Handler handler;
    ViewPager viewPager;
    private ProgressDialog progressDialog;
    private Fragment currentFragment;
    private String outputPath = null;
    Button tracksButton;
    Button trimmedButton;
    Button mergedButton;
    ImageView slideButton;
    ImageView saveButton;
    DragSortListView dragList;

    // appends the current date and time (PST) to the given prefix
    static String appendTimestamp(String prefix) {
        // HH is the 24-hour clock, so 01:05:09 and 13:05:09 end in "01-05-09" and "13-05-09".
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // The zone is looked up by the ID "PST", so the stamp does not depend on the device's
        // zone. Every field is zero-padded to a fixed width, so names with the same prefix sort by
        // time.
        format.setTimeZone(TimeZone.getTimeZone("PST"));
        return prefix + format.format(new Date());
    }

    // writes one "file '<path>'" line per item into the hidden merge list file
    static void writeMergeList(HomeFragment fragment, ArrayList list) {
        try {
            // The list always goes to the same hidden file, so each call replaces the previous
            // list.
            fragment.mergeListPath = Environment.getExternalStorageDirectory() + "/FusionMaker/.mergelist.txt";
            File file = new File(fragment.mergeListPath);
            // createNewFile does nothing when the file already exists. The FileWriter then
            // truncates it, so no old lines survive, and an empty list leaves an empty file.
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                for (int index = 0; index < list.size(); index++) {
                    // The path is URL-decoded, so percent escapes become literal characters and a
                    // "+" becomes a space; then each quote in it is written as '\'' for ffmpeg.
                    bufferedWriter.write("file '" + URLDecoder.decode(((MergeItem) list.get(index)).getStr_Path(), "UTF-8").replace("'", "'\\''") + "'");
                    bufferedWriter.newLine();
                }
            } finally {
                // Closing in finally releases the file even when a write throws. The exception
                // then reaches the catch below.
                bufferedWriter.close();
            }
        } catch (Exception exception) {
            // Catches everything, including the IllegalArgumentException URLDecoder raises on a
            // malformed % escape, so one bad path aborts the whole list.
            System.out.println(exception);
            // A failed write hands on no list: the partial file is removed and the path cleared.
            if (fragment.mergeListPath != null) new File(fragment.mergeListPath).delete();
            fragment.mergeListPath = null;
        }
    }

    /**
     * Resets the colour and icon of all three buttons, not only the chosen one, so no highlight
     * from an earlier tab survives. The chosen button gets the second colour resource and the
     * other two get the first.
     */
    static void selectTracksTab(HomeFragment fragment) {
        fragment.mergedButton.setBackgroundColor(fragment.getResources().getColor(2131427356));
        fragment.trimmedButton.setBackgroundColor(fragment.getResources().getColor(2131427356));
        fragment.tracksButton.setBackgroundColor(fragment.getResources().getColor(2131427357));
        fragment.mergedButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837598, 0, 0);
        fragment.trimmedButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837600, 0, 0);
        fragment.tracksButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837597, 0, 0);
    }

    /**
     * Same reset as selectTracksTab, with the trimmed button taking the highlight colour.
     */
    static void selectTrimmedTab(HomeFragment fragment) {
        fragment.mergedButton.setBackgroundColor(fragment.getResources().getColor(2131427356));
        fragment.trimmedButton.setBackgroundColor(fragment.getResources().getColor(2131427357));
        fragment.tracksButton.setBackgroundColor(fragment.getResources().getColor(2131427356));
        fragment.mergedButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837598, 0, 0);
        fragment.trimmedButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837601, 0, 0);
        fragment.tracksButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837596, 0, 0);
    }

    /**
     * Same reset again, here giving the merged button the highlight colour.
     */
    static void selectMergedTab(HomeFragment fragment) {
        fragment.mergedButton.setBackgroundColor(fragment.getResources().getColor(2131427357));
        fragment.trimmedButton.setBackgroundColor(fragment.getResources().getColor(2131427356));
        fragment.tracksButton.setBackgroundColor(fragment.getResources().getColor(2131427356));
        fragment.mergedButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837599, 0, 0);
        fragment.trimmedButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837600, 0, 0);
        fragment.tracksButton.setCompoundDrawablesWithIntrinsicBounds(0, 2130837596, 0, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View rootView = layoutinflater.inflate(2130903074, viewgroup, false);
        // The order added here fixes pager positions 0, 1 and 2 for tracks, trimmed and merged,
        // which currentTab and GlobelData.CURRENT_TAB both rely on.
        ArrayList arraylist = new ArrayList();
        arraylist.add(FragmentTracks.newInstance("Fragment 1"));
        arraylist.add(FragmentTrimmed.newInstance("Fragment 2"));
        arraylist.add(FragmentMerged.newInstance("Fragment 3"));
        handler = new Handler();
        mergeItems = new ArrayList();

        tracksButton = (Button) rootView.findViewById(2131493015);
        trimmedButton = (Button) rootView.findViewById(2131493016);
        mergedButton = (Button) rootView.findViewById(2131493017);
        slideButton = (ImageView) rootView.findViewById(2131493019);

        dragList = (DragSortListView) rootView.findViewById(2131493022);

        slidingLayer = (SlidingLayer) rootView.findViewById(2131493020);
        saveButton = (ImageView) rootView.findViewById(2131493023);
        progressDialog = new ProgressDialog(getActivity());
        // mkdirs creates the Merged and Trimmed folders with any missing parents and does nothing
        // when they exist. The child lists query exactly these paths.
        File folder = new File(Environment.getExternalStorageDirectory() + "/FusionMaker/Merged/");
        String destinationPath = Environment.getExternalStorageDirectory() + "/FusionMaker/Merged/";
        folder.mkdirs();
        File trimmedFile = new File(Environment.getExternalStorageDirectory() + "/FusionMaker/Trimmed/");
        trimmedFile.mkdirs();

        // The adapter is handed mergeItems itself, the list that previewSlider later appends to.
        mergeAdapter = new MergeListAdapter(getActivity(), 2131493030, mergeItems);
        dragList.setAdapter ( mergeAdapter );
        dragList.setDropListener(new DropListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this,destinationPath));
        pagerAdapter = new HomePagerAdapter(this, getChildFragmentManager(), (List) arraylist);
        viewPager = (ViewPager) rootView.findViewById(2131493018);
        viewPager.setAdapter(pagerAdapter);
        slideButton.setOnClickListener(new SlideClickListener(this));
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        tracksButton.setOnClickListener(new TracksTabListener(this));
        mergedButton.setOnClickListener(new MergedTabListener(this));
        trimmedButton.setOnClickListener(new TrimmedTabListener(this));
        // Restores the tab stored in GlobelData.CURRENT_TAB by clicking its button, so that
        // button's own listener does the switching. A value of 0 or any other value leaves the
        // first page showing.
        if (GlobelData.CURRENT_TAB != 0) {
            if (GlobelData.CURRENT_TAB == 1) {
                trimmedButton.performClick();
            } else if (GlobelData.CURRENT_TAB == 2) {
                mergedButton.performClick();
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onQueryTextChange(String string2) {
        try {
            if (HomeFragment.currentTab == 2) {
                // Finds the page by the tag "android:switcher:" plus the pager id, ":" and the
                // current position, so position 2 gives a tag ending in ":2". Text is forwarded
                // only if that fragment exists, is visible and has the type currentTab expects;
                // otherwise it is dropped. Any exception is printed and swallowed.
                this.currentFragment = this.getChildFragmentManager().findFragmentByTag("android:switcher:" + (int) 2131493018L + ":" + this.viewPager.getCurrentItem());
                if (this.currentFragment != null && this.currentFragment.isVisible() && this.currentFragment instanceof FragmentMerged) {
                    ((FragmentMerged) this.currentFragment).onQueryTextChange(string2);
                }
            } else if (HomeFragment.currentTab == 1) {
                this.currentFragment = this.getChildFragmentManager().findFragmentByTag("android:switcher:" + (int) 2131493018L + ":" + this.viewPager.getCurrentItem());
                if (this.currentFragment != null && this.currentFragment.isVisible() && this.currentFragment instanceof FragmentTrimmed) {
                    ((FragmentTrimmed) this.currentFragment).onQueryTextChange(string2);
                }
            } else if (HomeFragment.currentTab == 0) {
                this.currentFragment = this.getChildFragmentManager().findFragmentByTag("android:switcher:" + (int) 2131493018L + ":" + this.viewPager.getCurrentItem());
                if (this.currentFragment != null && this.currentFragment.isVisible() && this.currentFragment instanceof FragmentTracks) {
                    ((FragmentTracks) this.currentFragment).onQueryTextChange(string2);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void previewSlider(MergeItem mItem) {
        // The layer is opened first, then the item is appended and the adapter notified, so the
        // new item shows at the end of the drag list. The same item can be added more than once.
        this.slidingLayer.openPreview(true);
        this.mergeItems.add(mItem);
        mergeAdapter.notifyDataSetChanged();
    }

    public void resetAdapter() {
        try {
            if (HomeFragment.currentTab == 2) {
                // Sends an empty query to the visible page, which restarts its loader with no
                // title filter. The same tag and type checks apply as in onQueryTextChange.
                this.currentFragment = this.getChildFragmentManager().findFragmentByTag("android:switcher:" + (int) 2131493018L + ":" + this.viewPager.getCurrentItem());
                if (this.currentFragment != null && this.currentFragment.isVisible() && this.currentFragment instanceof FragmentMerged) {
                    ((FragmentMerged) this.currentFragment).onQueryTextChange("");
                }
            } else if (HomeFragment.currentTab == 1) {
                this.currentFragment = this.getChildFragmentManager().findFragmentByTag("android:switcher:" + (int) 2131493018L + ":" + this.viewPager.getCurrentItem());
                if (this.currentFragment != null && this.currentFragment.isVisible() && this.currentFragment instanceof FragmentTrimmed) {
                    ((FragmentTrimmed) this.currentFragment).onQueryTextChange("");
                }
            } else if (HomeFragment.currentTab == 0) {
                this.currentFragment = this.getChildFragmentManager().findFragmentByTag("android:switcher:" + (int) 2131493018L + ":" + this.viewPager.getCurrentItem());
                if (this.currentFragment != null && this.currentFragment.isVisible() && this.currentFragment instanceof FragmentTracks) {
                    ((FragmentTracks) this.currentFragment).onQueryTextChange("");
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
