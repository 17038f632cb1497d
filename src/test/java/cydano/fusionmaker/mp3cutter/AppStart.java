/*
 * Serves as a stand-alone start check and as shared helpers for other tests. start launches the
 * app, lets it settle, saves a screenshot and prints every visible text. launch resets the app's
 * static state, seeds the device media and opens the launcher activity, then answerPermissions
 * answers its request. waitFor drives the main looper in steps while background threads run, and
 * screenshot and texts read the resulting view tree.
 */
package cydano.fusionmaker.mp3cutter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.audio.util.MediaSettings;
import app.filebrowser.FileBrowserFragment;
import c.a.a.rate.RateManager;
import devicestub.DeviceMedia;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric creates MyApplication and the manifest's launcher activity, the device
 * stand-in holds the audio files of the folder given as -Dstart.folder, and the user allows the
 * storage request. It writes a PNG of the screen and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The folder is optional: an unset or empty property starts the app with no added audio
        // files.
        String folder = System.getProperty("start.folder");
        Activity activity = launch(folder == null || folder.isEmpty() ? null : new File(folder));
        // A condition that never holds turns this into a fixed 1.5 s of looper time for startup
        // work to finish.
        waitFor(() -> false, 1500);
        // Output path from -Dstart.png, otherwise target/start-screen.png.
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        screenshot(activity, png);
        System.out.println("Screen: " + png.getAbsolutePath());
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
    }

    /** Starts the app as the launcher does, with the folder's audio files on the device. */
    public static Activity launch(File folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: the app's static state starts afresh.
        FileBrowserFragment.bookmarkPaths = null;
        RateManager.instance = null;
        MediaSettings.isProcessing = false;
        MediaSettings.cancelled = false;
        MediaSettings.interstitialShown = false;
        ActivityHome.cmdService = null;
        // The output folders are set from this run's external storage directory.
        MediaSettings.mergedDir = new File(Environment.getExternalStorageDirectory() + "/FusionMaker/Merged/");
        MediaSettings.trimmedDir = new File(Environment.getExternalStorageDirectory() + "/FusionMaker/Trimmed/");
        // FileProvider keeps its path strategies in a static map; clearing it keeps entries built
        // for an earlier application out of this run.
        Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
        fileProviderPaths.setAccessible(true);
        ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        // Dropping the default bus makes the next EventBus.getDefault build a fresh one, without
        // subscribers from earlier runs.
        Field eventBus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        DeviceMedia.install(app);
        if (folder != null) DeviceMedia.addFolder(app, folder);
        // The activity is found the way a launcher finds it: from the package's launch intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Answered after setup, because the request is made during startup.
        answerPermissions(activity, true);
        return activity;
    }

    /** The user's answer to the activity's last permission request, returned as the system does. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No pending request means there is nothing to answer.
        if (request == null) return;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The shadow application is updated too, so later permission checks agree with the answer.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is the Activity method the framework uses to deliver
        // results. It reads the names and results from these extras and calls
        // onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /** Runs the main looper, letting background work finish, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The timeout is wall-clock time, while each round advances the looper's clock by 100 ms,
        // so looper time can run far ahead of real time. The 10 ms sleep gives worker threads real
        // time to progress.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last check after the time is up, so a condition met in the final round still counts.
        return condition.getAsBoolean();
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a window that has not been laid out gives a 1 by 1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives even a bare file name a parent folder to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the text views shown, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        if (!view.isShown()) return texts;
        // Empty texts are left out, and a view's own text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
