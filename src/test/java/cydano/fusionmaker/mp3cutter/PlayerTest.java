/*
 * Exercises the floating player. play follows the popup menu path: a media store id goes to
 * PopupPlayer, which finishes itself and starts fltService with the song; the helper then builds
 * that service and waits for playback. Tests drive the service's play button, seek bar callbacks
 * and touch events on its popup view. They check playback state, a stored preference and whether
 * the service stopped itself. Every test sets the overlay permission through ShadowSettings first,
 * because PopupPlayer checks it before starting anything.
 */
package cydano.fusionmaker.mp3cutter;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import app.audio.util.MediaUtils;
import cydano.fusionmaker.mp3cutter.act.PopupPlayer;
import cydano.fusionmaker.mp3cutter.act.fltService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppCase {


    /** Plays the song as its popup menu does: MediaUtils.openInPopupPlayer, PopupPlayer, fltService. */
    fltService play(File song) {
        // The id is looked up from the media store row for the song's path.
        long id = MediaUtils.getIdsForFilePaths(home.activity, new String[]{song.getPath()})[0];
        MediaUtils.openInPopupPlayer(home.activity, id);
        Intent view = shadowOf(home.activity).getNextStartedActivity();
        PopupPlayer player = Robolectric.buildActivity(PopupPlayer.class, view).setup().get();
        // PopupPlayer must hand off to the service and finish without staying open.
        assertTrue(player.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        // The start intent carries the view intent's URI as a string, and column 6 of the song
        // info as "id".
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("music.search.player.mp3player.cut.music.ACTION_START", start.getAction());
        assertEquals(view.getData().toString(), start.getStringExtra("uri"));
        android.database.Cursor info = MediaUtils.querySongInfo(home.activity, id);
        info.moveToFirst();
        assertEquals(info.getString(6), start.getStringExtra("id"));
        info.close();
        // Building the service with the same intent and running one start command mirrors a system
        // start. The wait allows 2 s for the player to exist and be playing.
        ServiceController<fltService> controller = Robolectric.buildService(fltService.class, start).create().startCommand(0, 1);
        fltService service = controller.get();
        AppStart.waitFor(() -> service.player != null && service.player.isPlaying(), 2000);
        return service;
    }

    /**
     * The down time and event time are the same instant, and no meta state is set.
     */
    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void popupPlayerAsksForTheOverlayFirst() {
        // Without overlay permission, PopupPlayer opens the overlay settings page and finishes.
        ShadowSettings.setCanDrawOverlays(false);
        PopupPlayer player = Robolectric.buildActivity(PopupPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(home.song("First")))).setup().get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(player).getNextStartedActivity().getAction());
        assertTrue(player.isFinishing());
    }

    @Test
    public void floatingPlayerPlaysSeeksTogglesAndCollapses() {
        ShadowSettings.setCanDrawOverlays(true);
        fltService service = play(home.song("First"));
        assertTrue(service.player.isPlaying());
        // First is about 3 s long, so mDuration must be 3000 within 30, and the total label is
        // formatted from 3 seconds.
        assertEquals(3000, service.mDuration, 30);
        assertEquals(MediaUtils.formatDuration(service, 3), service.mTotalTime.getText().toString());
        assertEquals(R.drawable.drawable_widget_music_pause, shadowOf(service.playButton.getDrawable()).getCreatedFromResId());

        // The play button toggles playback. Its icon shows the next action: pause while playing,
        // play while paused.
        service.playButton.performClick();
        assertFalse(service.player.isPlaying());
        assertEquals(R.drawable.drawable_widget_music_play, shadowOf(service.playButton.getDrawable()).getCreatedFromResId());
        service.playButton.performClick();
        assertTrue(service.player.isPlaying());

        SeekBar bar = service.progressBar;
        // The asserted positions match progress per thousand of the 3000 ms duration: 500 gives
        // 1500 ms, and later 800 gives 2400 ms. Running the main looper for 10 ms lets the seek
        // posted on release happen.
        service.onStartTrackingTouch(bar);
        service.onProgressChanged(bar, 500, true);
        service.onStopTrackingTouch(bar);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals(1500, service.player.getCurrentPosition(), 50);
        assertEquals(MediaUtils.formatDuration(service, 1), service.mCurrentTime.getText().toString());
        // a release right after a seek of the drag still seeks to where it ends
        service.onStartTrackingTouch(bar);
        service.onProgressChanged(bar, 200, true);
        // Only the last progress value, 800, may decide the seek, not the earlier 200.
        service.onProgressChanged(bar, 800, true);
        service.onStopTrackingTouch(bar);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals(2400, service.player.getCurrentPosition(), 50);

        // a song started while the one before still prepares plays
        shadowOf(service.player).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // In EMULATE mode the shadow player reports calls made in the wrong state through its
        // error callback, as a real player would. Two starts in a row must still end with playback
        // and the service running.
        for (String title : new String[]{"Second", "First"}) {
            service.onStartCommand(new Intent("music.search.player.mp3player.cut.music.ACTION_START")
                    .putExtra("uri", Uri.fromFile(home.song(title)).toString()), 0, 2);
        }
        AppStart.waitFor(() -> service.player.isPlaying(), 2000);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(service.player.isPlaying());

        View root = service.popupView.findViewById(R.id.root_container);
        View collapse = service.popupView.findViewById(R.id.collapse_view);
        // A press and release 2 px apart counts as a tap. It hides the collapse view and stores
        // popupexpnd as false, and the next tap shows the view again.
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 12));
        assertEquals(View.GONE, collapse.getVisibility());
        assertFalse(service.preferences.getBoolean("popupexpnd", true));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 12));
        assertEquals(View.VISIBLE, collapse.getVisibility());
    }

    @Test
    public void floatingPlayerClosesFromItsButtonTheTrashAndTheNotification() {
        ShadowSettings.setCanDrawOverlays(true);
        fltService service = play(home.song("First"));
        // The popup's close button stops the service.
        service.popupView.findViewById(R.id.close_button).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());

        fltService dragged = play(home.song("First"));
        View root = dragged.popupView.findViewById(R.id.root_container);
        // A 100 px drag moves the popup instead of closing it, and the window's y is expected to
        // be 200 afterwards.
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        assertFalse(shadowOf(dragged).isStoppedBySelf());
        assertEquals(200, ((android.view.WindowManager.LayoutParams) dragged.popupView.getLayoutParams()).y);
        int[] trash = new int[2];
        dragged.trashView.getLocationOnScreen(trash);
        // The target is the trash view's horizontal middle, 10 px below its top. Dragging there
        // shows the active trash background, and releasing there stops the service.
        float x = trash[0] + dragged.trashView.getWidth() / 2f, y = trash[1] + 10;
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 100, y + 100));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        assertEquals(R.drawable.bg_flot_trash_act, shadowOf(dragged.trashView.getBackground()).getCreatedFromResId());
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertTrue(shadowOf(dragged).isStoppedBySelf());

        fltService notified = play(home.song("First"));
        // The foreground notification's content intent carries ACTION_STOP. Delivering it stops
        // the service, and popupView is still not null afterwards.
        Intent stop = shadowOf(shadowOf(notified).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals("music.search.player.mp3player.cut.music.ACTION_STOP", stop.getAction());
        notified.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(notified).isStoppedBySelf());
        assertNotNull(notified.popupView);
    }
}
