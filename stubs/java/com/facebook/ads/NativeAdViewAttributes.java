/* Stand-in for the Facebook Audience Network SDK (not served): a test ad loads at once with no network and shows a plain placeholder. */
package com.facebook.ads;

public class NativeAdViewAttributes {
    int backgroundColor, titleTextColor, descriptionTextColor, buttonColor, buttonTextColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }
}
