/*
 * Checks ActivityPermission under Robolectric without the shared home fixture. open builds the
 * screen with a what_permission extra. Each test answers its dialog or the simulated permission
 * request and checks that the screen finishes.
 */
package cydano.fusionmaker.mp3cutter;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cydano.fusionmaker.mp3cutter.act.ActivityPermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {

    /**
     * The extra picks which request the screen shows; the tests use 2423, 2424 and 2425.
     */
    ActivityPermission open(int what) {
        return Robolectric.buildActivity(ActivityPermission.class, new Intent().putExtra("what_permission", what)).setup().get();
    }

    @Test
    public void ringtoneMessageOnlyClosesTheScreen() {
        // The 2423 screen shows the ringtone message and finishes on the positive button. Started
        // with no extra at all, the screen finishes during setup.
        ActivityPermission screen = open(2423);
        assertEquals(screen.getString(R.string.grant_per_ring), Home.message(Home.dialog()));
        Home.press(Home.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertTrue(Robolectric.buildActivity(ActivityPermission.class).setup().get().isFinishing());
    }

    @Test
    public void storageGrantOpensHomeAndADenialCloses() {
        ActivityPermission granted = open(2424);
        // The storage request uses the extra, 2424, as its request code. A grant starts
        // ActivityHome and closes the screen.
        assertEquals(2424, shadowOf(granted).getLastRequestedPermission().requestCode);
        AppStart.answerPermissions(granted, true);
        assertEquals(ActivityHome.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(granted.isFinishing());

        // Denying the storage permissions in the shadow application makes the next screen ask
        // again. A refusal ends with the sd_permi toast and the screen finishing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ActivityPermission.storagePermissions);
        ActivityPermission denied = open(2424);
        AppStart.answerPermissions(denied, false);
        assertEquals(denied.getString(R.string.sd_permi), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void recordAsksWithARationaleAfterADenial() {
        Application app = RuntimeEnvironment.getApplication();
        // With the rationale flag set, the screen shows the rec_permi dialog before asking, and
        // the positive button requests only RECORD_AUDIO. A refusal repeats the message as a toast
        // and finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        ActivityPermission screen = open(2425);
        assertEquals(screen.getString(R.string.rec_permi), Home.message(Home.dialog()));
        Home.press(Home.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        AppStart.answerPermissions(screen, false);
        assertEquals(screen.getString(R.string.rec_permi), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
