package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

import app.mp3.tools.NativeBannerAdListener;

/**
 * Shared state and helpers of the rating dialog, the native banner and the app preferences.
 */
public class TextCodec {
    public static AppCompatRatingBar ratingBar;
    public static TextView rateText;
    // The default preferences, set by MyApplication.
    public static SharedPreferences preferences;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Stores the rating dialog's agree flag, which handleBackPress reads before offering it.
    public static void setDontShowAgain(Context context, boolean showAgain) {
        context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putBoolean("android_rate_is_agree_show_dialog_1", showAgain).apply();
    }

    public static void loadNativeAd(Context context, NativeAdLayout adLayout) {
        NativeBannerAd bannerAd = new NativeBannerAd(context, "YOUR_PLACEMENT_ID");
        bannerAd.setAdListener(new NativeBannerAdListener(bannerAd, adLayout, context));
        bannerAd.loadAd();
    }

    // Hidden strings stay as they are: no decoder.
    public static String decode(String text) {
        return text;
    }
}
