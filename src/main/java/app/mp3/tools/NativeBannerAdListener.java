/*
 * Shows a native banner ad once it has loaded, styled to match the app's light or black theme. The
 * listener is built with the ad, the layout that holds it, and a context. onAdLoaded makes the
 * layout visible, picks colours from the enable_black_theme preference read through
 * TextCodec.preferences, renders the HEIGHT_50 banner type and adds it to the layout. Errors,
 * clicks, impressions and media downloads are ignored.
 */
package app.mp3.tools;

import app.ui.TextCodec;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

public final class NativeBannerAdListener implements NativeAdListener {

    public final NativeBannerAd bannerAd;
    public final NativeAdLayout adLayout;
    public final Context context;

    public NativeBannerAdListener(NativeBannerAd bannerAd, NativeAdLayout adLayout, Context context) {
        this.bannerAd = bannerAd;
        this.adLayout = adLayout;
        this.context = context;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Callbacks for any ad other than the one this listener was made for are ignored.
        if (bannerAd == null || bannerAd != ad) {
            return;
        }

        adLayout.setVisibility(View.VISIBLE);

        NativeAdViewAttributes viewAttributes;
        // Uses the light colours when the preference is unset.
        if (TextCodec.preferences.getBoolean("enable_black_theme", false)) {
            viewAttributes = new NativeAdViewAttributes()
                    .setBackgroundColor(Color.BLACK)
                    .setTitleTextColor(Color.WHITE)
                    .setDescriptionTextColor(Color.LTGRAY)
                    .setButtonColor(Color.BLACK)
                    .setButtonTextColor(Color.WHITE);
        } else {
            viewAttributes = new NativeAdViewAttributes()
                    .setBackgroundColor(Color.WHITE)
                    .setTitleTextColor(Color.BLACK)
                    .setDescriptionTextColor(Color.DKGRAY)
                    .setButtonColor(Color.WHITE)
                    .setButtonTextColor(Color.BLACK);
        }

        final View adView = NativeBannerAdView.render(context, bannerAd, NativeBannerAdView.Type.HEIGHT_50, viewAttributes);
        adLayout.addView(adView);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
