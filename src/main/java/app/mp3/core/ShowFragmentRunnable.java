/*
 * Runnable that puts its fragment into the home container and records that fragment on the
 * activity as currentFragment.
 */
package app.mp3.core;

import android.support.v4.app.Fragment;

import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.R;

/**
 * Shows the fragment in the home container under the tag "myfragmenttag".
 */
public class ShowFragmentRunnable implements Runnable {
    public final ActivityHome activity;
    public final Fragment fragment;

    public ShowFragmentRunnable(ActivityHome activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // commitAllowingStateLoss lets the replacement go ahead even after the activity has saved
        // its state; the change is then lost if that saved state is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, fragment, "myfragmenttag").commitAllowingStateLoss();
        activity.currentFragment = fragment;
    }
}
