package cydano.fusionmaker.mp3cutter;

import android.app.Application;
import android.preference.PreferenceManager;

import b.e.a.b.e_2;
import b.e.a.c.c_2;

import c.a.a.AdInitListener;
import app.audio.util.MediaSettings;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure is printed and swallowed so the app still starts, but every later step in
        // this block is skipped.
        try {
            // The isInitialized check keeps a second call from initializing the ad SDK again in
            // the same process.
            if (!AudienceNetworkAds.isInitialized(this)) {
                if (BuildConfig.DEBUG) {
                    AdSettings.turnOnSDKDebugger(this);
                }
                AudienceNetworkAds.buildInitSettings(this)
                        .withInitListener(new AdInitListener())
                        .initialize();
            }
            e_2.b_2 builder = new e_2.b_2(this);
            builder.w = MediaSettings.imageOptions;
            if (builder.g_2 != null || builder.h != null) {
                c_2.e("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            builder.l = 4;
            e_2 config = builder.a();
            b.e.a.b.d_2.d().e(config);
            PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
