/*
 * Builds a four-tab library screen. onCreateView fills a LibraryPagerAdapter with a track list, a
 * file browser, trimmed files and merged files, each paired with its title. It then attaches the
 * adapter to the ViewPager, binds the TabLayout to the pager, and gives each tab an icon. Icons
 * are matched to pages only by index, so the order of tabIcons must follow the order in which the
 * pages are added.
 */
package app.filebrowser;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cydano.fusionmaker.mp3cutter.R;

public class LibraryFragment extends Fragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Entry i decorates tab i, so this array must keep the same order as the pages added in
     * onCreateView. It must also be no longer than the page count, because getTabAt returns null
     * past the last tab.
     */
    public int[] tabIcons = {
            R.drawable.ic_music_tab,
            R.drawable.ic_dir_tab,
            R.drawable.ic_trimm_tab,
            R.drawable.ic_merge_tab
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragm_library, container, false);
        viewPager = view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than owned by the activity.
        LibraryPagerAdapter libraryPagerAdapter =
                new LibraryPagerAdapter(getChildFragmentManager());

        String titleName = getString(R.string.track);
        Fragment fragment = new TrackListFragment();
        libraryPagerAdapter.mFragmentList.add(fragment);
        libraryPagerAdapter.mFragmentTitleList.add(titleName);

        titleName = getString(R.string.directry);
        fragment = new FileBrowserFragment();
        libraryPagerAdapter.mFragmentList.add(fragment);
        libraryPagerAdapter.mFragmentTitleList.add(titleName);

        titleName = getString(R.string.trmed);
        fragment = new TrimmedFilesFragment();
        libraryPagerAdapter.mFragmentList.add(fragment);
        libraryPagerAdapter.mFragmentTitleList.add(titleName);

        titleName = getString(R.string.merged);
        fragment = new MergedFilesFragment();
        libraryPagerAdapter.mFragmentList.add(fragment);
        libraryPagerAdapter.mFragmentTitleList.add(titleName);
        viewPager.setAdapter(libraryPagerAdapter);
        tabLayout = view.findViewById(R.id.tabs);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so icons can only
        // be set after this call; setting them earlier would be lost.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabIcons.length; i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
        return view;
    }

    /**
     * Keeps two parallel lists in which index n of mFragmentList and index n of mFragmentTitleList
     * describe the same page. Both must be filled together, and before the adapter is set on the
     * pager.
     */
    public class LibraryPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public LibraryPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
