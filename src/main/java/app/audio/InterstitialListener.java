/*
 * Ad callback whose one lasting effect is to set MediaSettings.interstitialShown when an
 * interstitial is displayed. The other callbacks change no state, and the constructor keeps
 * nothing from its AudioEditor argument.
 */
package app.audio;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

import app.audio.util.MediaSettings;

public class InterstitialListener implements InterstitialAdListener {

    public InterstitialListener(AudioEditor audioEditor) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Static flag, so it stays set for every reader of MediaSettings after the first
        // interstitial is shown.
        MediaSettings.interstitialShown = true;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        adError.getErrorMessage();
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
