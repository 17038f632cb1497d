/*
 * Tests the processing service and its command builder under Robolectric. setUp makes the output
 * folders fresh, with one job.mp3 in each. The test instance subscribes to the default EventBus
 * and records each String posted, so tests compare the exact sequence of notices. Covered fakes a
 * command's progress by fixing its processed seconds. Static MediaSettings and CmdService fields
 * are set directly, so each test sets the ones it reads.
 */
package cydano.fusionmaker.mp3cutter;

import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.admob.ads.CmdService;
import com.admob.ads.FfCmd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.util.MediaSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CmdServiceTest {
    /**
     * Filled by onEvent in posting order.
     */
    final List<String> events = new ArrayList<>();
    CmdService service;
    File merged, trimmed;

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    /** FfCmd whose run so far covered the given seconds. */
    static class Covered extends FfCmd {
        /**
         * Returned unchanged by getProcessedTime.
         */
        final int seconds;

        Covered(int seconds) {
            this.seconds = seconds;
        }

        @Override
        public int getProcessedTime() {
            return seconds;
        }
    }

    @Before
    public void setUp() throws Exception {
        MediaSettings.mergedDir = new File(Environment.getExternalStorageDirectory(), "FusionMaker/Merged");
        MediaSettings.trimmedDir = new File(Environment.getExternalStorageDirectory(), "FusionMaker/Trimmed");
        MediaSettings.mergedDir.mkdirs();
        MediaSettings.trimmedDir.mkdirs();
        // The two files below are named from this default title and are the ones the service is
        // expected to delete or keep.
        MediaSettings.defaultTitle = "job";
        merged = new File(MediaSettings.mergedDir, "job.mp3");
        trimmed = new File(MediaSettings.trimmedDir, "job.mp3");
        merged.createNewFile();
        trimmed.createNewFile();
        // setupService creates the service and calls its onCreate.
        service = Robolectric.setupService(CmdService.class);
        // Registered after setup, so only events from the test body are recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance off the shared bus for later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void builderPutsInputsOptionsAndOutputInCallOrder() {
        // The extra command has a leading space and a doubled space. The expected array shows it
        // split into single words with the empties dropped, after the inputs and the -y from
        // overwrite.
        com.admob.ads.cmd command = new FfCmd().createCommand().inputPaths(new String[]{"/a.mp3", "/b.mp3"}).overwrite()
                .extraCommand(" -map [a]  -b:a 96k").outputPath("/out.mp3").build();
        assertArrayEquals(new String[]{"-i", "/a.mp3", "-i", "/b.mp3", "-y", "-map", "[a]", "-b:a", "96k", "/out.mp3"}, command.arguments);
        assertEquals("/out.mp3", command.outputPath);
    }

    @Test
    public void progressAndNotificationPercentages() {
        // 30 s covered of 120000 gives 30*1000*100/120000 = 25, and 60000 gives 50. For 20000,
        // where the result would be 150%, 0 is expected.
        service.isServiceRunning = true;
        service.ffCmd = new Covered(30);
        service.totalDurationInSec = 120000;
        assertEquals(25, service.getProgress());
        service.totalDurationInSec = 20000;
        assertEquals(0, service.getProgress());
        service.totalDurationInSec = 60000;
        assertEquals(50, service.getProgress());

        final int[] reported = {-1};
        // The listener records the percentage that the notification update passes on.
        service.setListener(progress -> reported[0] = progress);
        service.totalDurationInSec = 120000;
        // updateNotification is not public, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(service, "updateNotification");
        assertEquals(25, reported[0]);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The notification's remote views are inflated into a throwaway parent to read the
        // track-name line.
        TextView track = notification.contentView.apply(RuntimeEnvironment.getApplication(), parent).findViewById(R.id.trackname);
        assertEquals(service.getString(R.string.processing) + " 25%", track.getText().toString());
    }

    @Test
    public void closeActionDeletesTheOutputOfItsProcessType() {
        // the notification's close carries no type: the started job's type holds
        service.onStartCommand(new Intent(service, CmdService.class).putExtra(MediaSettings.processTypeKey, 1), 0, 1);
        // With type 1 the trimmed job.mp3 is deleted, the merged one stays, the cancelled flag is
        // set and "canmer" is the only event.
        service.onStartCommand(new Intent(CmdService.CLOSE_ACTION), 0, 2);
        assertFalse(trimmed.exists());
        assertTrue(merged.exists());
        assertTrue(MediaSettings.cancelled);
        assertEquals(Arrays.asList("canmer"), events);

        service.onStartCommand(new Intent(service, CmdService.class).putExtra(MediaSettings.processTypeKey, 0), 0, 3);
        // After a type-0 start, close deletes the merged output and the service stops itself.
        service.onStartCommand(new Intent(CmdService.CLOSE_ACTION), 0, 4);
        assertFalse(merged.exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void finishedAnnouncesTheResultOrDeletesACancelledOne() {
        MediaSettings.cancelled = false;
        MediaSettings.isProcessing = true;
        // processType is static and is set directly instead of starting a job.
        CmdService.processType = 1;
        // Exit code "0" is expected to post "Trimmed" then CLOSE_SERVICE with type 1, and "exit"
        // then CLOSE_SERVICE with type 0.
        CmdService.FFCMD_Finished("0");
        CmdService.processType = 0;
        CmdService.FFCMD_Finished("0");
        assertEquals(Arrays.asList("Trimmed", CmdService.CLOSE_SERVICE, "exit", CmdService.CLOSE_SERVICE), events);
        assertFalse(MediaSettings.isProcessing);
        assertTrue(merged.exists());

        events.clear();
        MediaSettings.cancelled = true;
        // With the cancelled flag and code "255", only CLOSE_SERVICE is posted. The type-0 merged
        // output is deleted, while the trimmed one stays.
        CmdService.FFCMD_Finished("255");
        assertEquals(Arrays.asList(CmdService.CLOSE_SERVICE), events);
        assertFalse(merged.exists());
        assertTrue(trimmed.exists());
        // Reset because the flag is static and would leak into other tests.
        MediaSettings.cancelled = false;
    }
}
