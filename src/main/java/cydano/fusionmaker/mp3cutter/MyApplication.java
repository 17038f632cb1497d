/*
 * Sets up process-wide services when the application starts: the Audience Network ads SDK, the
 * global ImageLoader with shared display options and four worker threads, and the default
 * SharedPreferences handed to TextCodec through a static field. All steps share one try block, so
 * an exception in an early step skips the later ones.
 */
package cydano.fusionmaker.mp3cutter;

import android.app.Application;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import c.a.a.AdInitListener;
import app.audio.util.MediaSettings;
import app.ui.TextCodec;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Initializes the ads SDK only when it is not initialized yet, so repeated runs of
            // onCreate do not start it twice.
            if (!AudienceNetworkAds.isInitialized(this)) {
                if (BuildConfig.DEBUG) {
                    AdSettings.turnOnSDKDebugger(this);
                }
                AudienceNetworkAds.buildInitSettings(this)
                        .withInitListener(new AdInitListener())
                        .initialize();
            }
            // threadPoolSize() itself warns when it overlaps a task executor.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(MediaSettings.imageOptions);
            // Four threads load images at the same time.
            builder.threadPoolSize(4);
            ImageLoaderConfiguration config = builder.build();
            ImageLoader.getInstance().init(config);
            // Set last, so TextCodec.preferences stays unset if any earlier step threw.
            TextCodec.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
            // Failures are only printed, so the app still starts without these services.
            e.printStackTrace();
        }
    }
}
